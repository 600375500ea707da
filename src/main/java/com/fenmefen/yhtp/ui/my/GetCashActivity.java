/*
 * Lets a patient top up an account balance through Alipay or WeChat Pay and then asks the server
 * whether the top-up went through. onResume fetches and shows the current balance. The next button
 * checks the amount and the chosen method, then posts a recharge record; the server's reply
 * supplies the flow id and the data the pay helper needs. mHandler, which both pay helpers
 * receive, handles Alipay results sent as SDK_PAY_FLAG and the WEXIN_PAY_FLAG message sent by the
 * WeChat callback. It then polls checkDonePatientFlow every 2000 ms, and the result ends on
 * PayResultActivity. flowId, payType and wait_sum carry state between these asynchronous steps,
 * and dlg holds the single loading dialog.
 */
package com.fenmefen.yhtp.ui.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.PayResult;
import com.fenmefen.yhtp.model.BillModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.fenmefen.yhtp.utils.AlipayUtil;
import com.fenmefen.yhtp.wxapi.WXPayEntryActivity;
import com.fenmefen.yhtp.wxapi.WXPayUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * desc:用户充值
 */
public class GetCashActivity extends ABaseActivity implements View.OnClickListener {
	private SharedPreferences mPreferences = null;
	/**
	 * Filled by httpHandler with the balance from getBalance plus the cash_unit string; assigned
	 * in initView during onCreate, before onResume can start that request.
	 */
	private TextView tvBalance = null;

	/**
	 * Server id of the current recharge record. It is set from the recharge reply and read by
	 * every checkDonePatientFlow poll that mHandler schedules. For Alipay the id is returnObject
	 * itself; for WeChat it is the flowId key inside returnObject. It stays empty until a recharge
	 * reply succeeds.
	 */
	private String flowId = "";

	private String prepayId;

	/**
	 * The one loading dialog; showDialog dismisses any earlier one before creating a new one, so
	 * repeated steps replace it instead of stacking dialogs.
	 */
	private Dialog dlg;

	private AlipayUtil alipayUtil;
	private WXPayUtil wxPayUtil;

	/*
	 * 区块 微信支付
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this,
			null);

	private CheckBox alipayCheckbox;
	private CheckBox weichatPayCheckBox;
	
	/**
	 * Set by rechargePatientFlow before the request goes out, so httpHandlerPatientFlow knows
	 * which reply format to parse: 1 for Alipay, 2 for WeChat. Any other value makes that handler
	 * do nothing after its status check.
	 */
	private int payType = -1;
	
