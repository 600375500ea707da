/*
 * Checks the app's start-up in three parts: what the application sets up, the first-run guide in
 * LoadingActivity, and the auto-login LoadingActivity runs on later starts. stored writes the
 * MyPreference values of an earlier login; LoadingActivity is then opened and the screen it starts
 * shows which stored credential it used. Server data is changed by reflection where a test needs
 * an account in another state.
 */
package com.fenmefen.yhtp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenmefen.yhtp.CrashHandler;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.ui.LoadingActivity;
import com.fenmefen.yhtp.ui.LoginActivity;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.ProtocolActivity;
import com.fenmefen.yhtp.ui.RegisterMoreInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** The app's start, the first-run guide and the auto-login at later starts. */
public class StartTest extends SignInTestBase {

	@Test
	public void appStartSetsUpTheApp() {
		// These checks rely only on the application having been created, so no activity is opened.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(20, YHTApp.getTextSize());
		assertNotNull(YHTApp.WXApi);
		DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
		// getPro's list is filled in the background after start-up, so it is awaited rather than
		// read once.
		waitFor(() -> db.getPro().size() > 0);
	}

	@Test
	public void firstRunGuideEndsAtLogin() {
		LoadingActivity loading = open(LoadingActivity.class, null);
		ViewPager pager = (ViewPager) loading.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		View start = loading.findViewById(R.id.open);
		assertEquals(View.GONE, start.getVisibility());
		// Index 2 is the last of the three guide pages. The start button appears only after a
		// delay, covered by idling the main looper for 500 ms.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertFalse(pref.getIsFirst());
		// Finishing the guide stores the app's current version; the same value that stored writes
		// for a later start.
		assertEquals("yhtp_V1.0.20261201", pref.getVersion());
		assertStarted(loading, LoginActivity.class);
	}

	@Test
	public void storedPhoneLogsInAgain() {
		stored("13800000001", "", "", "");
		assertStarted(open(LoadingActivity.class, null), MainActivity.class);
		assertEquals("1", pref.getPatientId());
		assertEquals("张三", pref.getPatient().getPatientName());
	}

	@Test
	public void aForbiddenAccountGoesBackToLogin() {
		// Reaches the server's store and its patients map to set patient 1's status field to 5;
		// with that status the auto-login must fail.
		Map<String, Object> patients = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "patients");
		ReflectionHelpers.setField(patients.get("1"), "status", 5);
		stored("13800000001", "", "", "");
		assertStarted(open(LoadingActivity.class, null), LoginActivity.class);
	}

	@Test
	public void autoLoginTriesPhoneThenWeChatThenQQThenWeibo() {
		// phone before WeChat: patient 2 is new, so the agreement opens
		stored("13800000002", "wx_openid_0001", "", "");
		// When a phone is stored, the phone login is tried before the WeChat id is.
		assertStarted(open(LoadingActivity.class, null), ProtocolActivity.class);
		// WeChat before QQ: an unknown QQ id would be a new patient
		stored("", "wx_openid_0001", "qq_new", "");
		// A phone-less start with both a WeChat and a QQ id must end on the main screen. Patient
		// 1's WeChat id wins, because the unknown QQ id would have led to the profile screen.
		assertStarted(open(LoadingActivity.class, null), MainActivity.class);
		assertEquals("wx_openid_0001", pref.getWXOpenId());
		stored("", "", "qq_openid_0001", "weibo_new");
		// A known QQ id is tried before an unknown Weibo id, so patient 1 signs in.
		assertStarted(open(LoadingActivity.class, null), MainActivity.class);
		assertEquals("1", pref.getPatientId());
		stored("", "", "", "weibo_new");
		// A Weibo id the server does not know leads to the profile screen as a new user.
		assertTrue(assertStarted(open(LoadingActivity.class, null), RegisterMoreInfoActivity.class).hasExtra("isNew"));
		stored("", "", "", "");
		// With no stored credential at all, the start falls back to the login screen.
		assertStarted(open(LoadingActivity.class, null), LoginActivity.class);
	}

	/** A later start: the guide seen, a login stored with these phone (password 123456) and ids. */
	private void stored(String phone, String wx, String qq, String weibo) {
		pref.setIsFirst(false);
		pref.setVersion("yhtp_V1.0.20261201");
		pref.setLoginSuccess(true);
		pref.setPhone(phone);
		// A password is stored only with a phone; all the tests' phones use 123456.
		pref.setPwd(phone.isEmpty() ? "" : "123456");
		pref.setWXOpenId(wx);
		pref.setQQOpenId(qq);
		pref.setWBUid(weibo);
		// A patient id of 0 is stored so that reading 1 afterwards proves the auto-login replaced
		// it.
		pref.setPatientId("0");
	}
}
