/*
 * Gives every app test a Robolectric run with its own StubServer, listening on the port of the
 * configured hostname, started before each test and stopped after it. startServer first resets
 * MyPreference by reflection, so preferences begin empty and bound to the current application.
 * Subclasses call signInAsPatient1 to seed the stored login and the server's session. They call
 * open to build a screen and nextForResult or text to read what it started or shows. waitFor runs
 * the main looper while the app's background requests finish.
 */
package com.fenmefen.yhtp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * Runs each test under Robolectric with the server stand-in on loopback, as the app's config names it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Created in startServer and stopped in stopServer, so each test method gets server state of
	 * its own.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// a fresh install: MyPreference keeps the first application it was given, so it is made again
		Field instance = MyPreference.class.getDeclaredField("mHaierPreference");
		instance.setAccessible(true);
		// Passing null as the target works only because the field is static; clearing it makes the
		// next getInstance build an instance for this test's application.
		instance.set(null, null);
		// The port comes from the configured hostname URI, so the app's requests reach this
		// server; a hostname with no explicit port gives -1 from getPort.
		server = StubServer.start(URI.create(MyConfig.getConfig("hostname")).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Signs patient 1 in as an earlier start of the app left it: the stored login that LoadingActivity
	 * keeps, the guides already seen, and the server's session for that patient.
	 */
	protected void signInAsPatient1() {
		MyPreference pref = MyPreference.getInstance(RuntimeEnvironment.getApplication());
		pref.setLoginSuccess(true);
		pref.setPhone("13800000001");
		pref.setPwd("123456");
		pref.setIsFirst(false);
		pref.setIsFirstMain(false);
		// The stored patient is the server's own record for the phone, turned into JSON by Gson
		// and parsed by the app's PaserJson, so it has the shape the app stores itself.
		pref.setPatient(new PaserJson().getPatient(new Gson().toJson(server.getPatient("13800000001"))));
		pref.setPatientId("1");
		// Keeps the server's session in step with the stored login, both for patient 1.
		server.setSignedInPatient("1");
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() drives create, start, post-create, resume and visible, so the returned activity
		// has its views laid out.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that the activity started last for a result, checked to be of the given class. */
	protected static IntentForResult nextForResult(Activity from, Class<?> screen) {
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		// getNextStartedActivityForResult removes the entry it returns, so a second call sees the
		// start after it; a start of another class fails the test at once.
		if (next == null || !screen.getName().equals(next.intent.getComponent().getClassName())) {
			throw new AssertionError("started " + (next == null ? null : next.intent) + ", not " + screen.getSimpleName());
		}
		return next;
	}

	protected static String text(View root, int id) {
		// Throws ClassCastException if the id belongs to a view that is not a TextView, and
		// NullPointerException if no view under root has it.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lets the main looper run the app's callbacks until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling comes before the check, so callbacks that finished background work posted to
			// the main looper have run when the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is looked at only after a check, so a condition that holds on the last
			// round still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short sleep gives background threads time to post their results before the
				// next round.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