	/**
	 * Its text is sent unchanged as the recharge amount and passed as the amount to
	 * alipayUtil.pay.
	 */
	private EditText etCashNum;
	private Button nextBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_cash);

		mPreferences = getApplicationContext().getSharedPreferences(
				"setting", MODE_PRIVATE);
		
		alipayCheckbox = (CheckBox)findViewById(R.id.alipay_check);
		weichatPayCheckBox = (CheckBox)findViewById(R.id.weichatpay_check);
		etCashNum = (EditText)findViewById(R.id.et_cash_num);
		nextBtn = (Button)findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
		
		initTitleBar();
		
		initView();

		// Checking one box unchecks the other, so at most one is checked. Unchecking does nothing,
		// so both can end up unchecked, which onClick rejects with a toast.
		alipayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					weichatPayCheckBox.setChecked(false);
				}
			}
		});
		
		weichatPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					alipayCheckbox.setChecked(false);
				}
			}
		});
		//支付宝
		alipayUtil = new AlipayUtil(this,mHandler);
		// Both helpers get mHandler, so their results return to the handler below on the thread
		// that created it.
		wxPayUtil = new WXPayUtil(this,mHandler,msgApi);
		
	}
	
	
	/**
	 * Back arrow closes the screen; the right-hand text opens CashBillActivity.
	 */
	private void initTitleBar(){

		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.setting_cash));

		TextView rightButton = (TextView) findViewById(R.id.right_btn);
		rightButton.setText(getResources().getString(R.string.cash_bill));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GetCashActivity.this, CashBillActivity.class);
				startActivity(intent);
			}
		});
	}


	private void initView() {
		tvBalance = (TextView) findViewById(R.id.account_blance);
	}

	public void replaceContentWith(ABaseFragment fragment) {

	}

	public void replaceContentWith(int byWhom, ABaseFragment fragment) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_lay:
			Intent intent = new Intent(this, SearchFriendActivity.class);
			startActivity(intent);
			break;
		// wait_sum is reset here so each new payment gets a fresh budget of three unconfirmed
		// polls. For example, "50" passes the amount check, while "", ".5" and "0" each show the
		// cash_num_hint toast.
		case R.id.next_btn:
			//添加到账单中
			wait_sum = 0;
			// The conditions are evaluated in order: an empty field, or one starting with ".",
			// returns before parseDouble runs.
			if(TextUtils.isEmpty(etCashNum.getText().toString()) 
					|| etCashNum.getText().toString().startsWith(".")
					|| (Double.parseDouble(etCashNum.getText().toString()) <=0)){
				Toast.makeText(this, getString(R.string.cash_num_hint), YHTApp.TOST_TIME).show();
				return;
			}
			if((!alipayCheckbox.isChecked() && !weichatPayCheckBox.isChecked())){
				Toast.makeText(this, getString(R.string.cash_type_hint), YHTApp.TOST_TIME).show();
				return;
			}
			// rechargePatientFlow calls showDialog again, which replaces this dialog instead of
			// opening a second one.
			showDialog();
			if(alipayCheckbox.isChecked()){
				rechargePatientFlow(1);
			}
			if(weichatPayCheckBox.isChecked()){
				// If WeChat is missing or cannot handle the pay API, the dialog is cancelled and
				// no recharge request is sent.
				boolean isWXAppInstalledAndSupported = YHTApp.WXApi.isWXAppInstalled();
				boolean isPaySupported = YHTApp.WXApi.isWXAppSupportAPI();
				boolean isWeChatPay = isWXAppInstalledAndSupported && isPaySupported;
				if (!isWeChatPay) {
					if (dlg != null && dlg.isShowing()) {
						dlg.cancel();
					}
					IosToast.getInstance().showToast(this, "您的微信版本过低或未安装微信客户端，请安装完成以后继续操作");
					return;
				}
				// Registers msgApi before the recharge request, so it is registered by the time
				// wxPayUtil builds the pay request from the reply.
				msgApi.registerApp("YOUR_WX_APP_ID");
				rechargePatientFlow(2);
			}
			break;
		}
	}

	//loading
	void showDialog(){
		DialogHelper dh = new DialogHelper(this);
		if(dlg !=null){
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.get_ing);

		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	
	/**
	 * Runs on every onResume, so the balance is fetched again whenever the user returns, for
	 * example from PayResultActivity.
	 */
	private void loadData() {
		showDialog();

		String patientId = MyPreference.getInstance(this).getPatientId();
		Map<String, String> data = new HashMap<String, String>();
		data.put("patientAccount.patient.patientId", patientId);
		BillModel.getBillModel(this).getBalance(httpHandler, data);
	}

	/**
	 * Builds the recharge record and sends it. The record type is always "3", and payFrom comes
	 * from the caller. For example, Alipay with "50" sends payFrom "1", amount "50" and an empty
	 * clientIp, while WeChat sends a fixed clientIp.
	 */
	private void rechargePatientFlow(int payFrom) {
		showDialog();

		String patientId = MyPreference.getInstance(this).getPatientId();
		Map<String, String> data = new HashMap<String, String>();
		data.put("patientFlow.patient.patientId", patientId);
		data.put("patientFlow.patientFlowAmount", etCashNum.getText().toString());
		data.put("patientFlow.patientFlowType", "3");
		payType = payFrom;
		data.put("patientFlow.payFrom", payFrom+"");
		if(payFrom == 2){
			data.put("clientIp", "192.168.0.100");
		}else{
			data.put("clientIp", "");
		}
		BillModel.getBillModel(this).rechargePatientFlow(httpHandlerPatientFlow, data);
	}

	/**
	 * One server check of a recharge. Every call shows the loading dialog again. A reply whose
	 * returnObject is "true" opens the success page; any other value re-polls through mHandler
	 * with the same id.
	 */
	private void checkDonePatientFlow(String patientFlowId) {
		showDialog();

		Map<String, String> data = new HashMap<String, String>();
		data.put("patientFlow.patientFlowId", patientFlowId);
		BillModel.getBillModel(this).checkDonePatientFlow(new AsyncHttpResponseHandler() {
					private final String TAG = "httpHandlerCheckDone";

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// A non-200 status or empty body shows a toast and ends polling for this
						// payment.
						if (arg2 == null || arg0 != HttpURLConnection.HTTP_OK) {
							Log.e(TAG, "server not reply and response code =" + arg0);
							Toast.makeText(GetCashActivity.this,
									getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
									.show();

							if(arg2 != null) {
								Log.i(TAG, "request get response = " + new String(arg2));
							}

							return;
						}

						String response = new String(arg2);
						Log.i(TAG, "request get response = " + response);

						// An empty body returns without a toast, which also stops polling.
						if (null == response || response.isEmpty()) {
							return;
						}
						Map<String, String> respon = JSONUtils.parseKeyAndValueToMap(response);
						if (respon != null && respon.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {

							if(respon.get("returnObject").equals("true"))
							toPayResult(true);	
	                            else {
							// Each unconfirmed poll bumps wait_sum and polls again after 2000 ms;
							// the third such reply (wait_sum reaches 3) ends polling and shows the
							// failure page, so a payment gets at most three server checks.
							wait_sum++;
	                               if(wait_sum > 2)
							toPayResult(false);	
							else
						     mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									checkDonePatientFlow(patientFlowId);
								}
							}, 2000);

	                                }

						} else {
							// A responseCode other than HTTP_OK shows the matching error text and
							// stops polling.
							if (respon != null) {
								Toast.makeText(GetCashActivity.this, HttpStatusEnum.getErrorStr(GetCashActivity.this,respon.get("responseCode")),
										YHTApp.TOST_TIME).show();
							} else {
								Toast.makeText(GetCashActivity.this,
										getString(R.string.cash_bill_search_money_err), YHTApp.TOST_TIME).show();
							}
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						// A network failure closes the dialog and stops polling; no result page is
						// opened.
						if (dlg != null) {
							dlg.dismiss();
						}
						Log.i(TAG, " server not reply and response code =" + arg0);
						Toast.makeText(GetCashActivity.this,
								getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
								.show();

						if(arg2 != null) {
							Log.i(TAG, " server not reply and response arg2 =" + new String(arg2));
						}
					}
				}, data);
	}

	/**
	 * Handles the getBalance reply started by loadData.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "getBillDetail";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// The dialog is closed before the status check, so it goes away whether the reply is
			// good or bad.
			if (dlg != null) {
				dlg.dismiss();
			}
			if (arg2 == null || arg0 != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "server not reply and response code =" + arg0);
				Toast.makeText(GetCashActivity.this,
						getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
						.show();

				if(arg2 != null) {
					Log.i(TAG, "request get response = " + new String(arg2));
				}

				return;
			}

			String response = new String(arg2);
			Log.i(TAG, "request get response = " + response);

			if (null == response || response.isEmpty()) {
				return;
			}
			Map<String, String> respon = JSONUtils.parseKeyAndValueToMap(response);
			if (respon != null && respon.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {

				// For example, returnObject "12.5" is shown as "12.5" followed by the cash_unit
				// string.
				tvBalance.setText(new StringBuilder(String.valueOf(respon.get("returnObject")))
						.append(getString(R.string.cash_unit)).toString());

			} else {
				if (respon != null) {
					Toast.makeText(GetCashActivity.this, HttpStatusEnum.getErrorStr(GetCashActivity.this,respon.get("responseCode")),
							YHTApp.TOST_TIME).show();
				} else {
					Toast.makeText(GetCashActivity.this,
							getString(R.string.cash_bill_search_money_err), YHTApp.TOST_TIME).show();
				}
			}

		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			if (dlg != null) {
				dlg.dismiss();
			}
			Log.i(TAG, " server not reply and response code =" + arg0);
			Toast.makeText(GetCashActivity.this,
					getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
					.show();

			if(arg2 != null) {
				Log.i(TAG, " server not reply and response arg2 =" + new String(arg2));
			}
		}

	};


	/**
	 * Counts unconfirmed checkDonePatientFlow replies for the current payment; only the next
	 * button resets it.
	 */
	private int wait_sum = 0;

	/**
	 * Message code for Alipay results handled in mHandler; WEXIN_PAY_FLAG below is the code the
	 * WeChat callback sends.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	private static final int WEXIN_PAY_FLAG = 44;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * that thread's looper. Its messages and delayed runnables therefore run on the UI thread,
	 * where touching views and dlg is allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 微信
			case WEXIN_PAY_FLAG:
				// After WeChat reports success, the first server check waits 2000 ms;
				// checkDonePatientFlow shows its own dialog.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkDonePatientFlow(flowId);
					}
				}, 2000);
				break;
			// 支付宝支付
			case SDK_PAY_FLAG: {
				// msg.obj must be the String result that PayResult parses.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// A "9000" status shows the loading dialog and starts the same 2000 ms polling
					// as WeChat.
					showDialog();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkDonePatientFlow(flowId);
						}
					}, 2000);
				} else if (TextUtils.equals(resultStatus, "8000")) {
				    // "8000" and any status not listed here go straight to the failure page
				    // without asking the server; "6001" only shows a toast.
				    toPayResult(false);
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(GetCashActivity.this, "取消支付",
							Toast.LENGTH_SHORT).show();
				} else {
					// 支付失败
				    toPayResult(false);

				}
				break;
			}
			// Code 2 closes the dialog and shows msg.obj as a toast.
			case 2: {
				if (dlg != null) {
					dlg.dismiss();
				}
				Toast.makeText(GetCashActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	//支付结果页面
	private void toPayResult(boolean isSuccess){
		// Dismisses the loading dialog before opening PayResultActivity with the is_success extra.
		// This activity stays underneath, so returning to it calls onResume and reloads the
		// balance.
		if(dlg != null){
			dlg.dismiss();
		}
		Intent intent = new Intent(GetCashActivity.this, PayResultActivity.class);
		intent.putExtra("is_success",isSuccess );
	    startActivity(intent);
	}


	/**
	 * Handles the reply to rechargePatientFlow. payType decides whether the reply goes to Alipay
	 * or to WeChat.
	 */
	AsyncHttpResponseHandler httpHandlerPatientFlow = new  AsyncHttpResponseHandler() {
		private final String TAG = "PatientFlow";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			if (arg2 == null || arg0 != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "server not reply and response code =" + arg0);
				Toast.makeText(GetCashActivity.this,
						getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
						.show();

				if(arg2 != null) {
					Log.i(TAG, "request get response = " + new String(arg2));
				}

				return;
			}
			if(payType == 1){
				String response = new String(arg2);
				Log.i(TAG, "request get response = " + response);

				if (null == response || response.isEmpty()) {
					return;
				}
				Map<String, String> respon = JSONUtils.parseKeyAndValueToMap(response);
				if (respon != null && respon.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {

					// For Alipay the reply's returnObject is the flow id itself; it is stored for
					// later polling and passed to the SDK with the entered amount.
					flowId = respon.get("returnObject");//返回的是订单编号
					alipayUtil.pay(1, flowId,etCashNum.getText().toString());

				} else {
					if (respon != null) {
						Toast.makeText(GetCashActivity.this, HttpStatusEnum.getErrorStr(GetCashActivity.this,respon.get("responseCode")),
								YHTApp.TOST_TIME).show();
					} else {
						Toast.makeText(GetCashActivity.this,
								getString(R.string.cash_bill_search_money_err), YHTApp.TOST_TIME).show();
					}
				}
			}else if(payType == 2){
				String response = new String(arg2);
				Log.i(TAG, "request get response = " + response);
				Log.i("payDebug", "request get response = " + response);
				if (null == response || response.isEmpty()) {
					return;
				}
				Map<String, String> respon = JSONUtils.parseKeyAndValueToMap(response);
				if (respon != null && respon.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
					// For WeChat, returnObject is a nested JSON string. It is parsed into a second
					// map that holds prepay_id, flowId, mch_id, sign and appid.
					Map<String, String> returnObject =JSONUtils.parseKeyAndValueToMap(respon.get("returnObject"));
					//开始基本微信支付流程
					prepayId = returnObject.get("prepay_id");
					// Stored before the SDK call so the WEXIN_PAY_FLAG poll can read it later.
					flowId = returnObject.get("flowId");
					// The static callback is installed before genPayReq, so it is in place when
					// WXPayEntryActivity receives the result. Each WeChat recharge replaces the
					// previous callback.
					WXPayEntryActivity.h = new WXPayEntryActivity.hh() {
						@Override
						public void doResult(BaseResp resp, WXPayEntryActivity ac) {
							// 5: 微信支付的回调类型
							if (resp.getType() == 5) {
								//0 成功  展示成功页面
								if (resp.errCode == 0) {
									// Success is routed through mHandler, so polling starts from
									// the handler's thread and not from inside the callback.
									mHandler.sendEmptyMessage(WEXIN_PAY_FLAG);
								} else if (resp.errCode == -1) {
									//错误 可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等
									toPayResult(false);
								} else {
									Toast.makeText(GetCashActivity.this, "支付取消",
											Toast.LENGTH_SHORT).show();
								}
							}
							// The WeChat entry activity is finished after every response, whatever
							// its type or error code.
							if (ac != null) {
								ac.finish();
							}
						}
					};
					// Passes the prepay id and the server-supplied mch_id, sign and appid to the
					// helper that builds and sends the WeChat pay request.
					wxPayUtil.genPayReq(prepayId, returnObject.get("mch_id"),
							returnObject.get("sign"), returnObject.get("appid"));
				} else {
					if (respon != null) {
						Toast.makeText(GetCashActivity.this, HttpStatusEnum.getErrorStr(GetCashActivity.this,respon.get("responseCode")),
								YHTApp.TOST_TIME).show();
					} else {
						Toast.makeText(GetCashActivity.this,
								getString(R.string.cash_bill_search_money_err), YHTApp.TOST_TIME).show();
					}
				}
			}

		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			if (dlg != null) {
				dlg.dismiss();
			}
			Log.i(TAG, " server not reply and response code =" + arg0);
			Toast.makeText(GetCashActivity.this,
					getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
					.show();

			if(arg2 != null) {
				Log.i(TAG, " server not reply and response arg2 =" + new String(arg2));
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// The balance is reloaded on every resume; MobclickAgent.onResume is paired with the
		// onPause call below for session tracking.
		loadData();
		 MobclickAgent.onResume(this); 
	}
	 public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
}
