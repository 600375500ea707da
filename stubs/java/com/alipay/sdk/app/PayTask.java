/*
 * Stand-in for the payment call of the Alipay SDK (com.alipay.sdk.app.PayTask), which cannot be
 * had. There is no Alipay client or account here, so a payment is never made: pay() answers at
 * once with resultStatus 4000 (the order was not paid), never 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	private static final String TAG = "PayTask";

	private Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Takes the signed order text and answers the result text
	 * "resultStatus={...};memo={...};result={...}". Call it off the main thread.
	 */
	public String pay(String payInfo) {
		Log.i(TAG, activity.getClass().getSimpleName() + " asked to pay: " + payInfo);
		// The Alipay SDK opens its payment screen and blocks until the person finishes. This stub
		// shows nothing and returns this fixed text at once.
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
