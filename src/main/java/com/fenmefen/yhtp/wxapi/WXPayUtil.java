/*
 * Fills a PayReq from the server's prepay order plus a nonce and timestamp made here. It then
 * registers the app id and sends the request through the given IWXAPI. A false return from sendReq
 * is reported to the caller's Handler as message what 2.
 */
package com.fenmefen.yhtp.wxapi;

import java.util.Random;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信支付
 * Builds the WeChat pay request from the prepay order the server made and sends it through the
 * caller's IWXAPI. The payment result comes back later through WXPayEntryActivity. If the request
 * cannot be sent (no WeChat client), the caller's handler gets what 2 with the reason as obj.
 */
public class WXPayUtil {

	private static final String TAG = "WXPayUtil";

	private static final int SEND_FAILED_FLAG = 2;

	private Context mContext;
	private Handler mHandler;
	private IWXAPI msgApi;

	public WXPayUtil(Context context, Handler handler, IWXAPI msgApi) {
		this.mContext = context;
		this.mHandler = handler;
		this.msgApi = msgApi;
	}

	/**
	 * 生成支付参数并调起微信支付
	 *
	 * @param prepayId 预支付交易会话ID
	 * @param mchId 商户号
	 * @param sign 服务端生成的签名
	 * @param appId 应用ID
	 */
	public void genPayReq(String prepayId, String mchId, String sign, String appId) {
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = mchId;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		// Seconds since the epoch: 1500000000000 ms becomes "1500000000".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.sign = sign;

		// Registered on every call before sending, so a send works without earlier setup.
		msgApi.registerApp(appId);
		boolean sent = msgApi.sendReq(req);
		Log.i(TAG, mContext.getClass().getSimpleName() + " sendReq prepayId=" + prepayId + " sent=" + sent);
		if (!sent) {
			Message msg = new Message();
			msg.what = SEND_FAILED_FLAG;
			msg.obj = "微信支付未能调起";
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 随机字符串
	 */
	private String genNonceStr() {
		Random random = new Random();
		StringBuilder nonce = new StringBuilder();
		// 32 characters, each one hex digit from 0 to f taken from one nextInt(16) call.
		for (int i = 0; i < 32; i++) {
			nonce.append(Integer.toHexString(random.nextInt(16)));
		}
		return nonce.toString();
	}
}
