/*
 * Each pay call picks a subject from the type, turns the flow id and amount into order text with
 * getOrderInfo, and runs the payment on a new thread. pay returns at once. The caller learns the
 * outcome only from the message posted to its Handler, and each call starts its own thread.
 */
package com.fenmefen.yhtp.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付
 * Builds the order text for a flow and hands it to the Alipay SDK's PayTask on a background
 * thread. The result text comes back to the caller's handler as what 1 (SDK_PAY_FLAG), obj the
 * result string, which the caller reads with PayResult.
 */
public class AlipayUtil {

	public static final int SDK_PAY_FLAG = 1;

	/** 商户PID */
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	/** 商户收款账号 */
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	private Activity mActivity;
	private Handler mHandler;

	public AlipayUtil(Activity activity, Handler handler) {
		this.mActivity = activity;
		this.mHandler = handler;
	}

	/**
	 * 调用支付宝支付
	 *
	 * @param type 0 支付账单，1 账户充值
	 * @param flowId 订单编号
	 * @param amount 金额（元）
	 */
	public void pay(int type, String flowId, String amount) {
		// Only 1 means recharge; any other type, not just 0, is treated as paying a bill.
		String subject = type == 1 ? "账户充值" : "支付账单";
		// The subject is also used as the body.
		final String payInfo = getOrderInfo(flowId, subject, subject, amount);

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// Sent from the worker thread; the Handler delivers it on the thread it belongs
				// to.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 创建订单信息
	 */
	private String getOrderInfo(String flowId, String subject, String body, String price) {
		StringBuilder orderInfo = new StringBuilder();
		// Every field is written as key="value" and joined with &, e.g. &total_fee="12.50". Values
		// are appended as given, so flowId and amount must not contain quotes.
		orderInfo.append("partner=\"").append(PARTNER).append("\"");
		orderInfo.append("&seller_id=\"").append(SELLER).append("\"");
		orderInfo.append("&out_trade_no=\"").append(flowId).append("\"");
		orderInfo.append("&subject=\"").append(subject).append("\"");
		orderInfo.append("&body=\"").append(body).append("\"");
		orderInfo.append("&total_fee=\"").append(price).append("\"");
		orderInfo.append("&service=\"mobile.securitypay.pay\"");
		orderInfo.append("&payment_type=\"1\"");
		orderInfo.append("&_input_charset=\"utf-8\"");
		return orderInfo.toString();
	}
}
