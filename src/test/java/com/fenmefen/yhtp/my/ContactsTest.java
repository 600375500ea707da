/*
 * Tests the contact screens under My for patient 1, built on MyTestBase and run against the
 * StubServer's data. Each test opens a screen, waits for its loads, and checks lists and toasts,
 * and after an action the server's own state. A scan goes through the real chain of screens: Add
 * friend starts MipcaActivityCapture for a result, and that starts the zxing CaptureActivity.
 * scan() types the code, confirms it and hands each result back up the chain.
 */
package com.fenmefen.yhtp.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Contact;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.ui.my.AddFriendActivity;
import com.fenmefen.yhtp.ui.my.ContactsActivity;
import com.fenmefen.yhtp.ui.my.ContactsBlankActivity;
import com.fenmefen.yhtp.ui.my.DoctorSimpleInfoActivity;
import com.fenmefen.yhtp.ui.my.MipcaActivityCapture;
import com.fenmefen.yhtp.ui.my.MySimBarActivity;
import com.fenmefen.yhtp.ui.my.NewFriendActivity;
import com.fenmefen.yhtp.ui.my.PublicAccountActivity;
import com.fenmefen.yhtp.ui.my.SearchFriendActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My QR card, the block list, doctor contacts, new friends and adding a friend. */
public class ContactsTest extends MyTestBase {

	@Test
	public void qrCardShowsAvatarNameAndTheCodeFromTheServer() {
		MySimBarActivity card = open(MySimBarActivity.class);
		assertEquals("张三", ((TextView) card.findViewById(R.id.name_spec)).getText().toString());
		ImageView header = (ImageView) card.findViewById(R.id.header_img);
		// The wait below ends only when the avatar is drawn rounded and the code bitmap has the
		// server's width, 25 × 6 = 150 pixels.
		ImageView code = (ImageView) card.findViewById(R.id.simbar);
		// the server's code is 25 modules of 6 pixels; the placeholder is 96 pixels wide
		waitFor(() -> header.getDrawable() instanceof RoundedDrawable
				&& ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 150);
	}

	@Test
	public void blockListComesFromTheServerAndASwipedRowIsDeleted() {
		server.setSignedInPatient("2"); // the screens ask for the stored patient, not for the server's last sign-in
		ContactsBlankActivity blocks = open(ContactsBlankActivity.class);
		ListView list = (ListView) blocks.findViewById(R.id.listview);
		// A row exists only once the block list has loaded.
		waitFor(() -> list.findViewById(R.id.swipe) != null);
		assertEquals("赵丽", ((TextView) list.findViewById(R.id.name)).getText().toString());
		((SwipeLayout) list.findViewById(R.id.swipe)).open();
		// With the row swiped open, ll_menu is its delete action.
		list.findViewById(R.id.ll_menu).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(blocks.getString(R.string.delete_black_contact_ok), ShadowToast.getTextOfLatestToast());
		// The server is checked for patient 1, the stored patient, although its sign-in was set to
		// 2.
		assertTrue(server.getBlockList("1").isEmpty());
	}

	@Test
	public void newFriendIsAcceptedAndContactsAreSortedFilteredAndOpened() {
		server.setSignedInPatient("2");
		ContactsActivity contacts = open(ContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.listview);
		// At first 李明 is the only doctor contact.
		waitFor(() -> doctors(list).size() == 1);
		assertEquals("[李明]", doctors(list).toString());

		contacts.findViewById(R.id.lay1).performClick();
		NewFriendActivity newFriends = openNext(NewFriendActivity.class);
		ListView requests = (ListView) newFriends.findViewById(R.id.listview);
		waitFor(() -> requests.getChildCount() == 1);
		assertEquals("陈刚", ((TextView) requests.getChildAt(0).findViewById(R.id.name)).getText().toString());
		requests.getChildAt(0).findViewById(R.id.add_btn).performClick();
		// Accepting removes the request from the list, and the server then holds two contacts for
		// patient 1.
		waitFor(() -> requests.getAdapter().getCount() == 0);
		assertEquals(newFriends.getString(R.string.contacts_add_new_friends_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.getContacts("1", false).size());

		// A fresh ContactsActivity loads the list again, now with both doctors.
		contacts = open(ContactsActivity.class);
		ListView sorted = (ListView) contacts.findViewById(R.id.listview);
		waitFor(() -> doctors(sorted).size() == 2);
		assertEquals("[陈刚, 李明]", doctors(sorted).toString());
		// Positions 2 and 3 are the first rows under their letters, so each shows its section
		// title; positions 0 and 1 hold no Contact.
		assertEquals("C", ((TextView) sorted.getAdapter().getView(2, null, sorted).findViewById(R.id.title)).getText().toString());
		assertEquals("L", ((TextView) sorted.getAdapter().getView(3, null, sorted).findViewById(R.id.title)).getText().toString());
		View sideBar = contacts.findViewById(R.id.sidrbar);
		// The side bar is split into 27 equal letter cells with L at index 11, so its centre lies
		// at 11.5 / 27 of the height.
		float letterL = sideBar.getHeight() * 11.5f / 27;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, letterL, 0));
		assertEquals("L", ((TextView) contacts.findViewById(R.id.dialog)).getText().toString());

