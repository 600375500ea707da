package com.fenmefen.yhtp.quiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmefen.yhtp.AppTestBase;
import com.fenmefen.yhtp.InquiryMessage;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.service.PushServicePatient;
import com.fenmefen.yhtp.ui.quiry.InquiryDetailActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The chat of an inquiry: history, sending, receiving live and using a message. */
public class ChatTest extends AppTestBase {

	private InquiryDetailActivity chat;

	private void deliver() {
		Robolectric.buildService(PushServicePatient.class).create().startCommand(0, 1);
	}

	private InquiryDetailActivity openChat() {
		PatientInquiry inquiry = new PaserJson().getPatientInquirys(new Gson().toJson(server.getInquiries("1"))).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InquiryDetailActivity.class).putExtra("inquiry", inquiry);
		chat = Robolectric.buildActivity(InquiryDetailActivity.class, intent).setup().get();
		return chat;
	}

	private BaseAdapter adapter() {
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private InquiryMessage last() {
		return (InquiryMessage) adapter().getItem(adapter().getCount() - 1);
	}

	private View row(int position) {
		return adapter().getView(position, null, null);
	}

	@Test
	public void openingShowsTheTitleAndLocalHistoryAndMarksItRead() {
		signInAsPatient1();
		deliver();
		DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
		waitFor(() -> db.getUnreadInquiryMessagesNum("1", "1") == 1);
		openChat();
		assertEquals("王芳、李明", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		assertEquals(1, adapter().getCount());
		assertEquals("复诊费50.0元", ((TextView) row(0).findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals(0, db.getUnreadInquiryMessagesNum("1", "1"));
	}

	@Test
	public void sendTextIsShownStoredSentAndMarkedSent() {
		signInAsPatient1();
		openChat();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("医生您好");
		chat.findViewById(R.id.btn_send).performClick();
		InquiryMessage sent = last();
		assertEquals("医生您好", sent.getInquiryMessageContent());
		assertEquals(Integer.valueOf(0), sent.getIsSend());
		waitFor(() -> last().getIsSend() == 1);
		List<Map<String, Object>> messages = server.getMessages(1);
		Map<String, Object> atServer = messages.get(messages.size() - 1);
		assertEquals("医生您好", atServer.get("inquiryMessageContent"));
		InquiryMessage stored = DataBaseManager.getInstance(chat).getInquiryMessages("1", "1", 1, 0).get(0);
		assertEquals(atServer.get("messageId"), stored.getMessageId());
		assertEquals(Integer.valueOf(1), stored.getIsSend());
	}

	@Test
	public void doctorsMessageArrivesLive() {
		signInAsPatient1();
		openChat();
		server.addDoctorMessage(1, "102", 1, "请按时服药", null);
		deliver();
		waitFor(() -> adapter().getCount() == 2);
		View row = row(1);
		assertEquals("请按时服药", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals("王芳", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
	}
}
