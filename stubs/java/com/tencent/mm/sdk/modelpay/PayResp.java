/*
 * Stand-in for the pay response of the WeChat SDK (com.tencent.mm.sdk), which cannot be had.
 * See openapi/WXAPIFactory.java for how one is built from an intent.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;

	@Override
	public int getType() {
		return PayReq.TYPE;
	}
}
