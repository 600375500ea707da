/*
 * Stand-in for the request base class of the WeChat SDK (com.tencent.mm.sdk), which cannot be had.
 * See openapi/WXAPIFactory.java for how the stand-in SDK behaves.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's BaseReq also declares checkArgs, toBundle and fromBundle; this stub has only getType.
 */
public abstract class BaseReq {

	public String transaction;

	/**
	 * The kind of request: 1 sign-in (SendAuth), 5 pay (PayReq).
	 */
	public abstract int getType();
}
