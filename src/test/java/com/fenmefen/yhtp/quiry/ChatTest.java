package com.fenmefen.yhtp.quiry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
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

import com.fenmefen.common.utils.MyConstants;
import com.fenmefen.yhtp.AppTestBase;
import com.fenmefen.yhtp.InquiryMessage;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.ui.ImagePagerActivity;
import com.fenmefen.yhtp.ui.my.DoctorSimpleInfoActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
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

	private int position(String content) {
		for (int i = 0; i < adapter().getCount(); i++) {
			if (content.equals(((InquiryMessage) adapter().getItem(i)).getInquiryMessageContent())) {
				return i;
			}
		}
		return -1;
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

	private static void writePicture(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The last message at the server, once the chat marked its last message sent. */
	private Map<String, Object> sentAtServer() {
		waitFor(() -> last().getIsSend() == 1);
		List<Map<String, Object>> messages = server.getMessages(1);
		return messages.get(messages.size() - 1);
	}

	@Test
	public void picturesFromAlbumAndCameraAreUploaded() throws Exception {
		signInAsPatient1();
		openChat();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = new File(chat.getCacheDir(), "picked.png");
		writePicture(picked);
		chat.findViewById(R.id.btn1).performClick();
		Intent album = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> adapter().getCount() == 1);
		assertEquals(Integer.valueOf(2), last().getInquiryMessageType());
		Map<String, Object> first = sentAtServer();
		assertEquals(2, first.get("inquiryMessageType"));
		assertTrue(server.getFile((String) first.get("inquiryMessageContent")).length > 0);

		chat.findViewById(R.id.btn2).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> adapter().getCount() == 2);
		Map<String, Object> second = sentAtServer();
		assertTrue(server.getFile((String) second.get("inquiryMessageContent")).length > 0);
	}

	@Test
	public void voiceIsRecordedSentAndPlayedAndADoctorsVoiceIsDownloaded() throws Exception {
		signInAsPatient1();
		openChat();
		chat.findViewById(R.id.ivPopUp).performClick();
		View record = chat.findViewById(R.id.btn_rcd);
		assertEquals(View.VISIBLE, record.getVisibility());
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1600); // the microphone records for this long
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(Integer.valueOf(4), last().getInquiryMessageType());
		Map<String, Object> voice = sentAtServer();
		String path = (String) voice.get("inquiryMessageContent");
		assertTrue(server.getFile(path).length > 0);
		assertTrue(Integer.parseInt((String) voice.get("other")) >= 1);

		String local = last().getLocalMessageContent();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(1000, 0));
		row(0).findViewById(R.id.voice_btn).performClick();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(chat, "mMediaPlayer")).isPlaying());

		int id = server.addDoctorMessage(1, "101", 4, path, "2");
		deliver();
		waitFor(() -> adapter().getCount() == 3);
		row(2);
		String downloaded = MyConstants.FILE_DIR + id + "u1.mp3";
		waitFor(() -> downloaded.equals(last().getLocalMessageContent()));
		assertArrayEquals(server.getFile(path), Files.readAllBytes(new File(downloaded).toPath()));
		assertEquals(downloaded, DataBaseManager.getInstance(chat).getInquiryMessageById(id).get(0).getLocalMessageContent());
	}

	@Test
	public void messagesAreCopiedEnlargedAndOpenTheirSender() {
		signInAsPatient1();
		openChat();
		server.addDoctorMessage(1, "101", 1, "注意休息", null);
		server.addDoctorMessage(1, "102", 2, "img/avatar_102.png", null);
		deliver();
		waitFor(() -> adapter().getCount() == 3);
		View text = row(position("注意休息"));
		text.findViewById(R.id.tv_chatcontent).performLongClick();
		AlertDialog copy = (AlertDialog) ShadowDialog.getLatestDialog();
		copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("注意休息", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		text.findViewById(R.id.iv_userhead).performClick();
		Intent doctor = shadowOf(chat).getNextStartedActivity();
		assertEquals(DoctorSimpleInfoActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals("101", ((Doctor) doctor.getSerializableExtra("doctor")).getDoctorId());

		row(position("img/avatar_102.png")).findViewById(R.id.image_content).performClick();
		Intent pager = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertTrue(pager.getStringArrayExtra("image_urls")[0].endsWith("/dpc/download?path=img/avatar_102.png"));
	}
}
