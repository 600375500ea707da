/*
 * Stand-in for the API interface of the WeChat SDK (com.tencent.mm.sdk), which cannot be had.
 * See WXAPIFactory.java for how the stand-in behaves.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	public boolean registerApp(String appId);

	public boolean isWXAppInstalled();

	public boolean isWXAppSupportAPI();

	public boolean sendReq(BaseReq req);

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
