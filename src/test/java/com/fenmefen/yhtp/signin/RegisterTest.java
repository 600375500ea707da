/*
 * Covers the sign-up path through four screens: the agreement (ProtocolActivity), phone
 * registration (RegisterActivity), the profile (RegisterMoreInfoActivity) and the date picker
 * (SelectDateActivity). Each screen is opened from the intent the previous one started. Results
 * travel back by hand through handBack, innermost screen first. Server-side effects are read back
 * from the server's patients, SMS codes and passwords. agreementAnswersEachStatus checks how the
 * agreement's agree and disagree buttons act for each protocalstatus value, including which stored
 * third-party ids a disagree clears.
 */
package com.fenmefen.yhtp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.LoginActivity;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.ProtocolActivity;
import com.fenmefen.yhtp.ui.RegisterActivity;
import com.fenmefen.yhtp.ui.RegisterMoreInfoActivity;
import com.fenmefen.yhtp.ui.SelectDateActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The user agreement, phone registration with its SMS code, the date picker and a new user's profile. */
public class RegisterTest extends SignInTestBase {

	@Test
	public void phoneRegistrationFillsTheLogin() {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.btn_register).performClick();
		Intent toAgreement = shadowOf(login).getNextStartedActivityForResult().intent;
		// The agreement is opened for phone registration with status 1000, the status that later
		// leads on to RegisterActivity.
		assertEquals(1000, toAgreement.getIntExtra("protocalstatus", 0));
		ProtocolActivity agreement = open(ProtocolActivity.class, toAgreement);
		agreement.findViewById(R.id.agree).performClick();
		Intent toRegister = shadowOf(agreement).getNextStartedActivityForResult().intent;
		RegisterActivity register = open(RegisterActivity.class, toRegister);
		type(register, R.id.phone, "13900000009");
		// Asks the server for an SMS code; the code arrives on a background thread and is read
		// back from the server once it exists.
		register.findViewById(R.id.btn_code).performClick();
		waitFor(() -> server.getSmsCode("13900000009") != null);
		type(register, R.id.code, server.getSmsCode("13900000009"));
		type(register, R.id.pwd, "abc123");
		type(register, R.id.repwd, "abc123");
		register.findViewById(R.id.btn_commit).performClick();
		// Submitting the phone, code and password does not register yet; it opens the profile
		// screen for a result.
		Intent toInfo = shadowOf(register).getNextStartedActivityForResult().intent;
		RegisterMoreInfoActivity info = open(RegisterMoreInfoActivity.class, toInfo);
		type(info, R.id.name, "王小明");
		// Choosing female is stored by the server as patientSex "1".
		info.findViewById(R.id.button_female).performClick();
		// DatePicker months count from zero, so 4 here is May; the server therefore holds month
		// 05.
		pickBirthday(info, 1990, 4, 20);
		info.findViewById(R.id.btn_commit).performClick();
		// The profile screen finishes only after the server has stored the patient, so the server
		// checks that follow see the new data.
		waitFor(() -> info.isFinishing());

