/*
 * Helpers shared by the sign-in tests. open builds an activity through create, start and resume,
 * then runs the main looper's pending tasks. assertStarted waits for the next started activity and
 * checks its class. toast reads the newest toast from either kind of view. The MyPreference
 * instance is fetched before each test for the checks on stored login data.
 */
package com.fenmefen.yhtp.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.AppTestBase;
import com.fenmefen.yhtp.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Opening the sign-in screens, what they start and the toasts they show. */
abstract class SignInTestBase extends AppTestBase {

	protected MyPreference pref;

	@Before
	public void preferences() {
		pref = MyPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs tasks the screen posted while starting, so their effects are visible as soon as
		// open returns.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits for the activity to start another one and checks its class; returns its intent. */
	protected static Intent assertStarted(Activity from, Class<?> type) {
		// A one-element array lets the lambda store the intent it polled, so the intent is not
		// fetched twice.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The text of the latest toast, plain or IosToast. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// An IosToast carries its text in the show_text view; a plain toast falls through to
		// Robolectric's text of the latest toast.
		if (toast.getView() != null && toast.getView().findViewById(R.id.show_text) != null) {
			return ((TextView) toast.getView().findViewById(R.id.show_text)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