		// Clicking position 1 must start nothing, so the profile opened below comes from position
		// 2.
		sorted.performItemClick(null, 1, 0); // the header's own area is no contact
		((EditText) contacts.findViewById(R.id.filter_edit)).setText("李");
		assertEquals("[李明]", doctors(sorted).toString());
		sorted.performItemClick(null, 2, 0);
		DoctorSimpleInfoActivity doctor = openNext(DoctorSimpleInfoActivity.class);
		TextView name = (TextView) doctor.findViewById(R.id.name);
		waitFor(() -> name.getText().toString().startsWith("李明"));
		// A doctor who is already a contact is shown without the add button.
		assertEquals(View.GONE, doctor.findViewById(R.id.add_btn).getVisibility());
	}

	@Test
	public void addFriendScansADoctorCodeAndOffersPublicAccountsAndSearch() {
		AddFriendActivity add = open(AddFriendActivity.class);
		// a code that is no link, such as a network's, is only shown
		scan(add, "WIFI:S:home;T:WPA;P:secret;;");
		assertEquals("WIFI:S:home;T:WPA;P:secret;;", ShadowToast.getTextOfLatestToast());
		// qrCodeText gives the text of doctor 103's code, which opens that doctor's profile with
		// the doctor passed as an extra.
		scan(add, server.qrCodeText("103"));
		DoctorSimpleInfoActivity doctor = openNext(DoctorSimpleInfoActivity.class);
		assertEquals("103", ((Doctor) doctor.getIntent().getSerializableExtra("doctor")).getDoctorId());
		TextView name = (TextView) doctor.findViewById(R.id.name);
		waitFor(() -> name.getText().toString().startsWith("陈刚"));

		add.findViewById(R.id.lay1).performClick();
		PublicAccountActivity accounts = openNext(PublicAccountActivity.class);
		// Two public accounts are listed.
		assertEquals(2, ((ListView) accounts.findViewById(R.id.listview)).getAdapter().getCount());
		add.findViewById(R.id.search_lay).performClick();
		SearchFriendActivity search = openNext(SearchFriendActivity.class);
		search.findViewById(R.id.btn_cancel).performClick();
		assertTrue(search.isFinishing());
	}

	/** Scans the text with the scanner that Add friend opens, and hands the result back. */
	private static void scan(AddFriendActivity add, String text) {
		// lay2 starts the scan for a result.
		add.findViewById(R.id.lay2).performClick();
		IntentForResult scan = nextForResult(add, MipcaActivityCapture.class);
		MipcaActivityCapture mipca = open(MipcaActivityCapture.class, scan.intent);
		IntentForResult camera = nextForResult(mipca, CaptureActivity.class);
		CaptureActivity scanner = open(CaptureActivity.class, camera.intent);
		// The scanner takes the code from its EditText, and the button labelled 确定 confirms it.
		View root = scanner.getWindow().getDecorView();
		((EditText) find(root, v -> v instanceof EditText)).setText(text);
		findText(root, "确定").performClick();
		// Results go back in reverse order of starting: from the scanner to Mipca first, then from
		// Mipca to Add friend.
		handBack(scanner, camera, mipca);
		handBack(mipca, scan, add);
	}

	/** The doctors that the contact list shows, in order. */
	private static List<String> doctors(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Only Contact items count; other list items are skipped.
			if (list.getItemAtPosition(i) instanceof Contact) {
				names.add(((Contact) list.getItemAtPosition(i)).getContactTo().getDoctorName());
			}
		}
		return names;
	}
}
