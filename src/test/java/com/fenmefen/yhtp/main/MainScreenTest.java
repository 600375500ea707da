/*
 * Robolectric tests of the main screen against the server from AppTestBase. They cover tab paging,
 * pressing back twice to exit, the one-time guide overlay, the update dialog and its absence for a
 * screen already closed, version comparison, and the push service storing and broadcasting a
 * doctor's message. Replies arrive asynchronously, so checks on them poll with waitFor.
 */
package com.fenmefen.yhtp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.VersionCheckUtil;
import com.fenmefen.yhtp.AppTestBase;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.service.PushServicePatient;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.my.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The main screen: tabs, the first-use guide overlay, the update check and the push of new messages. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Signs in and stores a current version before the activity starts, so the update check has a
	 * known baseline to compare with what the server reports.
	 */
	private MainActivity openMain() {
		signInAsPatient1();
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setVersion("yhtp_V1.0.20261201");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void tabsSwitchPagesAndBackTwiceCloses() {
		MainActivity main = openMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPaper);
		main.findViewById(R.id.button_four).performClick();
		// Tab buttons map to pager pages by position: the fourth button shows page 3 and the third
		// shows page 2, while all four fragments stay attached.
		assertEquals(3, pager.getCurrentItem());
		main.findViewById(R.id.button_three).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(4, main.getSupportFragmentManager().getFragments().size());

		// Moving the clock 10 seconds makes the first back press a fresh one that only shows the
		// press-again toast. The second press, at the same clock time, finishes the activity.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.string_again_out), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void guideOverlayIsWalkedThroughOnce() {
		signInAsPatient1();
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setIsFirstMain(true);
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setVersion("yhtp_V1.0.20261201");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the first-use flag set, the overlay starts visible. The first button moves the
		// pager to page 1; the second hides the overlay and clears the flag, so a later activity
		// starts without it.
		View overlay = main.findViewById(R.id.rel_first);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		main.findViewById(R.id.btn_go_first).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPaper)).getCurrentItem());
		main.findViewById(R.id.btn_go_two).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(MyPreference.getInstance(main).getIsFirstMain());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.rel_first).getVisibility());
	}

	@Test
	public void guideStillWorksAfterTheScreenIsRecreated() {
		signInAsPatient1();
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setIsFirstMain(true);
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setVersion("yhtp_V1.0.20261201");
		// Recreating after setup checks that the guide buttons are still wired to the new
		// activity's pager.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		main.findViewById(R.id.btn_go_first).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPaper)).getCurrentItem());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndForcedOneCloses() {
		// The server offers 1.1, newer than the 1.0 that openMain stores, with "1" as the third
		// argument. After one simulated second the dialog appears, and its yes button opens the
		// apk URL with ACTION_VIEW and finishes the main screen.
		server.setLatestVersion("yhtp_V1.1.20261210", "http://127.0.0.1/app.apk", "1");
		MainActivity main = openMain();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_yes) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.button_yes).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/app.apk", view.getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void anUpdateScreenClosedBeforeTheReplyShowsNoDialog() throws Exception {
		server.setLatestVersion("yhtp_V1.1.20261210", "http://127.0.0.1/app.apk", "0");
		// closed in the same turn of the main looper that sent the request, so before any reply
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).create().get();
		update.findViewById(R.id.left_btn).performClick();
		// The private version field is read by reflection. The test waits until it is set, taking
		// that as a sign the reply has been handled, and then expects no dialog from the closed
		// screen.
		Field version = UpdateActivity.class.getDeclaredField("version");
		version.setAccessible(true);
		waitFor(() -> {
			try {
				return version.get(update) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateFromMyTellsTheLatestVersion() {
		// The fourth tab's setting_lay7 row starts UpdateActivity. This test makes no
		// setLatestVersion call and expects a toast saying the current version is the latest.
		MainActivity main = openMain();
		main.findViewById(R.id.button_four).performClick();
		main.findViewById(R.id.setting_lay7).performClick();
		Intent update = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		Robolectric.buildActivity(UpdateActivity.class, update).setup();
		waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void versionComparison() {
		// checkVersion(current, latest) is true only when latest is newer. With equal numbers the
		// date decides, so 20261201 to 20261202 counts as newer. An older number loses even with a
		// later date, as 0.9 dated 20270301 does. A current version with no date counts as older
		// than a dated one of the same number.
		assertTrue(VersionCheckUtil.checkVersion("yhtp_V1.0.20261201", "yhtp_V1.1.20261201"));
		assertTrue(VersionCheckUtil.checkVersion("yhtp_V1.0.20261201", "yhtp_V1.0.20261202"));
		assertFalse(VersionCheckUtil.checkVersion("yhtp_V1.0.20261201", "yhtp_V1.0.20261201"));
		assertFalse(VersionCheckUtil.checkVersion("yhtp_V1.1.20261201", "yhtp_V1.0.20261130"));
		assertFalse(VersionCheckUtil.checkVersion("yhtp_V1.0.20261201", "yhtp_V0.9.20270301"));
		assertTrue(VersionCheckUtil.checkVersion("yhtp_V1.0", "yhtp_V1.0.20261201"));
		// a date followed by a time: only its first eight digits count
		assertTrue(VersionCheckUtil.checkVersion("yhtp_V1.0.20261201", "yhtp_V1.0.202612101530"));
	}

	@Test
	public void pushStoresADoctorsMessageAndBroadcastsIt() {
		// MainActivity is expected to start PushServicePatient. The test builds that service from
		// the very intent it saw and runs one command. It then waits for the message to land in
		// the database marked unread and for at least one patient_new_message broadcast. The
		// one-element array lets the anonymous receiver count broadcasts.
		MainActivity main = openMain();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushServicePatient.class.getName(), started.getComponent().getClassName());
		final int[] broadcasts = new int[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts[0]++;
			}
		}, new IntentFilter("patient_new_message"));
		int messageId = server.addDoctorMessage(1, "101", 1, "请按时服药", "");
		Robolectric.buildService(PushServicePatient.class, started).create().startCommand(0, 1);
		DataBaseManager db = DataBaseManager.getInstance(main);
		waitFor(() -> db.getInquiryMessageById(messageId).size() == 1);
		assertTrue(db.getInquiryMessageById(messageId).get(0).getIsUnread());
		waitFor(() -> broadcasts[0] >= 1);
	}
}
