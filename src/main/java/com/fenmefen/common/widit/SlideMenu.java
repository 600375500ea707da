/*
 * Turns one flag, menuShowing, into a horizontal offset on the last child: openMenu and closeMenu
 * set the flag and reposition at once, and onLayout repeats the placement after every layout so
 * the offset survives child changes and new widths.
 */
package com.fenmefen.common.widit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：最后一个子view为主界面，之前的子view为左侧的菜单。
 * 关闭时主界面盖住菜单；openMenu把主界面右移菜单的宽度，露出菜单。
 */
public class SlideMenu extends FrameLayout {

	private boolean menuShowing = false;

	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 是否显示的是主界面(菜单关闭)
	 */
	public boolean isMainScreenShowing() {
		return !menuShowing;
	}

	/**
	 * 打开菜单
	 */
	public void openMenu() {
		menuShowing = true;
		placeMainScreen();
	}

	/**
	 * 关闭菜单，回到主界面
	 */
	public void closeMenu() {
		menuShowing = false;
		placeMainScreen();
	}

	/**
	 * 菜单内容改变后重新布局并重画
	 */
	public void invaliate() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after super so the children already have their widths when menuWidth reads them.
		placeMainScreen();
	}

	private void placeMainScreen() {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		View main = getChildAt(count - 1);
		// Translation moves only what is drawn; the frame's own layout of the children stays as it
		// was.
		main.setTranslationX(menuShowing ? menuWidth(count - 1) : 0);
	}

	/**
	 * The widest of the menu views, or four fifths of this view when they have no width yet.
	 */
	private int menuWidth(int menuCount) {
		int width = 0;
		for (int i = 0; i < menuCount; i++) {
			width = Math.max(width, getChildAt(i).getWidth());
		}
		// E.g. in a 1000-pixel view, menus that are still 0 wide, or 1000 wide, both give 1000 * 4
		// / 5 = 800.
		if (width == 0 || width >= getWidth()) {
			width = getWidth() * 4 / 5;
		}
		return width;
	}
}
