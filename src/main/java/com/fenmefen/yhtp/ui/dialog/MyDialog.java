/*
 * Wraps a plain Dialog as a two-button prompt built by chained calls. builder() must run first: it
 * inflates the layout, hides both buttons and the divider, and creates the Dialog that the setters
 * and show() use. Each button setter records that its button is wanted and installs a click
 * handler that dismisses the dialog before calling the listener. show() then reveals only the
 * requested buttons, plus the divider when both are present.
 */
package com.fenmefen.yhtp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmefen.yhtp.R;

/**
 * ios风格的提示对话框：一段提示语，确定和取消两个按钮，点按钮后关闭
 * 用法：new MyDialog(context).builder().setMsg(..).setPositiveButton(..).setNegativeButton(..).show()
 */
public class MyDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public MyDialog(Context context) {
		this.context = context;
	}

	/**
	 * Calling it again replaces the views and the Dialog, dropping anything set before.
	 */
	public MyDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		btn_neg.setVisibility(View.GONE);
		btn_pos.setVisibility(View.GONE);
		img_line.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public MyDialog setMsg(String msg) {
		// Null or empty text clears the message rather than keeping an earlier one.
		if (TextUtils.isEmpty(msg)) {
			txt_msg.setText("");
		} else {
			txt_msg.setText(msg);
		}
		return this;
	}

	public MyDialog setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		btn_pos.setText(text);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs, and a null listener only closes it.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}

	public MyDialog setNegativeButton(String text, final View.OnClickListener listener) {
		showNegBtn = true;
		btn_neg.setText(text);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}

	public void show() {
		// Visibility is applied only here, so the setters can be called in any order before
		// show().
		if (showPosBtn) {
			btn_pos.setVisibility(View.VISIBLE);
		}
		if (showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
		}
		// 两个按钮都有时中间有分隔线
		if (showPosBtn && showNegBtn) {
			img_line.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}
}
