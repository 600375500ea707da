/*
 * Collects phone number, SMS code and password for a new account and passes them on to
 * RegisterMoreInfoActivity. Requesting a code disables its button until the server answers. On
 * success, a 60-second countdown keeps the button disabled and shows the remaining seconds.
 * Validation reuses LoginActivity.checkPhone and the same 6 to 16 character password rule. When
 * the next screen reports success with REGISTCODE, the phone and password are returned as this
 * activity's result and the activity closes.
 */
package com.fenmefen.yhtp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.NetUtils;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.model.LoginModel;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 手机注册：手机号、短信验证码、密码，下一步完善资料
 */
public class RegisterActivity extends ABaseActivity implements View.OnClickListener {

	// 完善资料页注册成功后的返回码
	private static final int REGISTCODE = 1100;
	// 验证码重发等待的秒数
	private static final int CODE_WAIT_SECONDS = 60;

	private EditText etPhone;
	private EditText etCode;
	private EditText etPwd;
	private EditText etRepwd;
	private Button btnCode;
	private Dialog dlg;
	/**
	 * Only one countdown exists at a time: it is replaced on each successful send and cancelled in
	 * onDestroy.
	 */
	private CountDownTimer codeTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		etPhone = (EditText) findViewById(R.id.phone);
		etCode = (EditText) findViewById(R.id.code);
		etPwd = (EditText) findViewById(R.id.pwd);
		etRepwd = (EditText) findViewById(R.id.repwd);
		btnCode = (Button) findViewById(R.id.btn_code);
		Button btnNext = (Button) findViewById(R.id.btn_commit);
		btnCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		initTitleBar();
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
		title.setText(getResources().getString(R.string.register_title));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		// The right button is hidden but keeps its space, so the title stays in place.
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			sendCode();
			break;
		case R.id.btn_commit:
			gotoMoreInfo();
			break;
		default:
			break;
		}
	}

	// 发送验证码
	private void sendCode() {
		if (NetUtils.getNetConnect(this).equals("NO")) {
			Toast.makeText(this, getString(R.string.net_error), YHTApp.TOST_TIME).show();
			return;
		}
		String phone = etPhone.getText().toString().trim();
		// Uses the same phone rule as login; on failure it shows its own toast.
		if (!LoginActivity.checkPhone(this, phone)) {
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("patient.patientTeleno", phone);
		// Disabled before sending so repeated taps cannot start a second request. Every failure
		// path below enables it again.
		btnCode.setEnabled(false);
		showDialog();
		LoginModel.getLoginModel(this).registerCode(codeHandler, data);
	}

	AsyncHttpResponseHandler codeHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "registerCode";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The dialog is dismissed before any branch, so both success and error leave no
			// spinner.
			dismissDialog();
			if (responseBody == null || statusCode != 200) {
				Log.e(TAG, "server not reply and response code =" + statusCode);
				btnCode.setEnabled(true);
				Toast.makeText(RegisterActivity.this, getString(R.string.register_code_error), YHTApp.TOST_TIME).show();
				return;
			}
			String response = new String(responseBody);
			Log.i(TAG, "request get response = " + response);
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			if (responMap != null && HttpStatusEnum.HTTP_OK.getValue().equals(responMap.get("responseCode"))) {
				// The button stays disabled here; the timer enables it again when the countdown
				// ends.
				startCodeTimer();
			} else {
				btnCode.setEnabled(true);
				String msg = "";
				if (responMap != null && responMap.get("responseCode") != null) {
					msg = HttpStatusEnum.getErrorStr(RegisterActivity.this, responMap.get("responseCode"));
				}
				// Falls back to the generic code error when no message exists for the returned
				// code.
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.register_code_error);
				}
				Toast.makeText(RegisterActivity.this, msg, YHTApp.TOST_TIME).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			dismissDialog();
			btnCode.setEnabled(true);
			Log.i(TAG, "server not reply and response code =" + statusCode);
			Toast.makeText(RegisterActivity.this, getString(R.string.register_code_error), YHTApp.TOST_TIME).show();
		}
	};

	/**
	 * 验证码已发出，按钮倒计时后才能重发
	 */
	private void startCodeTimer() {
		// Cancels a previous countdown so two timers never write to the same button.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		// Runs for 60 × 1000 = 60000 ms with a tick every second. Each tick shows whole seconds
		// left, e.g. 45000 ms gives 45秒.
		codeTimer = new CountDownTimer(CODE_WAIT_SECONDS * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnCode.setText((millisUntilFinished / 1000) + "秒");
			}

			@Override
			public void onFinish() {
				btnCode.setText(R.string.register_get_code);
				btnCode.setEnabled(true);
			}
		};
		codeTimer.start();
	}

	// 下一步：完善资料
	private void gotoMoreInfo() {
		String phone = etPhone.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		// Passwords are not trimmed, so leading or trailing spaces count toward the length and the
		// match.
		String pwd = etPwd.getText().toString();
		String repwd = etRepwd.getText().toString();
		if (!LoginActivity.checkPhone(this, phone)) {
			return;
		}
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, getString(R.string.register_code_hint), YHTApp.TOST_TIME).show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, getString(R.string.register_psd_hint), YHTApp.TOST_TIME).show();
			return;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			Toast.makeText(this, getString(R.string.register_psd_length_hint), YHTApp.TOST_TIME).show();
			return;
		}
		if (TextUtils.isEmpty(repwd)) {
			Toast.makeText(this, getString(R.string.register_confirm_psd_hint), YHTApp.TOST_TIME).show();
			return;
		}
		// The confirmation must match exactly, including case and spaces.
		if (!pwd.equals(repwd)) {
			Toast.makeText(this, getString(R.string.register_wrong_psd_hint), YHTApp.TOST_TIME).show();
			return;
		}
		// The SMS code is only checked for presence here; phone, code and password are passed on
		// unchanged.
		Intent intent = new Intent(this, RegisterMoreInfoActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("code", code);
		intent.putExtra("pwd", pwd);
		startActivityForResult(intent, REGISTCODE);
	}

	void showDialog() {
		DialogHelper dh = new DialogHelper(this);
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.get_ing);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	private void dismissDialog() {
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功，把手机号和密码交回协议页
		if (requestCode == REGISTCODE && resultCode == REGISTCODE && data != null) {
			// Reuses the launching intent as result data, adding phone and pwd so the caller can
			// fill its login form.
			Intent intent = getIntent();
			intent.putExtra("phone", data.getStringExtra("phone"));
			intent.putExtra("pwd", data.getStringExtra("pwd"));
			setResult(REGISTCODE, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no tick or finish callback touches the button after the activity
		// is destroyed.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
