/*
 * Checks the profile tab of the main screen and the logout flow. The first test opens tab four and
 * waits for the avatar to appear as a rounded drawable. It then clicks eight rows in order and
 * matches each started intent against a parallel array of screen classes. The second test stores a
 * WeChat open id, opens the main and profile screens, and confirms the logout dialog. It then
 * checks that the push service was stopped, that the login fields in MyPreference were cleared,
 * and that both screens are finishing.
 */
package com.fenmefen.yhtp.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.service.PushServicePatient;
import com.fenmefen.yhtp.ui.LoginActivity;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.my.AboutActivity;
import com.fenmefen.yhtp.ui.my.ContactsActivity;
import com.fenmefen.yhtp.ui.my.ContactsBlankActivity;
import com.fenmefen.yhtp.ui.my.GetCashActivity;
import com.fenmefen.yhtp.ui.my.ModifyDinfoActivity;
import com.fenmefen.yhtp.ui.my.MySimBarActivity;
import com.fenmefen.yhtp.ui.my.UpdateActivity;
import com.fenmefen.yhtp.ui.my.UsageActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My home (tab 3 of the main screen) and logging out from the profile. */
public class MyHomeTest extends MyTestBase {

	@Test
	public void homeShowsTheAvatarAndEachRowOpensItsScreen() {
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.button_four).performClick();
		ImageView header = (ImageView) main.findViewById(R.id.ivHeader);
		// RoundedDrawable is the type the image loader's rounded displayer sets, so its presence
		// shows that a loaded avatar is being displayed.
		waitFor(() -> header.getDrawable() instanceof RoundedDrawable);

		// rows and screens are parallel arrays: the row at index i must start the screen at index
		// i, so setting_lay5 opens GetCashActivity.
		int[] rows = { R.id.setting_lay1, R.id.setting_lay2, R.id.setting_lay3, R.id.setting_lay4, R.id.setting_lay5,
				R.id.setting_lay6, R.id.setting_lay7, R.id.setting_lay8 };
		Class<?>[] screens = { ModifyDinfoActivity.class, MySimBarActivity.class, ContactsActivity.class,
				ContactsBlankActivity.class, GetCashActivity.class, UsageActivity.class, UpdateActivity.class,
				AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// Each click's intent is taken off the queue here, so the next pass reads only the
			// intent that its own row started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logoutStopsThePushServiceClearsTheLoginAndOpensTheLoginScreen() {
		MyPreference pref = MyPreference.getInstance(RuntimeEnvironment.getApplication());
		// Setting an open id first means the later empty-string check proves that logout cleared
		// it.
		pref.setWXOpenId("wx_openid_0001");
		// The main screen is opened first so the test can check that logout finishes it as well as
		// the profile screen.
		MainActivity main = open(MainActivity.class);
		ModifyDinfoActivity profile = open(ModifyDinfoActivity.class);
		profile.findViewById(R.id.btn_loginout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定退出登录?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// A one-element array lets the lambda store the stopped-service intent, because a lambda
		// can only capture effectively final locals.
		Intent[] stopped = new Intent[1];
		waitFor(() -> (stopped[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null);
		assertEquals(PushServicePatient.class.getName(), stopped[0].getComponent().getClassName());
		assertEquals(false, pref.getLoginSuccess());
		assertEquals("", pref.getPwd());
		assertEquals("", pref.getPatientId());
		assertEquals("", pref.getWXOpenId());
		assertEquals("", pref.getQQOpenId());
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertTrue(profile.isFinishing() && main.isFinishing());
	}
}
