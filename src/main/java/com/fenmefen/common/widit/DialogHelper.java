/*
 * Builds Android Dialogs from layout resources, each using the dialog or loadingDialogStyle theme,
 * and returns them without showing them. The constructor stores the context and an inflater, and
 * every builder method shares them. Texts passed as int are string resource IDs, resolved either
 * through getString or through TextView.setText(int); texts passed as String are shown as given.
 * Besides returning its dialog, ShowModifyName stores its EditText in etname, so callers can read
 * the typed name later.
 */
package com.fenmefen.common.widit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmefen.yhtp.R;

/**
 * Dialog类
 * 
 */
public class DialogHelper {

	/**
	 * Context handed to every new Dialog and used to resolve strings and load the rotation
	 * animation.
	 */
	private Context mContext;
	/**
	 * Created from mContext in the constructor and reused by every builder, so all views are
	 * inflated with the same context.
	 */
	private LayoutInflater mInflater;
	private Typeface mDinTf;

	/**
	 * Name field of the most recent ShowModifyName dialog. It is null until that method runs, and
	 * each later call replaces it, so after a second dialog is built it no longer points to the
	 * first one's field.
	 */
	public EditText etname = null;

	/**
	 * Dialog Constructor
	 * 
	 * @param context
	 */
	public DialogHelper(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

	}

