/*
 * Offers three ways to add a contact: open a search screen, open a public-account list, or scan a
 * code that is resolved into a doctor profile. A scan is started with startActivityForResult and
 * returns through onActivityResult. loadData then pulls the doctor.doctorId query parameter out of
 * the scanned text and asks the business model for that doctor, and httpHandler receives the
 * reply. On a success code the parsed Doctor is handed to the profile screen, while every other
 * outcome ends in an error toast. onResume and onPause report this screen to the analytics agent.
 */
package com.fenmefen.yhtp.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class AddFriendActivity extends ABaseActivity implements View.OnClickListener {

	/**
	 * Request code that ties the scan started in onClick to the branch in onActivityResult, so
	 * both places must use the same value.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		LinearLayout searchLay = (LinearLayout) findViewById(R.id.search_lay);
		LinearLayout lay1 = (LinearLayout) findViewById(R.id.lay1);
		LinearLayout lay2 = (LinearLayout) findViewById(R.id.lay2);
		searchLay.setOnClickListener(this);
		lay1.setOnClickListener(this);
		lay2.setOnClickListener(this);
		initTitleBar();
	}

	/**
	 * Both fragment-replacement hooks are required by the base activity, but this screen shows one
	 * fixed layout, so they do nothing.
	 */
	@Override
	public void replaceContentWith(int currentItem, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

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
		title.setText(getResources().getString(R.string.setting_dinfo));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.search_lay:
			intent = new Intent(this, SearchFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.lay1:
			intent = new Intent(this, PublicAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.lay2:
			intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			// With CLEAR_TOP, if the scanner is already in the task, the activities above it are
			// closed and it is brought forward rather than stacked again.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Only a successful scan is handled, so a cancelled scan or any other result code is
			// ignored without a message.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Toast.makeText(this, bundle.getString("result"), YHTApp.TOST_TIME).show();
				loadData(bundle.getString("result"));
			}
			break;
		}
	}

	private void loadData(String uri) {
		Map<String, String> data = new HashMap<String, String>();
		Uri sUri = Uri.parse(uri);
		if (!sUri.isHierarchical()) {
			return;
		}
		sUri.getPath();
		String doctorId = sUri.getQueryParameter("doctor.doctorId");
		data.put("doctor.doctorId", doctorId);
		BisunessModel.getBisunessModel(this).getDetailDoctor(httpHandler, data);
	}

	/**
	 * Callback for the lookup started by loadData. It uses AddFriendActivity.this as the context
	 * for its toasts and for launching the profile screen.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "getBillDetail";

		@Override
		public void onSuccess(int arg0, Header[] arg, byte[] arg1) {
			// Only HTTP 200 with a body is parsed. Any other status goes to the else branch, which
			// shows the generic error and logs the body if there is one.
			if (arg1 != null && arg0 == 200) {
				String response = new String(arg1);
				Log.i(TAG, "request get response = " + response);

				if ((response != null) && (!response.isEmpty())) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					// The reply's responseCode is compared with the success value. On a match,
					// returnObject holds the doctor JSON; otherwise the code is turned into a
					// localized message, and a null map gets the generic error.
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						Log.e(TAG, responMap.get("returnObject"));
						PaserJson pJson = new PaserJson();
						Doctor doctor = pJson.getDoctor(responMap
								.get("returnObject"));
						Intent intent = new Intent();
						intent.putExtra("doctor", doctor);
						// The "where" extra carries this screen's name alongside the doctor.
						intent.putExtra("where", "AddFriendActivity");
						intent.setClass(AddFriendActivity.this, DoctorSimpleInfoActivity.class);
						startActivity(intent);
					} else if (responMap != null) {
						Toast.makeText(
								AddFriendActivity.this,
								HttpStatusEnum.getErrorStr(
										AddFriendActivity.this,
										responMap.get("responseCode")), YHTApp.TOST_TIME)
								.show();
					} else {
						Toast.makeText(AddFriendActivity.this,
								getString(R.string.simbar_err), YHTApp.TOST_TIME).show();
					}
				}
			} else {
				Log.e(TAG, "server not reply and response code =" + arg0);
				Toast.makeText(AddFriendActivity.this,
						getString(R.string.simbar_err), YHTApp.TOST_TIME).show();
				if (arg1 != null) {
					Log.i(TAG, "request get response = " + new String(arg1));
				}
			}
		}

		// Network and HTTP failures reported by the client library end here with the same generic
		// toast as a bad reply.
		@Override
		public void onFailure(int arg0, Header[] headers, byte[] arg1,
				Throwable arg2) {
			Log.i(TAG, " server not reply and response code =" + arg0);
			Toast.makeText(AddFriendActivity.this, getString(R.string.simbar_err), YHTApp.TOST_TIME)
					.show();
			if (arg1 != null) {
				Log.i(TAG, " server not reply and response arg2 ="
						+ new String(arg1));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent sees when this screen starts and
		// stops.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
