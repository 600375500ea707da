/*
 * Draws the labels of b stacked in equal slots down the view and maps a touch's Y position to one
 * of them. dispatchTouchEvent consumes every event itself, keeps the current index in choose and
 * acts only when the finger reaches a different label: it notifies the listener, updates the
 * optional TextView and redraws, and onDraw then highlights that index. Up or cancel clears choose
 * and the touch background.
 */
package com.fenmefen.common.widit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的A-Z索引条：按下或滑过某个字母时回调该字母，并在setTextView给出的TextView中显示它，
 * 抬起时隐藏该TextView
 */
public class SideBar extends View {

	/**
	 * 触摸字母变化的监听
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	/**
	 * Order matters: index i is drawn in the i-th slot from the top, and a touch in that slot
	 * reports b[i].
	 */
	public static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };

	// background shown while the bar is being touched
	private static final int TOUCH_BACKGROUND = Color.argb(0x40, 0, 0, 0);

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 选中的字母，-1为没有
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示当前字母的TextView
	 */
	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// Integer division, e.g. a height of 550 gives 550 / 27 = 20 pixels per slot, leaving 10
		// pixels blank at the bottom.
		int singleHeight = height / b.length;
		// Text is at most 80% of a slot and never above 12sp, so labels on a short bar don't
		// overlap.
		float textSize = Math.min(singleHeight * 0.8f, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		for (int i = 0; i < b.length; i++) {
			// Reset on each pass so the bold typeface and highlight color of the chosen label
			// don't carry over to the next one.
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.rgb(0x1E, 0x82, 0xFF));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.rgb(0x66, 0x66, 0x66));
			}
			float xPos = width / 2 - paint.measureText(b[i]) / 2;
			// The baseline sits at the bottom of slot i: with 20-pixel slots, label 0 is drawn at
			// y = 20 and label 26 at y = 540.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		int height = getHeight();
		// the letter under the finger, from its share of the bar's height
		final int c = height == 0 ? 0 : (int) (event.getY() / height * b.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(TOUCH_BACKGROUND);
			// E.g. on a 540-pixel bar, y = 100 gives 100 / 540 * 27 = 5.0, index 5, "F". Y at or
			// past the bottom gives c >= 27 and is ignored, so sliding off the end keeps the last
			// label chosen; repeating the same index does nothing.
			if (oldChoose != c && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true for every action keeps the gesture's later move and up events coming to
		// this view.
		return true;
	}
}
