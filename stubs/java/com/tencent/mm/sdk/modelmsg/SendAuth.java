/*
 * Stand-in for the sign-in request and response of the WeChat SDK (com.tencent.mm.sdk), which
 * cannot be had. See openapi/WXAPIFactory.java for how the stand-in SDK behaves.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {

		public String scope;

		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {

		/**
		 * The code the app trades for an access token.
		 */
		public String code;

		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
