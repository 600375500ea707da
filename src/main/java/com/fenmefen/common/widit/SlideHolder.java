package com.fenmefen.common.widit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑面板：最后一个子view为内容，之前的子view为左侧的菜单。
 * 关闭时内容盖住菜单；toggle在打开(内容右移菜单的宽度)和关闭之间切换。
 */
public class SlideHolder extends FrameLayout {

	private boolean opened = false;

	public SlideHolder(Context context) {
		super(context);
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 打开或关闭菜单
	 */
	public void toggle() {
		opened = !opened;
		placeContent();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeContent();
	}

	private void placeContent() {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		View content = getChildAt(count - 1);
		content.setTranslationX(opened ? menuWidth(count - 1) : 0);
	}

	/**
	 * The widest of the menu views, or four fifths of this view when they have no width yet.
	 */
	private int menuWidth(int menuCount) {
		int width = 0;
		for (int i = 0; i < menuCount; i++) {
			width = Math.max(width, getChildAt(i).getWidth());
		}
		if (width == 0 || width >= getWidth()) {
			width = getWidth() * 4 / 5;
		}
		return width;
	}
}
