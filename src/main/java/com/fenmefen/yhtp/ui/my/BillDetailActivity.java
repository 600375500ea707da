/*
 * Shows the details of one payment record. The record passed in the "doctorFlow" extra supplies
 * only an id and a type; these are sent to the bill model, and the reply is parsed into a Flow and
 * rendered. onCreate reads the extra and then calls initTitleBar and initView. initView binds
 * every view field before it calls loadData, so the request goes out only after the views exist.
 * httpHandler stores the parsed Flow in mFlow and calls initData to fill the views, while error
 * replies and failures show a toast and leave the layout as it is. flowStatus2Str and setPayFrom
 * turn numeric codes into labels and icons.
 */
package com.fenmefen.yhtp.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.DateUtil;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Flow;
import com.fenmefen.yhtp.bean.PatientFlow;
import com.fenmefen.yhtp.model.BillModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class BillDetailActivity extends ABaseActivity {

	/**
	 * Record handed in by the caller. Only its id and type are read, as request parameters in
	 * loadData.
	 */
	private PatientFlow mDoctorFlow = null;

	private TextView tvFlowAmount = null;
	private ImageView ivPayFromImg = null;
	private TextView tvPayFrom = null;
	private TextView tvFlowId = null;
	private TextView tvFlowTime = null;
	private TextView tvFlowType = null;
	private TextView tvFlowUser = null;
	private TextView tvFlowDetails = null;
	private TextView tvFlowStatus = null;
	private ImageView ivFlowStatus = null;

	/**
	 * Full record returned by the server. It stays null until a successful reply, and initData
	 * renders nothing while it is null.
	 */
	private Flow mFlow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);

		Intent intent = getIntent();
		if (intent != null) {
			// The cast expects the caller to have put a PatientFlow under this key.
			mDoctorFlow = (PatientFlow) intent.getSerializableExtra("doctorFlow");
		}

		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.cash_bill_detail));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		tvFlowAmount = (TextView) findViewById(R.id.flow_money);
		ivPayFromImg = (ImageView) findViewById(R.id.cash_type_img);
		tvPayFrom = (TextView) findViewById(R.id.cash_type);
		tvFlowId = (TextView) findViewById(R.id.flow_id);
		tvFlowTime = (TextView) findViewById(R.id.flow_time);
		tvFlowType = (TextView) findViewById(R.id.flow_type);
		tvFlowUser = (TextView) findViewById(R.id.flow_get_person);
		tvFlowDetails = (TextView) findViewById(R.id.flow_detail);
		tvFlowStatus = (TextView) findViewById(R.id.flow_status);
		ivFlowStatus = (ImageView) findViewById(R.id.flow_status_img);

		// Called last so the view fields are already bound when a reply reaches initData.
		loadData();
	}

	private void initData() {
		if (mFlow != null) {

			setPayFrom(mFlow.getPayFrom());

			// Concatenating with an empty string turns these values into text before they are
			// shown.
			tvFlowAmount.setText("" + mFlow.getFlowAmount());
			tvFlowId.setText("" + mFlow.getFlowId());

			// The flow time is turned into a Date and formatted as year, month, day and clock
			// time. If that throws, the raw value is shown instead.
			try {
				Date date = new Date(mFlow.getFlowTime());
				tvFlowTime.setText(DateUtil.date2Str(date,
						"yyyy年MM月dd日  HH:mm:ss"));
			} catch (Exception e) {
				tvFlowTime.setText(mFlow.getFlowTime());
			}
			tvFlowType.setText(mFlow.getType());

			StringBuffer sbDetails = new StringBuffer();
			StringBuffer names = new StringBuffer();
			// Each counterparty adds one line: its name to the recipient view, and its name
			// followed directly by its fee to the details view. For example, A with fee 10 and B
			// with fee 5 give "A\nB" and "A10\nB5", and trim drops the trailing newline. With no
			// counterparties, both views keep their layout text.
			if (mFlow.getOthers() != null && mFlow.getOthers().size() > 0) {
				for (Flow.OtherSide os : mFlow.getOthers()) {
					names.append(os.getName()).append("\n");
					sbDetails.append(os.getName()).append(os.getFee())
							.append("\n");
				}
				tvFlowUser.setText(names.toString().trim());
				tvFlowDetails.setText(sbDetails.toString().trim());
			}

			tvFlowStatus.setText(flowStatus2Str(mFlow.getFlowStatus()));
			// Status 1 gets the checked icon, and every other value, including unknown ones, gets
			// the unchecked icon.
			if (mFlow.getFlowStatus() == 1) {
				ivFlowStatus.setBackgroundResource(R.drawable.check_cash_p);
			} else {
				ivFlowStatus.setBackgroundResource(R.drawable.check_cash_n);
			}
		}
	}

	/**
	 * Maps codes 0 to 3 to in progress, completed, payment failed and recharge failed. Any other
	 * value yields an empty label.
	 */
	private String flowStatus2Str(int flowStatus) {
		String statusStr = "";
		if (flowStatus == 0) {
			statusStr = "正在进行中";
		}

		if (flowStatus == 1) {
			statusStr = "已经完成";
		}

		if (flowStatus == 2) {
			statusStr = "支付失败";
		}

		if (flowStatus == 3) {
			statusStr = "充值失败";
		}
		return statusStr;
	}

	private void loadData() {

		Map<String, String> data = new HashMap<String, String>();
		data.put("patientFlow.patientFlowId", mDoctorFlow.getPatientFlowId());
		data.put("patientFlow.patientFlowType", "" + mDoctorFlow.getPatientFlowType());

		BillModel.getBillModel(this)
				.getFlowDetailPatientFlow(httpHandler, data);
	}

	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "getBillDetail";

		@Override
		public void onSuccess(int arg0, Header[] headers, byte[] arg1) {
			if (arg1 != null && arg0 == 200) {
				String response = new String(arg1);
				Log.i(TAG, "request get response = " + response);

				if ((response != null) && (!response.isEmpty())) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					// A matching responseCode means returnObject holds the flow JSON. A different
					// code is turned into a localized message, and a null map falls to the generic
					// detail error.
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						Log.e(TAG, responMap.get("returnObject"));
						PaserJson pJson = new PaserJson();
						// The parsed record replaces mFlow before initData renders it.
						mFlow = pJson.getOneFlow(responMap.get("returnObject"));
						initData();
					} else if (responMap != null) {
						Toast.makeText(
								BillDetailActivity.this,
								HttpStatusEnum.getErrorStr(
										BillDetailActivity.this,
										responMap.get("responseCode")), YHTApp.TOST_TIME)
								.show();
					} else {
						Toast.makeText(BillDetailActivity.this,
								getString(R.string.cash_bill_search_detail_err),
								YHTApp.TOST_TIME).show();
					}
				}
			} else {
				Log.e(TAG, "server not reply and response code =" + arg0);
				Toast.makeText(BillDetailActivity.this,
						getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
						.show();
				if (arg1 != null) {
					Log.i(TAG, "request get response = " + new String(arg1));
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] headers, byte[] arg1,
				Throwable arg2) {
			// Network and HTTP failures from the client library show the same detail error as an
			// unusable reply.
			Log.i(TAG, " server not reply and response code =" + arg0);
			Toast.makeText(BillDetailActivity.this,
					getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
					.show();
			if (arg1 != null) {
				Log.i(TAG, " server not reply and response arg2 ="
						+ new String(arg1));
			}
		}
	};

	/**
	 * Both fragment-replacement hooks are required by the base activity, but this screen has no
	 * fragments, so they are empty.
	 */
	@Override
	public void replaceContentWith(int currentItem, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	@Override
	public void onResume() {
		// Paired with the call in onPause so the analytics agent sees when this screen starts and
		// stops.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 设置充值的来源 0:余额 1：支付宝 2：微信支付
	 */
	private void setPayFrom(int payFrom) {
		// Guarded on tvPayFrom, which initView binds. Codes 0, 1 and 2 set the balance label or
		// one of the two online-payment labels, each with its icon. Any other code shows the
		// default label with the balance icon.
		if (tvPayFrom != null) {
			switch (payFrom) {
			case 0: {
				tvPayFrom.setText("余额");
				ivPayFromImg.setBackgroundResource(R.drawable.balance);
				break;
			}
			case 1: {
				tvPayFrom.setText("支付宝");
				ivPayFromImg.setBackgroundResource(R.drawable.alipay);
				break;
			}
			case 2: {
				tvPayFrom.setText("微信");
				ivPayFromImg.setBackgroundResource(R.drawable.weichat);
				break;
			}
			default: {
				tvPayFrom.setText("示例医疗");
				ivPayFromImg.setBackgroundResource(R.drawable.balance);
				break;
			}
			}
		}

	}

}
