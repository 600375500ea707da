/*
 * Stand-in for the pay request of the WeChat SDK (com.tencent.mm.sdk), which cannot be had.
 * See openapi/WXAPIFactory.java for how the stand-in SDK behaves: it never pays.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public static final int TYPE = 5;

	public String appId;

	public String partnerId;

	public String prepayId;

	public String nonceStr;

	public String timeStamp;

	public String packageValue;

	public String sign;

	@Override
	public int getType() {
		return TYPE;
	}
}
