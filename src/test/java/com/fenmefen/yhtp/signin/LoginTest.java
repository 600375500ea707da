/*
 * Robolectric tests of LoginActivity against the server from SignInTestBase. They cover phone
 * login reaching the main screen and filling preferences, the login request sent by RecordModel,
 * validation and server error toasts, password reset through the dialog, and the WeChat round trip
 * through WXEntryActivity.
 */
package com.fenmefen.yhtp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.utils.MD5Util;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.model.RecordModel;
import com.fenmefen.yhtp.ui.LoginActivity;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Phone login, the server's answers as the screen tells them, password reset and WeChat sign-in. */
public class LoginTest extends SignInTestBase {

	@Test
	public void phoneAndPasswordReachMain() {
		// A registered phone and password start MainActivity and leave the login flag, phone,
		// patient id and patient name in preferences.
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.phone, "13800000001");
		type(login, R.id.pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertStarted(login, MainActivity.class);
		assertTrue(pref.getLoginSuccess());
		assertEquals("13800000001", pref.getPhone());
		assertEquals("1", pref.getPatientId());
		assertEquals("张三", pref.getPatient().getPatientName());
	}

	@Test
	public void theCacheListenerLoginIsPostedWithThePasswordOutOfTheUrl() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("patient.patientTeleno", "13800000001");
		data.put("patient.patientPassword", MD5Util.MD5("123456"));
		HttpResponse[] answer = new HttpResponse[1];
		// The hashed password must travel outside the URL, so the test searches the answer's URL
		// for it, besides checking for a responseCode of "0".
		RecordModel.getRecordModel(RuntimeEnvironment.getApplication()).doLogin(new HttpCache.HttpCacheListener() {
			@Override
			public void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				answer[0] = httpResponse;
			}
		}, data);
		waitFor(() -> answer[0] != null);
		assertEquals("0", JSONUtils.parseKeyAndValueToMap(answer[0].getResponseBody()).get("responseCode"));
		assertFalse(answer[0].getUrl().contains(MD5Util.MD5("123456")));
	}

	@Test
	public void emptyFieldsAndServerCodesAreTold() {
		LoginActivity login = open(LoginActivity.class, null);
		// Checks come in a fixed order: an empty phone is reported first, then an empty password.
		// Only then do server errors show, first a wrong password and then an unregistered phone,
		// and none of them sets the login flag.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.acount_input_hint), toast());
		type(login, R.id.phone, "13800000001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.password_input_hint), toast());
		type(login, R.id.pwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "密码错误".equals(toast()));
		type(login, R.id.phone, "13900000000");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "该手机号未注册".equals(toast()));
		assertFalse(pref.getLoginSuccess());
	}

	@Test
	public void passwordIsResetWithTheSmsCode() {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.phone, "13800000001");
		login.findViewById(R.id.btn_forget).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's fields are found by child position, in the order showResetPwdDialog adds
		// them: phone, then the code row (field, button), then password. The phone is prefilled
		// from the login screen.
		ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		ViewGroup codeRow = (ViewGroup) form.getChildAt(1);
		assertEquals("13800000001", ((TextView) form.getChildAt(0)).getText().toString());
		codeRow.getChildAt(1).performClick();
		// Tapping get-code asks the server for an SMS code, which the test reads back and types
		// in.
		waitFor(() -> server.getSmsCode("13800000001") != null);
		((TextView) codeRow.getChildAt(0)).setText(server.getSmsCode("13800000001"));
		((TextView) form.getChildAt(2)).setText("654321");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server must accept the new password, and the login form must then show it.
		waitFor(() -> server.checkPassword("13800000001", "654321"));
		waitFor(() -> login.getString(R.string.reset_pwd_ok).equals(toast()));
		assertEquals("654321", ((TextView) login.findViewById(R.id.pwd)).getText().toString());
	}

	@Test
	public void weChatSignsInOnlyThroughAHandedResponse() {
		LoginActivity login = open(LoginActivity.class, null);
		// The button hands off to WXEntryActivity. Opened without any response extras, it returns
		// to login with no code and a cancel toast.
		login.findViewById(R.id.btn_wx_login).performClick();
		WXEntryActivity entry = open(WXEntryActivity.class, assertStarted(login, WXEntryActivity.class));
		assertFalse(assertStarted(entry, LoginActivity.class).hasExtra("code"));
		assertEquals("用户取消", toast());

		// An OK response carrying a code finishes the entry screen and passes the code on. A login
		// screen opened with that intent runs the token and user-info chain through to the main
		// screen and stores the openid the server returns.
		entry = open(WXEntryActivity.class, wxResp(BaseResp.ErrCode.ERR_OK).putExtra("wx_resp_code", "0001"));
		Intent back = assertStarted(entry, LoginActivity.class);
		assertTrue(entry.isFinishing());
		assertEquals("0001", back.getStringExtra("code"));
		assertStarted(open(LoginActivity.class, back), MainActivity.class);
		assertEquals("wx_openid_0001", pref.getWXOpenId());
		assertEquals("1", pref.getPatientId());

		// A denied authorization returns no code, just as a cancel does.
		entry = open(WXEntryActivity.class, wxResp(BaseResp.ErrCode.ERR_AUTH_DENIED));
		assertFalse(assertStarted(entry, LoginActivity.class).hasExtra("code"));
		assertEquals("用户拒绝授权", toast());
	}

	/**
	 * Builds the extras WXEntryActivity reads for a response: a type of 1 and the given error
	 * code.
	 */
	private static Intent wxResp(int errCode) {
		return new Intent().putExtra("wx_resp_type", 1).putExtra("wx_resp_errCode", errCode);
	}
}
