package com.fenmefen.yhtp.quiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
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
import com.fenmefen.yhtp.ui.quiry.PayConfirmActivity;
import com.fenmefen.stubserver.StubServer;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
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

	@Test
	public void failedSendShowsRetryAndRetrySends() {
		signInAsPatient1();
		openChat();
		int port = server.getPort();
		server.stop();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在吗");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> last().getIsSend() == 2);
		View retry = row(0).findViewById(R.id.stauts_btn);
		assertEquals(View.VISIBLE, retry.getVisibility());
		server = StubServer.start(port);
		retry.performClick();
		waitFor(() -> last().getIsSend() == 1);
		List<Map<String, Object>> messages = server.getMessages(1);
		assertEquals("在吗", messages.get(messages.size() - 1).get("inquiryMessageContent"));
	}

	@Test
	public void pullDownLoadsOlderMessages() {
		signInAsPatient1();
		for (int i = 0; i < 24; i++) {
			server.addDoctorMessage(1, "101", 1, "消息" + i, null);
		}
		deliver();
		DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
		waitFor(() -> db.getUnreadInquiryMessagesNum("1", "1") == 25);
		openChat();
		assertEquals(20, adapter().getCount());
		PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list);
		pull.getRefreshableView().scrollListBy(-100000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView lv0 = pull.getRefreshableView(); System.out.println("DBG " + lv0.getChildCount() + " " + lv0.getFirstVisiblePosition() + " " + (lv0.getChildCount() > 0 ? lv0.getChildAt(0).getTop() : -1) + " h=" + lv0.getHeight() + " ph=" + pull.getHeight());
		float density = chat.getResources().getDisplayMetrics().density;
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + 100 * density, 0));
		assertEquals(25, adapter().getCount());
		assertEquals("复诊费50.0元", ((InquiryMessage) adapter().getItem(0)).getInquiryMessageContent());
	}

	@Test
	public void tappingABillConfirmsAndOpensPayConfirmForItsFlow() {
		signInAsPatient1();
		deliver();
		DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
		waitFor(() -> db.getUnreadInquiryMessagesNum("1", "1") == 1);
		openChat();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		list.performItemClick(null, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("复诊费50.0元", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.findViewById(R.id.button_yes).performClick();
		Intent pay = shadowOf(chat).getNextStartedActivity();
		assertEquals(PayConfirmActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("100002", pay.getStringExtra("flowId"));
		assertEquals("李明", pay.getStringExtra("doctorName"));
	}
}
