package com.fenmefen.common;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类
 */
public abstract class ABaseActivity extends FragmentActivity {

	/**
	 * Left null here; a subclass that needs a handler assigns its own.
	 */
	protected Handler mHandler;

	/**
	 * 用fragment替换指定id的内容
	 */
	public abstract void replaceContentWith(int id, ABaseFragment fragment);

	/**
	 * 用fragment替换当前的内容
	 */
	public abstract void replaceContentWith(ABaseFragment fragment);
}
