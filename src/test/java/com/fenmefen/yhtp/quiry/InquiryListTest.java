package com.fenmefen.yhtp.quiry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.AppTestBase;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.service.PushServicePatient;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.quiry.InquiryDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tab 0: my inquiries, their last message and unread count, opening and deleting one. */
public class InquiryListTest extends AppTestBase {

	private MainActivity openMain() {
		signInAsPatient1();
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setVersion("yhtp_V1.0.20261201");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void listShowsDoctorsLastMessageAndUnreadAndOpensTheChat() {
		MainActivity main = openMain();
		Robolectric.buildService(PushServicePatient.class).create().startCommand(0, 1);
		waitFor(() -> DataBaseManager.getInstance(main).getUnreadInquiryMessagesNum("1", "1") == 1);
		ListView list = (ListView) main.findViewById(R.id.pull_refresh_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getChildAt(1);
		assertEquals("李明、王芳", ((TextView) row.findViewById(R.id.quiry_title)).getText().toString());
		assertEquals("复诊费50.0元", ((TextView) row.findViewById(R.id.quiry_content)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.new_msg_num)).getText().toString());
		list.performItemClick(row, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(InquiryDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Integer.valueOf(1), ((PatientInquiry) intent.getSerializableExtra("inquiry")).getInquiryId());
	}

	@Test
	public void newMessagesRaiseTheUnreadCountAndShowTheirKind() {
		MainActivity main = openMain();
		ListView list = (ListView) main.findViewById(R.id.pull_refresh_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		server.addDoctorMessage(1, "101", 4, "voice/1.mp3", "3");
		Robolectric.buildService(PushServicePatient.class).create().startCommand(0, 1);
		waitFor(() -> "2".equals(((TextView) list.getChildAt(1).findViewById(R.id.new_msg_num)).getText().toString()));
		assertEquals(main.getString(R.string.message_voice), ((TextView) list.getChildAt(1).findViewById(R.id.quiry_content)).getText().toString());
	}

	@Test
	public void deleteRemovesTheInquiryAtTheServerAndMarksItsMessagesRead() {
		MainActivity main = openMain();
		Robolectric.buildService(PushServicePatient.class).create().startCommand(0, 1);
		DataBaseManager db = DataBaseManager.getInstance(main);
		waitFor(() -> db.getUnreadInquiryMessagesNum("1", "1") == 1);
		ListView list = (ListView) main.findViewById(R.id.pull_refresh_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.getChildAt(1).findViewById(R.id.ll_menu).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(0, server.getInquiries("1").size());
		assertEquals(0, db.getUnreadInquiryMessagesNum("1", "1"));
		assertEquals(main.getString(R.string.delete_inquiry_ok), ShadowToast.getTextOfLatestToast());
	}
}
