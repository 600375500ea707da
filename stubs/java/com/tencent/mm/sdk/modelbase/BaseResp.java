/*
 * Stand-in for the response base class of the WeChat SDK (com.tencent.mm.sdk), which cannot be
 * had. See openapi/WXAPIFactory.java for how the stand-in SDK behaves and how a response is built
 * from an intent.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's BaseResp also has checkArgs, toBundle and fromBundle, which this stub lacks.
 */
public abstract class BaseResp {

	/**
	 * Values of errCode.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	public int errCode;

	public String errStr;

	public String transaction;

	/**
	 * The kind of response: 1 sign-in (SendAuth.Resp), 2 share, 5 pay (PayResp).
	 */
	public abstract int getType();
}
