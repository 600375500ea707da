/*
 * Runs the sign-in screen: phone-and-password login, a reset-password dialog, a link to
 * registration and WeChat sign-in. Login and reset check the network and input first, show a
 * loading dialog where needed, and send their request through LoginModel. An
 * AsyncHttpResponseHandler field receives each reply. The WeChat path chains three handlers
 * (token, user info, server login), each starting the next request. Both login paths end, on
 * success, in loginSucceeded, which saves the session and then opens the protocol page, shows a
 * ban notice or opens the main screen. The fields mPhone, mPwd, dlg and mWxProtocalStatus carry
 * state from a request to its reply.
 */
package com.fenmefen.yhtp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MD5Util;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.NetUtils;
import com.fenmefen.common.utils.PatientStatus;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.bean.WxUserInfo;
import com.fenmefen.yhtp.model.LoginModel;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 登录：手机号登录、注册入口、重置密码、微信登录
 */
public class LoginActivity extends ABaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	// 从注册页面返回回来
	private static final int REGISTCODE = 1100;
	// 手机注册的协议页状态
	private static final int PROTOCAL_PHONE_REGISTER = 1000;
	// 微信授权码登录的新用户
	private static final int PROTOCAL_WX_CODE = 1001;
	// 微信refreshToken登录的新用户
	private static final int PROTOCAL_WX_REFRESH = 1005;
	// 手机号登录的新用户
	private static final int PROTOCAL_PHONE_LOGIN = 2004;

	/**
	 * Sent as the appid parameter of both WeChat token requests: the code exchange and the
	 * refresh.
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private EditText etPhone;
	private EditText etPwd;
	/**
	 * The loading dialog now showing, or null; showLoadingDialog replaces any previous one and
	 * dismissDialog clears it.
	 */
	private Dialog dlg;
	/**
	 * Phone and raw password of the last phone-login or reset request, kept for the reply:
	 * httpHandler saves them on success and resetPwdHandler writes them back into the form. Both
	 * flows share these fields, so a reset request overwrites what a phone login stored.
	 */
	private String mPhone = null;
	private String mPwd = null;
	/**
	 * 微信登录的新用户交给协议页时用的状态：1001 授权码，1005 refreshToken
	 */
	private int mWxProtocalStatus = PROTOCAL_WX_CODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		etPhone = (EditText) findViewById(R.id.phone);
		etPwd = (EditText) findViewById(R.id.pwd);
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		TextView btnRegister = (TextView) findViewById(R.id.btn_register);
		TextView btnForget = (TextView) findViewById(R.id.btn_forget);
		Button btnWxLogin = (Button) findViewById(R.id.btn_wx_login);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnForget.setOnClickListener(this);
		btnWxLogin.setOnClickListener(this);

		// 上次登录的手机号
		String phone = MyPreference.getInstance(this).getPhone();
		// Prefills the phone that loginSucceeded saves; on a first run the preference is empty and
		// the field stays blank.
		if (!TextUtils.isEmpty(phone)) {
			etPhone.setText(phone);
		}

		// 微信授权回来(WXEntryActivity)，用code继续登录
		if (getIntent() != null && getIntent().hasExtra("code")) {
			String code = getIntent().getStringExtra("code");
			if (!TextUtils.isEmpty(code)) {
				// An empty code skips the exchange; LoginTest shows a cancelled or denied
				// authorization coming back without the extra at all, leaving a plain login
				// screen.
				getAccessTokenForWX(code);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			loginByPhone();
			break;
		case R.id.btn_register:
			Intent intent = new Intent();
			// Registration first shows the protocol page with status 1000 and is started for a
			// result, so onActivityResult can fill in the phone and password that the registration
			// flow hands back under REGISTCODE.
			intent.putExtra("protocalstatus", PROTOCAL_PHONE_REGISTER);
			intent.setClass(this, ProtocolActivity.class);
			startActivityForResult(intent, REGISTCODE);
			break;
		case R.id.btn_forget:
			showResetPwdDialog();
			break;
		case R.id.btn_wx_login:
			loginByWx();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查手机号，不合格时提示并返回false
	 */
	static boolean checkPhone(Context context, String phone) {
		// Rejects an empty number first, then anything that is not exactly 11 digits starting with
		// 1, since matches must cover the whole string: "13800000001" passes, while "1380000000"
		// (10 digits) and "23800000001" fail. The toast is already shown, so the caller only has
		// to stop on false.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, context.getString(R.string.acount_input_hint), YHTApp.TOST_TIME).show();
			return false;
		}
		if (!phone.matches("1\\d{10}")) {
			Toast.makeText(context, context.getString(R.string.input_right_acount_hint), YHTApp.TOST_TIME).show();
			return false;
		}
		return true;
	}

	private boolean isNetError() {
		// Treats the "NO" answer from NetUtils as offline and toasts once, so callers just return
		// on true.
		if (NetUtils.getNetConnect(this).equals("NO")) {
			Toast.makeText(this, getString(R.string.net_error), YHTApp.TOST_TIME).show();
			return true;
		}
		return false;
	}

	// 手机号登录
	private void loginByPhone() {
		if (isNetError()) {
			return;
		}
		// Only the phone is trimmed; the password is taken as typed, so leading or trailing spaces
		// are part of it.
		String phone = etPhone.getText().toString().trim();
		String pwd = etPwd.getText().toString();
		if (!checkPhone(this, phone)) {
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, getString(R.string.password_input_hint), YHTApp.TOST_TIME).show();
			return;
		}
		mPhone = phone;
		mPwd = pwd;
		Map<String, String> data = new HashMap<String, String>();
		data.put("patient.patientTeleno", mPhone);
		// Only the MD5 hash goes into the request; the raw password stays in mPwd for
		// loginSucceeded to save.
		data.put("patient.patientPassword", MD5Util.MD5(mPwd));
		showLoadingDialog(R.string.login_ing);
		// The reply arrives on httpHandler, which dismisses the loading dialog shown just above.
		LoginModel.getLoginModel(this).doLogin(httpHandler, data);
	}

	/**
	 * Handles the phone-login reply. A non-200 code, an empty body, a responseCode other than
	 * HTTP_OK or an unparsable patient each end in a toast. Only a parsed Patient reaches
	 * loginSucceeded, together with the phone and password kept in mPhone and mPwd.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "login";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Dismissed first so that every exit below leaves no loading dialog behind.
			dismissDialog();
			if (responseBody == null || statusCode != 200) {
				Log.e(TAG, "login server not reply and response code =" + statusCode);
				Toast.makeText(LoginActivity.this, getString(R.string.login_error), YHTApp.TOST_TIME).show();
				return;
			}
			String response = new String(responseBody);
			Log.i(TAG, "login request get response = " + response);
			if (response.isEmpty()) {
				Toast.makeText(LoginActivity.this, getString(R.string.login_error), YHTApp.TOST_TIME).show();
				return;
			}
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			// A null map also goes to showError, which then falls back to the generic login error.
			if (responMap == null || !HttpStatusEnum.HTTP_OK.getValue().equals(responMap.get("responseCode"))) {
				showError(responMap);
				return;
			}
			PaserJson pJson = new PaserJson();
			Patient patient = pJson.getPatient(responMap.get("returnObject"));
			if (patient == null) {
				Toast.makeText(LoginActivity.this, getString(R.string.login_error), YHTApp.TOST_TIME).show();
				return;
			}
			// Status 2004 tells the protocol page that this new user came from phone login.
			loginSucceeded(patient, mPhone, mPwd, PROTOCAL_PHONE_LOGIN);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			dismissDialog();
			Log.i(TAG, "login server not reply and response code =" + statusCode);
			Toast.makeText(LoginActivity.this, getString(R.string.login_error), YHTApp.TOST_TIME).show();
		}
	};

	/**
	 * 服务器返回错误码时的提示，没有对应提示语时用登录失败
	 */
	private void showError(Map<String, String> responMap) {
		// The message is the text HttpStatusEnum gives for the responseCode. A missing map, a
		// missing code or a code with no text all fall back to login_error, so a toast is shown in
		// every case.
		String msg = "";
		if (responMap != null && responMap.get("responseCode") != null) {
			msg = HttpStatusEnum.getErrorStr(this, responMap.get("responseCode"));
		}
		if (TextUtils.isEmpty(msg)) {
			msg = getString(R.string.login_error);
		}
		Toast.makeText(this, msg, YHTApp.TOST_TIME).show();
	}

	// 重置密码：手机号、短信验证码、新密码
	private void showResetPwdDialog() {
		// The form is built in code in a fixed order: phone field, then a row holding the code
		// field and the get-code button, then the password field. LoginTest finds the fields by
		// these child positions, so reordering them breaks it.
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.VERTICAL);
		final EditText etResetPhone = new EditText(this);
		etResetPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		etResetPhone.setHint(R.string.acount_input_hint);
		etResetPhone.setText(etPhone.getText().toString().trim());
		lay.addView(etResetPhone);
		LinearLayout codeLay = new LinearLayout(this);
		codeLay.setOrientation(LinearLayout.HORIZONTAL);
		final EditText etResetCode = new EditText(this);
		etResetCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		etResetCode.setHint(R.string.register_code_hint);
		// Width 0 with weight 1 lets the code field take all of the row width that the button
		// leaves.
		codeLay.addView(etResetCode, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button btnResetCode = new Button(this);
		btnResetCode.setText(R.string.register_get_code);
		codeLay.addView(btnResetCode);
		lay.addView(codeLay);
		final EditText etResetPwd = new EditText(this);
		etResetPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etResetPwd.setHint(R.string.register_psd_hint);
		lay.addView(etResetPwd);

		btnResetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etResetPhone.getText().toString().trim();
				// Requesting a code needs only a valid phone; the reply goes to resetCodeHandler
				// and no loading dialog is shown.
				if (isNetError() || !checkPhone(LoginActivity.this, phone)) {
					return;
				}
				Map<String, String> data = new HashMap<String, String>();
				data.put("patient.patientTeleno", phone);
				LoginModel.getLoginModel(LoginActivity.this).registerCode(resetCodeHandler, data);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.find_pwd_title);
		builder.setView(lay);
		// A null listener would still dismiss on every click, so the positive button is rewired
		// after show().
		builder.setPositiveButton(R.string.queding, null);
		builder.setNegativeButton(R.string.cancel, null);
		final AlertDialog resetDialog = builder.create();
		// show() must come first, because getButton returns the button only once the dialog has
		// been shown. The listener set on it next replaces the default one that dismisses on every
		// click.
		resetDialog.show();
		// 输入不全时不关闭对话框
		resetDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resetPwd(etResetPhone.getText().toString().trim(), etResetCode.getText().toString().trim(),
						etResetPwd.getText().toString())) {
					// The dialog closes as soon as the request is sent, before the reply;
					// resetPwdHandler reports the outcome as a toast.
					resetDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 发出重置密码请求，输入不合格时提示并返回false
	 */
	private boolean resetPwd(String phone, String code, String pwd) {
		// Checks run in order: network, phone, code, empty password, then length. The first
		// failure toasts and returns false. Length must be 6 to 16 inclusive: "12345" fails and
		// "654321" passes.
		if (isNetError() || !checkPhone(this, phone)) {
			return false;
		}
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, getString(R.string.register_code_hint), YHTApp.TOST_TIME).show();
			return false;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, getString(R.string.register_psd_hint), YHTApp.TOST_TIME).show();
			return false;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			Toast.makeText(this, getString(R.string.register_psd_length_hint), YHTApp.TOST_TIME).show();
			return false;
		}
		// Kept so resetPwdHandler can put the new credentials into the login form; this overwrites
		// any values left by an earlier phone login.
		mPhone = phone;
		mPwd = pwd;
		Map<String, String> data = new HashMap<String, String>();
		data.put("patient.patientTeleno", phone);
		data.put("code", code);
		data.put("patient.patientPassword", MD5Util.MD5(pwd));
		showLoadingDialog(R.string.login_ing_en);
		// Returns true once the request is sent, not once it succeeds.
		LoginModel.getLoginModel(this).resetPwd(resetPwdHandler, data);
		return true;
	}

	/**
	 * Shows a confirmation only on HTTP_OK. Otherwise it shows the server's text for its
	 * responseCode when HttpStatusEnum has one, else register_code_error. No loading dialog is
	 * shown for this request, so none is dismissed.
	 */
	AsyncHttpResponseHandler resetCodeHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "resetPwdCode";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Map<String, String> responMap = null;
			// A non-200 status or a null body leaves responMap null, which falls through to the
			// generic error below.
			if (responseBody != null && statusCode == 200) {
				String response = new String(responseBody);
				Log.i(TAG, "request get response = " + response);
				responMap = JSONUtils.parseKeyAndValueToMap(response);
			}
			if (responMap != null && HttpStatusEnum.HTTP_OK.getValue().equals(responMap.get("responseCode"))) {
				IosToast.getInstance().showToast(LoginActivity.this, "验证码已发送");
			} else if (responMap != null && responMap.get("responseCode") != null
					&& !TextUtils.isEmpty(HttpStatusEnum.getErrorStr(LoginActivity.this, responMap.get("responseCode")))) {
				Toast.makeText(LoginActivity.this,
						HttpStatusEnum.getErrorStr(LoginActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
			} else {
				Toast.makeText(LoginActivity.this, getString(R.string.register_code_error), YHTApp.TOST_TIME).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.i(TAG, "server not reply and response code =" + statusCode);
			Toast.makeText(LoginActivity.this, getString(R.string.register_code_error), YHTApp.TOST_TIME).show();
		}
	};

	AsyncHttpResponseHandler resetPwdHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "resetPwd";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			dismissDialog();
			if (responseBody == null || statusCode != 200) {
				Log.e(TAG, "server not reply and response code =" + statusCode);
				Toast.makeText(LoginActivity.this, getString(R.string.reset_pwd_err), YHTApp.TOST_TIME).show();
				return;
			}
			String response = new String(responseBody);
			Log.i(TAG, "request get response = " + response);
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			if (responMap != null && HttpStatusEnum.HTTP_OK.getValue().equals(responMap.get("responseCode"))) {
				// 旧密码已失效，填入新密码
				MyPreference.getInstance(LoginActivity.this).setPwd("");
				// mPhone and mPwd still hold what resetPwd sent, so the user can log in with one
				// tap on the login button.
				etPhone.setText(mPhone);
				etPwd.setText(mPwd);
				Toast.makeText(LoginActivity.this, getString(R.string.reset_pwd_ok), YHTApp.TOST_TIME).show();
			} else if (responMap != null && responMap.get("responseCode") != null
					&& !TextUtils.isEmpty(HttpStatusEnum.getErrorStr(LoginActivity.this, responMap.get("responseCode")))) {
				Toast.makeText(LoginActivity.this,
						HttpStatusEnum.getErrorStr(LoginActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
			} else {
				Toast.makeText(LoginActivity.this, getString(R.string.reset_pwd_err), YHTApp.TOST_TIME).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			dismissDialog();
			Log.i(TAG, "server not reply and response code =" + statusCode);
			Toast.makeText(LoginActivity.this, getString(R.string.reset_pwd_err), YHTApp.TOST_TIME).show();
		}
	};

	// 微信登录：有refreshToken时直接刷新，否则请微信授权
	private void loginByWx() {
		// An offline device stops here, before either branch.
		if (isNetError()) {
			return;
		}
		String refreshToken = MyPreference.getInstance(this).getWxRefreshToken();
		// With a saved refresh token the WeChat authorization screen is skipped, and status 1005
		// marks this route for the protocol page in case the user is new. A rejected refresh
		// clears the token in wxTokenHandler, so the next tap falls back to sendWxAuth.
		if (!TextUtils.isEmpty(refreshToken)) {
			mWxProtocalStatus = PROTOCAL_WX_REFRESH;
			Map<String, String> data = new HashMap<String, String>();
			data.put("appid", WX_APP_ID);
			data.put("grant_type", "refresh_token");
			data.put("refresh_token", refreshToken);
			showLoadingDialog(R.string.login_ing);
			LoginModel.getLoginModel(this).getRefreshTokenForWX(MyConfig.getUrlByName("getRefreshTokenForWX"),
					wxTokenHandler, data);
		} else {
			// No loading dialog is shown here. The result comes back later as a new LoginActivity
			// intent with a code extra, which onCreate handles.
			sendWxAuth();
		}
	}

	private void sendWxAuth() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_login";
		// The install check runs before sending, so a device without WeChat gets its own message
		// instead of auth_error.
		if (!YHTApp.WXApi.isWXAppInstalled()) {
			IosToast.getInstance().showToast(this, "请先安装微信客户端");
			return;
		}
		if (!YHTApp.WXApi.sendReq(req)) {
			IosToast.getInstance().showToast(this, getString(R.string.auth_error));
		}
	}

	private void getAccessTokenForWX(String code) {
		// Status 1001 marks the code route; it is set here because an earlier refresh attempt may
		// have left 1005.
		mWxProtocalStatus = PROTOCAL_WX_CODE;
		Map<String, String> data = new HashMap<String, String>();
		// the app secret stays with the server, which trades the code for the token
		data.put("appid", WX_APP_ID);
		data.put("code", code);
		data.put("grant_type", "authorization_code");
		showLoadingDialog(R.string.login_ing);
		// The same wxTokenHandler serves both this exchange and the refresh in loginByWx.
		LoginModel.getLoginModel(this).getAccessTokenForWX(MyConfig.getUrlByName("getAccessTokenForWX"),
				wxTokenHandler, data);
	}

	/**
	 * 微信accessToken(授权码换取或refreshToken刷新)的返回，成功后取用户信息
	 */
	AsyncHttpResponseHandler wxTokenHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "wxAccessToken";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The loading dialog stays up through the whole chain; only wxLoginFailed or
			// wxLoginHandler dismisses it.
			if (responseBody == null || statusCode != 200) {
				wxLoginFailed();
				return;
			}
			String response = new String(responseBody);
			Log.i(TAG, "request get response = " + response);
			Map<String, String> tokenMap = JSONUtils.parseKeyAndValueToMap(response);
			if (tokenMap == null || TextUtils.isEmpty(tokenMap.get("access_token"))
					|| TextUtils.isEmpty(tokenMap.get("openid"))) {
				// refreshToken失效则清除，下次重新授权
				MyPreference.getInstance(LoginActivity.this).setWxRefreshToken("");
				wxLoginFailed();
				return;
			}
			// A new refresh token replaces the stored one; a reply without one keeps the old
			// value.
			if (!TextUtils.isEmpty(tokenMap.get("refresh_token"))) {
				MyPreference.getInstance(LoginActivity.this).setWxRefreshToken(tokenMap.get("refresh_token"));
			}
			Map<String, String> data = new HashMap<String, String>();
			data.put("access_token", tokenMap.get("access_token"));
			data.put("openid", tokenMap.get("openid"));
			// The token and openid go to the user-info request, whose reply reaches
			// wxUserInfoHandler.
			LoginModel.getLoginModel(LoginActivity.this).getUserInfoForWX(MyConfig.getUrlByName("getUserInfoForWX"),
					wxUserInfoHandler, data);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.i(TAG, "server not reply and response code =" + statusCode);
			wxLoginFailed();
		}
	};

	/**
	 * 微信用户信息的返回，成功后用openid登录
	 */
	AsyncHttpResponseHandler wxUserInfoHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "wxUserInfo";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (responseBody == null || statusCode != 200) {
				wxLoginFailed();
				return;
			}
			String response = new String(responseBody);
			Log.i(TAG, "request get response = " + response);
			WxUserInfo wxUserInfo = new PaserJson().paserWxUserInfo(response);
			// The openid is required for the server login. The nickname is optional and is sent as
			// the patient name only when present.
			if (wxUserInfo == null || TextUtils.isEmpty(wxUserInfo.getOpenid())) {
				wxLoginFailed();
				return;
			}
			Map<String, String> data = new HashMap<String, String>();
			data.put("patient.patientWechatId", wxUserInfo.getOpenid());
			if (!TextUtils.isEmpty(wxUserInfo.getNickname())) {
				data.put("patient.patientName", wxUserInfo.getNickname());
			}
			// This is the last step of the chain; the server login by WeChat id answers on
			// wxLoginHandler.
			LoginModel.getLoginModel(LoginActivity.this).wxLogin(wxLoginHandler, data);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.i(TAG, "server not reply and response code =" + statusCode);
			wxLoginFailed();
		}
	};

	AsyncHttpResponseHandler wxLoginHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "wxLogin";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Makes the same checks as httpHandler, but failures here use plain toasts rather than
			// wxLoginFailed.
			dismissDialog();
			if (responseBody == null || statusCode != 200) {
				Toast.makeText(LoginActivity.this, getString(R.string.login_error), YHTApp.TOST_TIME).show();
				return;
			}
			String response = new String(responseBody);
			Log.i(TAG, "request get response = " + response);
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			if (responMap == null || !HttpStatusEnum.HTTP_OK.getValue().equals(responMap.get("responseCode"))) {
				showError(responMap);
				return;
			}
			Patient patient = new PaserJson().getPatient(responMap.get("returnObject"));
			if (patient == null) {
				Toast.makeText(LoginActivity.this, getString(R.string.login_error), YHTApp.TOST_TIME).show();
				return;
			}
			// The WeChat id stored is the one the server returns in the patient, not the openid
			// that was sent.
			MyPreference.getInstance(LoginActivity.this).setWXOpenId(patient.getPatientWechatId());
			// A WeChat login saves the patient's phone and an empty password. mWxProtocalStatus
			// tells whether the code route (1001) or the refresh route (1005) got here.
			loginSucceeded(patient, patient.getPatientTeleno(), "", mWxProtocalStatus);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			dismissDialog();
			Log.i(TAG, "server not reply and response code =" + statusCode);
			Toast.makeText(LoginActivity.this, getString(R.string.login_error), YHTApp.TOST_TIME).show();
		}
	};

	/**
	 * 登录成功：保存登录信息和病人信息，新用户先同意协议(protocalStatus)，禁用的账号只提示，其余进入主界面
	 */
	private void loginSucceeded(Patient patient, String phone, String pwd, int protocalStatus) {
		// All five preference writes happen before the status check. A forbidden account therefore
		// still leaves its phone, password and patient saved, with only the login flag turned back
		// off.
		MyPreference myPreference = MyPreference.getInstance(this);
		//标记登录成功
		myPreference.setLoginSuccess(true);
		//保存手机号
		myPreference.setPhone(phone);
		//保存密码
		myPreference.setPwd(pwd);
		//保存病人信息
		myPreference.setPatient(patient);
		//保存病人Id
		myPreference.setPatientId(patient.getPatientId());

		int patientStatus = patient.getPatientStatus();
		// A new patient gets the protocol page with the route's status (for example 2004 after
		// phone login), and this screen finishes. A forbidden one stays here with a notice. Any
		// other status opens the main screen.
		if (patientStatus == PatientStatus.NEW) { //首次登录
			showProtocal(protocalStatus);
			finish();
		} else if (patientStatus == PatientStatus.FORBIDDEN) {
			myPreference.setLoginSuccess(false);
			IosToast.getInstance().showToast(this, "该账号已被禁用");
		} else {
			gotoMainActivity();
		}
	}

	private void wxLoginFailed() {
		// Shared end of every WeChat chain failure; it dismisses the dialog shown by loginByWx or
		// getAccessTokenForWX. After sendWxAuth no dialog exists, so dismissDialog does nothing.
		dismissDialog();
		IosToast.getInstance().showToast(this, getString(R.string.auth_error));
	}

	private void showProtocal(int protocalStatus) {
		// Does not finish this activity: loginSucceeded finishes it itself, while the register
		// button expects a result back.
		Intent intent = new Intent();
		intent.putExtra("protocalstatus", protocalStatus);
		intent.setClass(this, ProtocolActivity.class);
		startActivity(intent);
	}

	private void gotoMainActivity() {
		Intent intent = new Intent().setClass(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the login screen, so pressing back from the main screen does not
		// return here.
		finish();
	}

	void showLoadingDialog(int message) {
		DialogHelper dh = new DialogHelper(this);
		// Any dialog still showing is dismissed first, so a second request never leaves one on
		// screen that the field no longer points to.
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(message);
		// Touches outside do not close it; the reply handlers dismiss it.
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
		// 注册成功回来，填入手机号和密码
		if (requestCode == REGISTCODE && resultCode == REGISTCODE && data != null) {
			// REGISTCODE is both the request code and the result code the registration flow must
			// set. The "phone" and "pwd" extras are applied one at a time, and a missing one
			// leaves that field as it was.
			String phone = data.getStringExtra("phone");
			String pwd = data.getStringExtra("pwd");
			if (phone != null) {
				etPhone.setText(phone);
			}
			if (pwd != null) {
				etPwd.setText(pwd);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super so the dialog window does not outlive the activity.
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
		// Paired with the call in onPause so the analytics agent can record each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
