/*
 * Application base that loads the config resource into MyConfig in onCreate, right after the
 * platform's own setup and before any subclass code runs.
 */
package com.fenmefen.common;

import android.app.Application;

import com.fenmefen.common.utils.MyConfig;

/**
 * 应用的基类：在子类自己的初始化之前读入配置(R.xml.config)
 */
public class ABaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The settings are read first, so every request url is known before the subclass starts
		// its own setup.
		MyConfig.init(getApplicationContext());
	}
}
