/*
 * Shared fixture for the inquiry, pay and bill tests. Before each test, patient 1 is signed in and
 * an app version is stored. Static helpers drive the push service, wait on asynchronous screens,
 * and read text back from views and toasts.
 */
package com.fenmefen.yhtp.quiry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.AppTestBase;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.service.PushServicePatient;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.quiry.InquiryDetailActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Patient 1 signed in, and what the inquiry, pay and bill tests share. */
abstract class QuiryTestBase extends AppTestBase {

	@Before
	public void signIn() {
		signInAsPatient1();
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setVersion("yhtp_V1.0.20261201");
	}

	MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** One poll of the push service: the doctors' new messages into the local database. */
	static void deliver() {
		// Creating the service and sending one start command runs a single poll; its results reach
		// the database later, so callers still wait.
		Robolectric.buildService(PushServicePatient.class).create().startCommand(0, 1);
	}

	/** The seed's bill (message 3 of inquiry 1) delivered and still unread. */
	static DataBaseManager deliverTheBill() {
		DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
		deliver();
		// Returns only once the unread count for the arguments "1", "1" reaches 1, which marks the
		// bill as delivered.
		waitFor(() -> db.getUnreadInquiryMessagesNum("1", "1") == 1);
		return db;
	}

	/** The chat that the intent opens, once the server's first page of its history is in. */
	static InquiryDetailActivity openChat(Intent intent) {
		InquiryDetailActivity chat = Robolectric.buildActivity(InquiryDetailActivity.class, intent).setup().get();
		// Reads the screen's private fromServerMessageNum field by reflection; a value above zero
		// means the first page of history has arrived.
		waitFor(() -> ReflectionHelpers.<Integer>getField(chat, "fromServerMessageNum") > 0);
		return chat;
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void check(Activity activity, int id) {
		((CheckBox) activity.findViewById(id)).setChecked(true);
	}

	/** The text of the latest IosToast. */
	static String iosToast() {
		return text(ShadowToast.getLatestToast().getView(), R.id.show_text);
	}

	/** The next activity the screen starts, once it has started one. */
	static Intent started(Activity from) {
		// Peeks first so the wait does not consume the intent, then takes it, leaving any later
		// started activity for the next call.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}
}
