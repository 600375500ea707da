/*
 * Signs in a patient before each profile-tab test and supplies helpers for opening screens and
 * inspecting views. openNext drains the application's queue of started intents until one names the
 * wanted class. handBack forwards a finished screen's result to the screen that asked for it. find
 * searches a view tree depth first.
 */
package com.fenmefen.yhtp.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmefen.yhtp.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.function.Predicate;

/** The "my" tab's tests: signed in as patient 1, screens opened as the app opens them. */
abstract class MyTestBase extends AppTestBase {

	@Before
	public void signIn() {
		// Runs before every test, so each test starts signed in as patient 1.
		signInAsPatient1();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, null);
	}

	/** Opens the screen of the given class that the app starts next (waiting for it), passing by others. */
	static <T extends Activity> T openNext(Class<T> screen) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			Intent started;
			// Every intent read here leaves the queue, so screens started before the wanted one
			// are dropped and cannot be returned by later calls.
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (screen.getName().equals(started.getComponent().getClassName())) {
					next[0] = started;
					return true;
				}
			}
			// Returning false once the queue is empty lets waitFor try the lambda again later.
			return false;
		});
		return open(screen, next[0]);
	}

	/** Hands the result that the finished screen set back to the one that asked for it. */
	static void handBack(Activity finished, IntentForResult request, Activity asker) {
		// The request code comes from the asker's recorded request. The result code and data come
		// from what the finished screen set.
		shadowOf(asker).callOnActivityResult(request.requestCode, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The first view under root that shows the text, or null. */
	static View findText(View root, String text) {
		return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	static View find(View root, Predicate<View> wanted) {
		// Searches in pre-order: the root is tested first, then its children from left to right,
		// so the first match in that order is returned.
		if (wanted.test(root)) {
			return root;
		}
		// For a plain View the instanceof check fails at once, so the loop body never runs.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), wanted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
