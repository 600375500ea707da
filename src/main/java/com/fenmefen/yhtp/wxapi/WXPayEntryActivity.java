/*
 * Receives the WeChat SDK's pay reply. onCreate and onNewIntent pass the intent to
 * YHTApp.WXApi.handleIntent, which calls back onResp. If a paying screen has set the static h, the
 * reply goes to it together with this activity; otherwise this page shows the outcome and closes
 * when the text is tapped.
 */
package com.fenmefen.yhtp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果的入口(微信SDK启动它送回支付结果)。发起支付的页面把回调放在 h 里，结果交给它处理，
 * 由它关闭本页；没有等待结果的页面时，本页显示支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * 发起微信支付的页面收取结果的回调
	 */
	public interface hh {
		void doResult(BaseResp resp, WXPayEntryActivity ac);
	}

	/**
	 * 最近一次发起微信支付的页面设置的回调
	 */
	public static hh h;

	private TextView tvResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		tvResult = (TextView) findViewById(R.id.tv_pay_result);
		tvResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		YHTApp.WXApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() pointing at the newest reply when the activity is reused.
		setIntent(intent);
		YHTApp.WXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// This class only reads h; whoever sets it decides when it is reset.
		if (h != null) {
			h.doResult(resp, this);
			return;
		}
		String result;
		// 0 is success and -1 is failure; every other code shows the cancel text.
		if (resp.errCode == 0) {
			result = getString(R.string.pay_success);
		} else if (resp.errCode == -1) {
			result = getString(R.string.pay_fail);
		} else {
			result = "支付取消";
		}
		tvResult.setText(getString(R.string.pay_result_callback_msg, result));
	}
}
