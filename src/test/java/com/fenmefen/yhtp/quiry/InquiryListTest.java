/*
 * Drives the main screen's inquiry list against the test server: a push-service poll brings the
 * seeded messages into the local database, and the list then shows inquiry 1's title, last message
 * and unread count. Clicking or deleting its row is checked at the screen, at the server and in
 * the database.
 */
package com.fenmefen.yhtp.quiry;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.quiry.InquiryDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Tab 0: my inquiries with their last message and unread count; opening and deleting one. */
public class InquiryListTest extends QuiryTestBase {

	/**
	 * Set by row, so each test calls row before reading it.
	 */
	private ListView list;

	/** The first inquiry's row, once the list has it. */
	private View row(MainActivity main) {
		list = (ListView) main.findViewById(R.id.pull_refresh_list);
		// Waits for three adapter entries before touching children, since the rows load
		// asynchronously; child 1 is also the position that the tests click.
		waitFor(() -> list.getAdapter().getCount() == 3);
		return list.getChildAt(1);
	}

	@Test
	public void rowShowsDoctorsLastMessageAndUnreadAndOpensTheChat() {
		MainActivity main = openMain();
		deliverTheBill();
		View row = row(main);
		assertEquals("李明、王芳", text(row, R.id.quiry_title));
		assertEquals("复诊费50.0元", text(row, R.id.quiry_content));
		assertEquals("1", text(row, R.id.new_msg_num));
		list.performItemClick(row, 1, 0);
		Intent intent = started(main);
		assertEquals(InquiryDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Integer.valueOf(1), ((PatientInquiry) intent.getSerializableExtra("inquiry")).getInquiryId());
	}

	@Test
	public void newMessagesRaiseTheUnreadCountAndShowTheirKind() {
		MainActivity main = openMain();
		row(main);
		server.addDoctorMessage(1, "101", 4, "voice/1.mp3", "3");
		deliver();
		// Unread reaches 2 after one poll: the seeded bill and the added voice message (kind 4)
		// both arrive, and the last-message line then names the voice kind instead of showing
		// text.
		waitFor(() -> "2".equals(text(list.getChildAt(1), R.id.new_msg_num)));
		assertEquals(main.getString(R.string.message_voice), text(list.getChildAt(1), R.id.quiry_content));
	}

	@Test
	public void deleteRemovesTheInquiryAtTheServerAndMarksItsMessagesRead() {
		MainActivity main = openMain();
		DataBaseManager db = deliverTheBill();
		row(main).findViewById(R.id.ll_menu).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(main.getString(R.string.delete_inquiry_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.getInquiries("1").size());
		assertEquals(0, db.getUnreadInquiryMessagesNum("1", "1"));
	}
}
