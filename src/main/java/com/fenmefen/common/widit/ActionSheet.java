/*
 * A bottom-anchored dialog fragment whose view is built entirely in code. Builder stores the
 * titles and the outside-touch flag in the arguments and attaches the listener; onCreateDialog
 * sizes the window; createView reads the theme's ActionSheet style to lay out a vertical panel of
 * buttons. isCancel links the click handlers to onDismiss: it starts true and only an option click
 * clears it. The listener lives only in a field, not in the arguments, so an instance the system
 * recreates has none and its callbacks are skipped.
 */
package com.fenmefen.common.widit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenmefen.yhtp.R;

/**
 * 从底部弹出的选择框：若干选项按钮，下面一个取消按钮。
 * 点击选项回调onOtherButtonClick(序号从0起，与setOtherButtonTitles的顺序一致)后关闭；
 * 关闭时回调onDismiss，isCancel表示是否为取消(取消按钮、返回键或点击外部)。
 * 外观取当前主题中actionSheetStyle所指样式的ActionSheet属性(如ActionSheetStyleIOS7)，
 * 没有的属性用默认外观。
 */
public class ActionSheet extends DialogFragment {

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final String TAG = "actionSheet";

	/**
	 * Used for both kinds of button when the style gives no text color.
	 */
	private static final int DEFAULT_TEXT_COLOR = Color.rgb(0x1E, 0x82, 0xFF);

	private ActionSheetListener mListener;
	private boolean isCancel = true;

	/**
	 * 选择框的回调
	 */
	public static interface ActionSheetListener {

		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	public static Builder createBuilder(Context context,
			FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(createView(context));
		Window window = dialog.getWindow();
		// The window itself is transparent, so only the panel's background and the buttons'
		// backgrounds show.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The arguments are read here and in createView, so the fragment must come from
		// Builder.show; one created without arguments fails with a NullPointerException.
		dialog.setCanceledOnTouchOutside(getArguments().getBoolean(
				ARG_CANCELABLE_ONTOUCHOUTSIDE));
		return dialog;
	}

	private View createView(Context context) {
		Bundle args = getArguments();
		String cancelTitle = args.getString(ARG_CANCEL_BUTTON_TITLE);
		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (titles == null) {
			titles = new String[0];
		}

		// Values come from the style named by the theme's actionSheetStyle attribute; when the
		// theme has no such style, every lookup below takes its default.
		TypedArray a = context.getTheme().obtainStyledAttributes(null,
				R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);
		try {
			LinearLayout panel = new LinearLayout(context);
			panel.setOrientation(LinearLayout.VERTICAL);
			Drawable background = a.getDrawable(R.styleable.ActionSheet_actionSheetBackground);
			// Without a background from the style, the panel is transparent.
			panel.setBackgroundDrawable(background != null ? background
					: new ColorDrawable(Color.TRANSPARENT));
			int padding = a.getDimensionPixelSize(
					R.styleable.ActionSheet_actionSheetPadding, dp(context, 10));
			panel.setPadding(padding, padding, padding, padding);

			int spacing = a.getDimensionPixelSize(
					R.styleable.ActionSheet_otherButtonSpacing, 0);
			int otherColor = a.getColor(
					R.styleable.ActionSheet_otherButtonTextColor, DEFAULT_TEXT_COLOR);
			// The default is 16sp converted to pixels, and the style's value is also in pixels,
			// which is why createButton sets the size with COMPLEX_UNIT_PX.
			float textSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize,
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
							context.getResources().getDisplayMetrics()));

			for (int i = 0; i < titles.length; i++) {
				final int index = i;
				Button button = createButton(context, titles[i],
						otherBackground(context, a, i, titles.length), otherColor, textSize);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This is cleared before dismiss so that the onDismiss call that follows
						// reports a choice, not a cancel. The option callback always fires before
						// onDismiss.
						isCancel = false;
						if (mListener != null) {
							mListener.onOtherButtonClick(ActionSheet.this, index);
						}
						dismiss();
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Spacing goes only between option buttons, never above the first one.
				if (i > 0) {
					params.topMargin = spacing;
				}
				panel.addView(button, params);
			}

			// A null title leaves out the cancel button. The back key, and an outside touch if
			// enabled, then remain the only ways to cancel.
			if (cancelTitle != null) {
				Drawable cancelBackground = a.getDrawable(
						R.styleable.ActionSheet_cancelButtonBackground);
				Button cancel = createButton(context, cancelTitle,
						cancelBackground != null ? cancelBackground : roundRect(context),
						a.getColor(R.styleable.ActionSheet_cancelButtonTextColor,
								DEFAULT_TEXT_COLOR), textSize);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isCancel = true;
						dismiss();
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// This is the gap between the last option and the cancel button, 10dp by default.
				params.topMargin = a.getDimensionPixelSize(
						R.styleable.ActionSheet_cancelButtonMarginTop, dp(context, 10));
				panel.addView(cancel, params);
			}
			return panel;
		} finally {
			// The TypedArray is recycled even when building a view throws.
			a.recycle();
		}
	}

	/**
	 * The style's background for the button at this place: single, top, middle or bottom.
	 */
	private Drawable otherBackground(Context context, TypedArray a, int i, int count) {
		int attr;
		// With three options, positions 0, 1 and 2 take the top, middle and bottom backgrounds. A
		// single option takes the single background, and any missing attribute falls back to a
		// white rounded rectangle.
		if (count == 1) {
			attr = R.styleable.ActionSheet_otherButtonSingleBackground;
		} else if (i == 0) {
			attr = R.styleable.ActionSheet_otherButtonTopBackground;
		} else if (i == count - 1) {
			attr = R.styleable.ActionSheet_otherButtonBottomBackground;
		} else {
			attr = R.styleable.ActionSheet_otherButtonMiddleBackground;
		}
		Drawable d = a.getDrawable(attr);
		return d != null ? d : roundRect(context);
	}

	private Button createButton(Context context, String title,
			Drawable background, int textColor, float textSize) {
		Button button = new Button(context);
		button.setText(title);
		button.setBackgroundDrawable(background);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		int padding = dp(context, 12);
		button.setPadding(padding, padding, padding, padding);
		return button;
	}

	/**
	 * Builds a new drawable on every call, so no two buttons share one instance.
	 */
	private static Drawable roundRect(Context context) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(Color.WHITE);
		d.setCornerRadius(dp(context, 8));
		return d;
	}

	private static int dp(Context context, float dp) {
		// Uses the same rounding as DisplayUtil.dip2px: dp times density plus 0.5, truncated.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// This fires after the base class has handled the dismissal, whether it came from an
		// option, the cancel button, the back key or an outside touch.
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	/**
	 * 设置选择框的内容并显示
	 */
	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		/**
		 * False unless set, so by default touching outside does not close the sheet.
		 */
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			// Fragment.instantiate builds the fragment through its no-argument constructor and
			// attaches the bundle as its arguments.
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext,
					ActionSheet.class.getName(), args);
			actionSheet.setActionSheetListener(mListener);
			// The sheet is shown under the fixed tag "actionSheet"; the returned instance lets the
			// caller dismiss it later.
			actionSheet.show(mFragmentManager, TAG);
			return actionSheet;
		}
	}
}