	/**
	 * 退出登录的确认dialog，内容为传入的文字
	 */
	public Dialog ShowLogoutDialog(String message, int txtyes, int txtno,
			View.OnClickListener lisyes, View.OnClickListener lisno) {

		// Inflated with a null parent, so the layout root's XML layout params are not applied
		// here.
		View view = mInflater
				.inflate(R.layout.dialog_for_deletealert_layout, null);
		Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_content);
		Button btnYes = (Button) view.findViewById(R.id.button_yes);
		Button btnNo = (Button) view.findViewById(R.id.button_no);
		tvMessage.setText(message);
		// txtyes and txtno are string resource IDs that setText(int) looks up, while message is
		// shown as given.
		btnYes.setText(txtyes);
		// Nothing here dismisses the dialog, so a listener that should close it needs the returned
		// Dialog. The dialog also stays hidden until the caller calls show().
		btnYes.setOnClickListener(lisyes);
		btnNo.setText(txtno);
		btnNo.setOnClickListener(lisno);
		return dialog;

	}

	/**
	 * 通用的提示dialog
	 */
	public Dialog ShowDeleteCommon(int message, int txtyes, int txtno,
			View.OnClickListener lisyes, View.OnClickListener lisno) {

		View view = mInflater
				.inflate(R.layout.dialog_for_deletealert_layout, null);
		Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_content);
		Button btnYes = (Button) view.findViewById(R.id.button_yes);
		Button btnNo = (Button) view.findViewById(R.id.button_no);
		// All three ints are resolved through the context's resources, so each must be a valid
		// string ID or getString throws Resources.NotFoundException.
		tvMessage.setText(mContext.getResources().getString(message));
		btnYes.setText(mContext.getResources().getString(txtyes));
		btnYes.setOnClickListener(lisyes);
		btnNo.setText(mContext.getResources().getString(txtno));
		btnNo.setOnClickListener(lisno);
		return dialog;

	}

	/**
	 * 带标题的通用提示dialog
	 */
	public Dialog ShowDeleteCommon2(int title, int message, int txtyes,
			int txtno, View.OnClickListener lisyes, View.OnClickListener lisno) {

		// Same wiring as ShowDeleteCommon, but the second layout also has a tv_title view for the
		// resolved title.
		View view = mInflater
				.inflate(R.layout.dialog_for_deletealert_layout2, null);
		Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_content);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

		Button btnYes = (Button) view.findViewById(R.id.button_yes);
		Button btnNo = (Button) view.findViewById(R.id.button_no);
		tvMessage.setText(mContext.getResources().getString(message));
		tvTitle.setText(mContext.getResources().getString(title));
		btnYes.setText(mContext.getResources().getString(txtyes));
		btnYes.setOnClickListener(lisyes);
		btnNo.setText(mContext.getResources().getString(txtno));
		btnNo.setOnClickListener(lisno);
		return dialog;

	}

	/**
	 * 现金支付确认
	 */
	public Dialog ShowCashCommon(String title, int txtyes, int txtno,
			View.OnClickListener lisyes, View.OnClickListener lisno) {

		// The third layout has no tv_content, so only the caller's String title and the two button
		// labels and listeners are set.
		View view = mInflater
				.inflate(R.layout.dialog_for_deletealert_layout3, null);
		Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

		Button btnYes = (Button) view.findViewById(R.id.button_yes);
		Button btnNo = (Button) view.findViewById(R.id.button_no);
		tvTitle.setText(title);
		btnYes.setText(mContext.getResources().getString(txtyes));
		btnYes.setOnClickListener(lisyes);
		btnNo.setText(mContext.getResources().getString(txtno));
		btnNo.setOnClickListener(lisno);
		return dialog;

	}

	/**
	 * 等待的dialog，不含按钮
	 */
	public Dialog ShowProgressBar(int message) {
		// This layout has only a text view and no buttons; nothing here adds a way to close it, so
		// the caller dismisses it.
		View view = mInflater.inflate(
				R.layout.dialog_exit_progressbaranimation_layout, null);
		Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		TextView tvMessage = (TextView) view.findViewById(R.id.widget197);
		tvMessage.setText(message);
		return dialog;
	}

	/**
	 * 温馨提示
	 */
	public Dialog ShowTip(int message, int txtyes, View.OnClickListener lisyes) {
		// Single-button tip dialog: the message and the button label are string resource IDs
		// passed straight to setText(int).
		View view = mInflater
				.inflate(R.layout.dialog_showtip_layout, null);
		Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_content);
		tvMessage.setText(message);

		Button btn = (Button) view.findViewById(R.id.btn_know);
		btn.setText(txtyes);
		btn.setOnClickListener(lisyes);
		return dialog;
	}

	/**
	 * 通用的提示dialog，文字均为传入的字符串
	 */
	public Dialog recommendationCommonDevice(String message, String txtyes,
			String txtno, View.OnClickListener lisyes,
			View.OnClickListener lisno) {

		// Same layout and wiring as ShowLogoutDialog, except that the button labels are plain
		// Strings rather than resource IDs.
		View view = mInflater
				.inflate(R.layout.dialog_for_deletealert_layout, null);
		Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_content);
		Button btnYes = (Button) view.findViewById(R.id.button_yes);
		Button btnNo = (Button) view.findViewById(R.id.button_no);
		tvMessage.setText(message);
		btnYes.setText(txtyes);
		btnYes.setOnClickListener(lisyes);
		btnNo.setText(txtno);
		btnNo.setOnClickListener(lisno);
		return dialog;

	}

	/**
	 * 加载数据的Dialog
	 */
	public Dialog ShowLoading(int message) {
		View view = mInflater.inflate(R.layout.loading_layout, null);
		// Uses loadingDialogStyle instead of the dialog style the other builders share.
		Dialog dialog = new Dialog(mContext, R.style.loadingDialogStyle);
		dialog.setContentView(view);

		// An alpha of 210 out of 255 leaves about 82 percent opacity. getBackground() must not be
		// null, so this LinearLayout needs a background in the layout.
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.LinearLayout);
		// 设置加载view背景的透明度
		linearLayout.getBackground().setAlpha(210);

		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText(message);
		TextView tv_anim = (TextView) view.findViewById(R.id.tv_anim);
		// The rotation is attached with setAnimation, not started with startAnimation, so it
		// begins once tv_anim is drawn after the dialog is shown.
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.login_wait_rotate);
		tv_anim.setAnimation(anim);

		return dialog;
	}

	/**
	 * 修改名称的dialog，输入的变化通过textwatcher监听
	 */

	public Dialog ShowModifyName(int title, View.OnClickListener licdelete,
			TextWatcher textwatcher, View.OnClickListener liscancel,
			View.OnClickListener lisqueding) {
		// Each edit to the name field is reported to the given TextWatcher. The delete image gets
		// licdelete, and button_no and button_yes get the cancel and confirm listeners.
		View view = mInflater.inflate(R.layout.dialog_modifyname_layout, null);
		Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);

		TextView tv = (TextView) view.findViewById(R.id.tv);

		// title is a string resource ID that setText(int) looks up.
		tv.setText(title);

		etname = (EditText) view.findViewById(R.id.et_name);
		etname.addTextChangedListener(textwatcher);

		ImageView imgdelete = (ImageView) view.findViewById(R.id.img_deleteimg);
		imgdelete.setOnClickListener(licdelete);

		Button btn_cancel = (Button) view.findViewById(R.id.button_no);
		// The button labels stay as the layout defines them, unlike in the other builders, which
		// set them.
		Button btn_queding = (Button) view.findViewById(R.id.button_yes);
		btn_cancel.setOnClickListener(liscancel);
		btn_queding.setOnClickListener(lisqueding);

		return dialog;

	}

}
