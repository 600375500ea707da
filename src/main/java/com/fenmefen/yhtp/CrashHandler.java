/*
 * A single shared handler that, once init has run, logs every uncaught exception with the thread's
 * name and then hands it to the handler that was the default before, so the usual crash handling
 * still follows.
 */
package com.fenmefen.yhtp;

import android.content.Context;
import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 全局未捕获异常处理：记录崩溃日志，再交给系统默认的处理器。
 */
public class CrashHandler implements UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	//系统默认的异常处理器
	private UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 注册为当前进程的默认异常处理器，原来的处理器留作后续处理
	 */
	public void init(Context context) {
		UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时已经注册过，不能把自己当作默认处理器，否则会循环调用
		if (current == this) {
			return;
		}
		// May be null when no default handler was set, in which case the crash is only logged.
		mDefaultHandler = current;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "应用崩溃，线程：" + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
