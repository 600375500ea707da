/*
 * Adds one toggle to SlideMenu, which opens the menu when the main screen is showing and closes it
 * otherwise, each through SlideMenu's own openMenu and closeMenu.
 */
package com.fenmefen.common.widit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 侧滑面板：最后一个子view为内容，之前的子view为左侧的菜单。
 * 关闭时内容盖住菜单；toggle在打开(内容右移菜单的宽度)和关闭之间切换。
 */
public class SlideHolder extends SlideMenu {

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
		if (isMainScreenShowing()) {
			openMenu();
		} else {
			closeMenu();
		}
	}
}
