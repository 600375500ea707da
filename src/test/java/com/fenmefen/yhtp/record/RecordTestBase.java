/*
 * Shared set-up and helpers for the records-tab tests. Before each test, patient 1 is signed in
 * and a version is stored in MyPreference. openRecords builds MainActivity, switches to the
 * records tab, keeps the fragment in records, and waits for the first page or the empty view. The
 * other helpers reach into adapters, dialogs, popups and pickers by hand, because the tests click
 * views directly rather than through a UI driver. post sends the server a form as the app would,
 * so a test can add or delete data before it opens a screen.
 */
package com.fenmefen.yhtp.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.XListView;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.AppTestBase;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.record.MedicalRecordFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/** The records tab's tests: patient 1 signed in, the tab opened from the main screen. */
abstract class RecordTestBase extends AppTestBase {

	/**
	 * Set by openRecords; null until a test calls it.
	 */
	MainActivity main;
	/**
	 * Set by openRecords from the fragments MainActivity holds; null before that call.
	 */
	MedicalRecordFragment records;

	@Before
	public void signIn() {
		signInAsPatient1();
		// Storing the version ahead of the main screen's start fixes what the app finds as its
		// stored version.
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setVersion("yhtp_V1.0.20261201");
	}

	/** Starts the main screen, goes to the records tab and waits for its first page. */
	XListView openRecords() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// button_two is clicked to switch to the records tab before the fragment is looked up.
		main.findViewById(R.id.button_two).performClick();
		// If more than one MedicalRecordFragment is held, the last one listed is kept.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MedicalRecordFragment) {
				records = (MedicalRecordFragment) f;
			}
		}
		XListView list = (XListView) records.getView().findViewById(R.id.pull_refresh_list);
		// Stops on either outcome, so a test with no records does not wait for rows that never
		// come.
		waitFor(() -> rows(list) > 0 || records.getView().findViewById(R.id.no_list).getVisibility() == View.VISIBLE);
		return list;
	}

	/** The number of rows of the list, less its header and footer. */
	static int rows(XListView list) {
		// The adapter counts the header and footer too: a count of 22 means 20 records.
		return list.getAdapter().getCount() - 2;
	}

	static View row(XListView list, int i) {
		// A null convertView makes the adapter bind a fresh view each call, so the returned view
		// is not the one on screen and clicks on it reach only the listeners bound to it.
		return list.getAdapter().getView(i + 1, null, list);
	}

	static Intent next(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The intent is taken from the queue, so a second call for the same start fails.
		if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("did not start " + screen.getSimpleName());
		}
		return next;
	}

	/** Hands the result that the finished screen set back to the one that asked for it. */
	static void handBack(Activity finished, IntentForResult request, Activity asker) {
		// Delivers the finished screen's result code and intent to the asker, with the original
		// request intent so the asker's request code matches.
		shadowOf(asker).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static View latestDialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Clicks the view with the id in the showing dialog (the latest first). */
	static void clickInDialog(int id) {
		// The shown-dialog list also keeps dialogs that were dismissed, so the search walks back
		// from the newest and skips any dialog not showing.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.isShowing() && d.findViewById(id) != null) {
				d.findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no dialog shows " + id);
	}

	/** Clicks the title's popup entry (R.id.selecttype_pop_but1 or 2). */
	static void popupEntry(View titleButton, int entry) {
		titleButton.performClick();
		// The popup is the newest one the application has recorded, which is the one the title
		// click just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	/** Waits for the picker's list and clicks the row that shows the text. */
	static void pick(Activity picker, String text) {
		ListView list = ((PullToRefreshListView) picker.findViewById(R.id.listview)).getRefreshableView();
		// The picker loads its rows after it opens. Entry 0 is treated as a header, so the wait is
		// for more than one entry and the search starts at position 1.
		waitFor(() -> list.getAdapter().getCount() > 1);
		for (int pos = 1; pos < list.getAdapter().getCount(); pos++) {
			View row = list.getAdapter().getView(pos, null, list);
			if (findText(row, text) != null) {
				// Position and id are both passed as pos, so the click reaches the item-click
				// listener as if the row were tapped.
				list.performItemClick(row, pos, pos);
				return;
			}
		}
		throw new AssertionError(text + " is not listed");
	}

	/** The first view under root whose text holds the text, or null. */
	static View findText(View root, String text) {
		// Matches on contains, not equals, and searches depth first. The first text view whose
		// text holds the string wins, even when a deeper or later view matches exactly.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = findText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Patient 1's record as the server holds it. */
	Map<String, Object> record(String id) {
		// Returns null when no record of patient 1 has that id.
		for (Map<String, Object> r : server.getRecords("1")) {
			if (r.get("recordId").equals(id)) {
				return r;
			}
		}
		return null;
	}

	/** Posts a form to an endpoint of the server stand-in, as the app does. */
	static void post(String name, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Takes the arguments as key, value pairs: ("a", "1", "b", "x y") gives "a=1&b=x+y". Only
		// values are URL-encoded, and an odd count of arguments throws when the last key has no
		// value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(MyConfig.getUrlByName(name)).openConnection();
		c.setDoOutput(true);
		// Writing the body makes the connection a POST, because output is enabled.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		// Opening the input stream waits for the server to finish the request. HttpURLConnection
		// throws an IOException here for a status of 400 or more, so a failed post fails the test.
		new Scanner(c.getInputStream(), "UTF-8").close();
	}
}
