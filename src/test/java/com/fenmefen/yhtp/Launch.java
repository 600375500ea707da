/*
 * Drives the app from its launcher as a device would, with no assertions. It builds
 * LoadingActivity, then repeatedly lets the main looper settle, takes the next activity the
 * application was asked to start and builds it from that intent. The last activity built is
 * printed along with the visible texts and image descriptions of its view tree. The StubServer
 * runs on the configured port for the whole walk and is stopped in finally even when a step
 * throws.
 */
package com.fenmefen.yhtp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.stubserver.StubServer;
import com.fenmefen.yhtp.ui.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

/**
 * The start (README): does the host's part. It brings up the server stand-in, launches the manifest's
 * launcher with YHTApp as the application, starts each activity that the screen on top starts, and
 * prints which activity is on top and the texts that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(URI.create(MyConfig.getConfig("hostname")).getPort());
		try {
			Activity top = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			// Five hops bound the walk, so screens that keep starting one another cannot loop
			// forever; the walk ends earlier once a settle leaves nothing started.
			for (int hop = 0; hop < 5; hop++) {
				settle();
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null) {
					break;
				}
				// asSubclass throws ClassCastException if the started component is no Activity;
				// the intent is passed on so the new screen sees its extras.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				top = Robolectric.buildActivity(type, next).setup().get();
			}
			System.out.println("Activity on top: " + top.getClass().getName());
			printTexts(top.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void settle() throws InterruptedException {
		// A fixed wait of about two seconds: 100 rounds of idling plus a 20 ms sleep, with no
		// condition to end it sooner.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Prints the texts of the views on screen (pages a pager keeps aside are off it), and [pictures] by their description. */
	private static void printTexts(View view) {
		// A view that is hidden or has no visible area is skipped together with its whole subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Only non-empty texts are printed, and an image only when it has a content description.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