		Map<String, Object> patient = server.getPatient("13900000009");
		assertEquals("王小明", patient.get("patientName"));
		assertEquals("1", patient.get("patientSex"));
		assertEquals("1990-05-20", patient.get("patientBirthday"));
		assertTrue(server.checkPassword("13900000009", "abc123"));
		// Results go back innermost first: profile to register, register to agreement, agreement
		// to login. The login form then holds the phone and password just registered.
		handBack(info, register, toInfo);
		handBack(register, agreement, toRegister);
		handBack(agreement, login, toAgreement);
		assertEquals("13900000009", ((TextView) login.findViewById(R.id.phone)).getText().toString());
		assertEquals("abc123", ((TextView) login.findViewById(R.id.pwd)).getText().toString());
	}

	@Test
	public void registrationChecksTheSmsCode() {
		RegisterActivity register = open(RegisterActivity.class, null);
		type(register, R.id.phone, "13900000009");
		register.findViewById(R.id.btn_code).performClick();
		waitFor(() -> server.getSmsCode("13900000009") != null);
		String issued = server.getSmsCode("13900000009");
		// Picks a code that surely differs from the one issued, whatever the server issued.
		register("13900000009", issued.equals("000000") ? "111111" : "000000");
		waitFor(() -> "验证码错误".equals(toast()));
		assertNull(server.getPatient("13900000009"));
		// A phone that is already registered is refused even with a valid code.
		register("13800000001", issued);
		waitFor(() -> "该手机号已注册".equals(toast()));
		register("13900000009", issued);
		waitFor(() -> server.getPatient("13900000009") != null);
	}

	/** RegisterMoreInfoActivity as RegisterActivity opens it, sent with a name and a birthday. */
	private void register(String phone, String code) {
		Intent intent = new Intent().putExtra("phone", phone).putExtra("code", code).putExtra("pwd", "abc123");
		RegisterMoreInfoActivity info = open(RegisterMoreInfoActivity.class, intent);
		type(info, R.id.name, "王小明");
		// The birthday is typed straight into its field, skipping the picker that pickBirthday
		// drives.
		type(info, R.id.birthday, "1990-05-20");
		info.findViewById(R.id.btn_commit).performClick();
	}

	@Test
	public void agreementAnswersEachStatus() {
		// For every status here, agreeing leads on. Only status 1000 starts RegisterActivity for a
		// result and stays open; the others start the profile screen as a new user and finish.
		for (int status : new int[] { 1000, 1001, 1002, 1005, 2004 }) {
			ProtocolActivity agreement = agreement(status);
			assertEquals(View.VISIBLE, agreement.findViewById(R.id.btn_lay).getVisibility());
			agreement.findViewById(R.id.agree).performClick();
			if (status == 1000) {
				assertEquals(RegisterActivity.class.getName(),
						shadowOf(agreement).getNextStartedActivityForResult().intent.getComponent().getClassName());
				assertFalse(agreement.isFinishing());
			} else {
				assertTrue(assertStarted(agreement, RegisterMoreInfoActivity.class).getBooleanExtra("isNew", false));
				assertTrue(agreement.isFinishing());
			}
		}
		// Status 1003 shows the agreement only to read: the buttons are hidden and going back
		// starts nothing.
		ProtocolActivity reading = agreement(1003);
		assertEquals(View.GONE, reading.findViewById(R.id.btn_lay).getVisibility());
		reading.findViewById(R.id.left_btn).performClick();
		assertTrue(reading.isFinishing());
		assertNull(shadowOf(reading).getNextStartedActivity());

		ProtocolActivity phone = agreement(1000);
		phone.findViewById(R.id.disagree).performClick();
		assertTrue(phone.isFinishing());
		assertNull(shadowOf(phone).getNextStartedActivity());
		for (int status : new int[] { 1001, 1002, 1005, 2004 }) {
			// The ids are set again on each pass, because the previous disagree may have cleared
			// some of them.
			pref.setWXOpenId("wx_openid_0001");
			pref.setWxRefreshToken("refresh_0001");
			pref.setQQOpenId("qq_openid_0001");
			ProtocolActivity agreement = agreement(status);
			agreement.findViewById(R.id.disagree).performClick();
			assertStarted(agreement, LoginActivity.class);
			assertTrue(agreement.isFinishing());
			// A disagree clears the WeChat id and refresh token for statuses 1001 and 1005, and
			// the QQ id for 1002; status 2004 clears neither.
			boolean weChat = status == 1001 || status == 1005;
			assertEquals(weChat ? "" : "wx_openid_0001", pref.getWXOpenId());
			assertEquals(weChat ? "" : "refresh_0001", pref.getWxRefreshToken());
			assertEquals(status == 1002 ? "" : "qq_openid_0001", pref.getQQOpenId());
		}
	}

	/**
	 * Clearing the application's queue of started activities ensures that any start found later
	 * came from this agreement screen.
	 */
	private static ProtocolActivity agreement(int status) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return open(ProtocolActivity.class, new Intent().putExtra("protocalstatus", status));
	}

	@Test
	public void newUserCompletesTheProfile() {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.phone, "13800000002");
		type(login, R.id.pwd, "123456");
		// Patient 2's account is new, so a correct login leads to the agreement instead of the
		// main screen.
		login.findViewById(R.id.btn_login).performClick();
		Intent toAgreement = assertStarted(login, ProtocolActivity.class);
		ProtocolActivity agreement = open(ProtocolActivity.class, toAgreement);
		agreement.findViewById(R.id.agree).performClick();
		RegisterMoreInfoActivity info = open(RegisterMoreInfoActivity.class, assertStarted(agreement, RegisterMoreInfoActivity.class));
		type(info, R.id.name, "李四");
		// Month 0 is January in DatePicker, so the stored birthday starts January 1.
		pickBirthday(info, 1980, 0, 1);
		info.findViewById(R.id.btn_commit).performClick();
		assertStarted(info, MainActivity.class);
		// Completing the profile moves the patient to status 1 on the server and in the stored
		// patient.
		assertEquals(1, ((Number) server.getPatient("13800000002").get("patientStatus")).intValue());
		assertEquals("李四", server.getPatient("13800000002").get("patientName"));
		assertEquals(1, pref.getPatient().getPatientStatus());
		assertEquals("1980-01-01", pref.getPatient().getPatientBirthday());
	}

	/** Picks the date in SelectDateActivity and hands it back to the profile page. */
	private void pickBirthday(RegisterMoreInfoActivity info, int year, int month, int day) {
		info.findViewById(R.id.birthday).performClick();
		Intent toPicker = shadowOf(info).getNextStartedActivityForResult().intent;
		SelectDateActivity picker = open(SelectDateActivity.class, toPicker);
		((DatePicker) picker.findViewById(R.id.calendar)).updateDate(year, month, day);
		picker.findViewById(R.id.done_btn).performClick();
		// Hands the picker's result to the profile screen with the picker's request intent, so the
		// birthday field is filled as after a real pick.
		handBack(picker, info, toPicker);
		// Clears the picker's start from the queue, so a later assertStarted on the profile screen
		// sees only what the commit starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static void handBack(Activity from, Activity to, Intent request) {
		// Checks that the screen finished before its result is delivered; this catches a screen
		// that set a result but never closed.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
