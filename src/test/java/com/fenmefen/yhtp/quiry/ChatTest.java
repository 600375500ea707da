/*
 * Exercises the chat of patient 1's first inquiry against the stub server and the local message
 * database. openChat builds the screen with the inquiry the list would pass, parsed from the
 * server's JSON. The helpers read the list's wrapped adapter, so their positions are message
 * indexes without the pull-to-refresh header. sentAtServer waits until the chat's last message has
 * isSend 1, then returns the server's newest record. The tests cover history from the database or
 * the server, paging older messages, text, picture and voice sends, retry after a failure,
 * doctors' messages delivered live, and opening a bill.
 */
package com.fenmefen.yhtp.quiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fenmefen.common.utils.MyConstants;
import com.fenmefen.stubserver.StubServer;
import com.fenmefen.yhtp.InquiryMessage;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.ui.ImagePagerActivity;
import com.fenmefen.yhtp.ui.my.DoctorSimpleInfoActivity;
import com.fenmefen.yhtp.ui.quiry.InquiryDetailActivity;
import com.fenmefen.yhtp.ui.quiry.PayConfirmActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The chat of inquiry 1: its history, sending, receiving live, a bill, and using a message. */
public class ChatTest extends QuiryTestBase {

	private InquiryDetailActivity chat;

	/** The chat as the inquiry list opens it. */
	private void openChat() {
		// The inquiry goes through Gson and PaserJson, so the extra has the same shape the app
		// parses from the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InquiryDetailActivity.class).putExtra("inquiry",
				new PaserJson().getPatientInquirys(new Gson().toJson(server.getInquiries("1"))).get(0));
		chat = openChat(intent);
	}

	private ListView list() {
		return ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private BaseAdapter messages() {
		// The ListView wraps the message adapter in a HeaderViewListAdapter. Unwrapping it gives
		// indexes without the header row, unlike the positions passed to performItemClick.
		return (BaseAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private InquiryMessage message(int position) {
		return (InquiryMessage) messages().getItem(position);
	}

	private InquiryMessage last() {
		return message(messages().getCount() - 1);
	}

	private View row(int position) {
		// Binds a fresh row with no convertView, so every call builds the view for that message
		// anew.
		return messages().getView(position, null, list());
	}

	private View row(String content) {
		int i = 0;
		// Searches from index 0 for the first message with exactly this content, so that content
		// must be present.
		while (!content.equals(message(i).getInquiryMessageContent())) {
			i++;
		}
		return row(i);
	}

	private void send(String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** The newest message at the server, once the chat marked its last message sent. */
	private Map<String, Object> sentAtServer() {
		// A message shows isSend 0 right after sending, 1 once sent and 2 after a failure, as the
		// tests below check.
		waitFor(() -> last().getIsSend() == 1);
		List<Map<String, Object>> all = server.getMessages(1);
		return all.get(all.size() - 1);
	}

	@Test
	public void openingShowsTheTitleAndLocalHistoryAndMarksItRead() {
		// The bill message is stored locally before the chat opens, so the chat shows just that
		// one message and the unread count read with ("1", "1") drops to 0.
		DataBaseManager db = deliverTheBill();
		openChat();
		assertEquals("王芳、李明", text(chat, R.id.title));
		assertEquals(1, messages().getCount());
		assertEquals("复诊费50.0元", text(row(0), R.id.tv_chatcontent));
		assertEquals(0, db.getUnreadInquiryMessagesNum("1", "1"));
	}

	@Test
	public void openingOnANewDeviceShowsTheHistoryThatTheServerHolds() {
		openChat();
		// With no local history, the chat loads the three messages the server holds, with the bill
		// last.
		waitFor(() -> messages().getCount() == 3);
		assertEquals("李医生您好，最近还是偶尔心慌。", message(0).getInquiryMessageContent());
		assertEquals("您好，请继续记录心率，注意休息。", message(1).getInquiryMessageContent());
		assertEquals("复诊费50.0元", message(2).getInquiryMessageContent());
	}

	@Test
	public void pullDownLoadsOlderMessages() {
		// 24 doctor messages plus the bill make 25 unread messages, but the chat first shows only
		// the newest 20.
		for (int i = 0; i < 24; i++) {
			server.addDoctorMessage(1, "101", 1, "消息" + i, null);
		}
		deliver();
		waitFor(() -> DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getUnreadInquiryMessagesNum("1", "1") == 25);
		openChat();
		assertEquals(20, messages().getCount());
		// Scrolling far upward puts the list at its top so the gesture counts as a pull-down.
		// Advancing the main looper by 100 ms lets the scroll settle.
		list().scrollListBy(-100000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View pull = chat.findViewById(R.id.pull_refresh_list);
		// The pull distance is 100 dp converted to pixels with the screen density.
		float down = 100 * chat.getResources().getDisplayMetrics().density;
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + down, 0));
		// The pull loads the 5 older messages, giving 25 in all with the bill first.
		assertEquals(25, messages().getCount());
		assertEquals("复诊费50.0元", message(0).getInquiryMessageContent());
	}

	@Test
	public void textIsShownStoredSentAndMarkedSent() {
		openChat();
		send("医生您好");
		assertEquals("医生您好", last().getInquiryMessageContent());
		// Right after sending, the new message is shown with isSend 0.
		assertEquals(Integer.valueOf(0), last().getIsSend());
		Map<String, Object> atServer = sentAtServer();
		assertEquals("医生您好", atServer.get("inquiryMessageContent"));
		// The stored copy carries the server's messageId and isSend 1.
		InquiryMessage stored = DataBaseManager.getInstance(chat).getInquiryMessages("1", "1", 1, 0).get(0);
		assertEquals(atServer.get("messageId"), stored.getMessageId());
		assertEquals(Integer.valueOf(1), stored.getIsSend());
	}

	@Test
	public void failedSendShowsRetryAndRetrySends() {
		openChat();
		// The port is kept so the restarted server answers on the same port as the one being
		// stopped.
		int port = server.getPort();
		server.stop();
		send("在吗");
		waitFor(() -> last().getIsSend() == 2);
		// Row 3 is the new message, which comes after the three history messages.
		View retry = row(3).findViewById(R.id.stauts_btn);
		assertEquals(View.VISIBLE, retry.getVisibility());
		server = StubServer.start(port);
		retry.performClick();
		assertEquals("在吗", sentAtServer().get("inquiryMessageContent"));
	}

	private static void writePicture(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void picturesFromAlbumAndCameraAreUploaded() throws Exception {
		openChat();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = new File(chat.getCacheDir(), "picked.png");
		writePicture(picked);
		chat.findViewById(R.id.btn1).performClick();
		Intent album = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// receiveResult delivers RESULT_OK and the picked file's Uri for the request that started
		// the album intent.
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> messages().getCount() == 4);
		Map<String, Object> first = sentAtServer();
		// Type 2 marks a picture, and the content holds the server path of the uploaded file.
		assertEquals(2, first.get("inquiryMessageType"));
		assertTrue(server.getFile((String) first.get("inquiryMessageContent")).length > 0);

		chat.findViewById(R.id.btn2).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		// The picture is written to the EXTRA_OUTPUT Uri the chat supplied, and the result comes
		// back with no data.
		writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> messages().getCount() == 5);
		assertTrue(server.getFile((String) sentAtServer().get("inquiryMessageContent")).length > 0);
	}

	@Test
	public void voiceIsRecordedSentAndPlayedAndADoctorsVoiceIsDownloaded() {
		openChat();
		chat.findViewById(R.id.ivPopUp).performClick();
		View record = chat.findViewById(R.id.btn_rcd);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// recodeTime is a static field of the activity, read by reflection. Holding the button
		// until it reaches 1.2 yields a voice whose other value at the server is at least 1.
		waitFor(() -> ReflectionHelpers.<Float>getStaticField(InquiryDetailActivity.class, "recodeTime") >= 1.2f);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(Integer.valueOf(4), last().getInquiryMessageType());
		Map<String, Object> voice = sentAtServer();
		String path = (String) voice.get("inquiryMessageContent");
		assertTrue(server.getFile(path).length > 0);
		assertTrue(Integer.parseInt((String) voice.get("other")) >= 1);

		// ShadowMediaPlayer needs media info for a data source, so the local file is registered
		// with a 1000 ms duration before the voice button is tapped.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(last().getLocalMessageContent()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		row(3).findViewById(R.id.voice_btn).performClick();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(chat, "mMediaPlayer")).isPlaying());

		// The doctor's voice reuses the uploaded path. Its download is expected at FILE_DIR plus
		// the message id plus u1.mp3, both in the list and in the database.
		int id = server.addDoctorMessage(1, "101", 4, path, "2");
		deliver();
		waitFor(() -> messages().getCount() == 5);
		row(4); // shown: its download starts
		String downloaded = MyConstants.FILE_DIR + id + "u1.mp3";
		waitFor(() -> downloaded.equals(last().getLocalMessageContent()));
		assertEquals(downloaded, DataBaseManager.getInstance(chat).getInquiryMessageById(id).get(0).getLocalMessageContent());
		// The downloaded file has the same length as the server's file.
		assertEquals(server.getFile(path).length, new File(downloaded).length());
	}

	@Test
	public void doctorsMessagesArriveLiveAndAreCopiedEnlargedAndOpenTheirSender() {
		openChat();
		// Doctor 101 sends text and doctor 102 an image; with the three history messages, the list
		// reaches 5.
		server.addDoctorMessage(1, "101", 1, "注意休息", null);
		server.addDoctorMessage(1, "102", 2, "img/avatar_102.png", null);
		deliver();
		waitFor(() -> messages().getCount() == 5);
		View text = row("注意休息");
		assertEquals("李明", text(text, R.id.tv_username));
		// A long click opens a dialog whose positive button copies the text. Idling the main
		// looper lets the copy run before the clipboard is read.
		text.findViewById(R.id.tv_chatcontent).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("注意休息", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		text.findViewById(R.id.iv_userhead).performClick();
		Intent doctor = shadowOf(chat).getNextStartedActivity();
		assertEquals(DoctorSimpleInfoActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals("101", ((Doctor) doctor.getSerializableExtra("doctor")).getDoctorId());

		View image = row("img/avatar_102.png");
		assertEquals("王芳", text(image, R.id.tv_username));
		image.findViewById(R.id.image_content).performClick();
		Intent pager = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// The image pager receives a download URL ending in /dpc/download?path= followed by the
		// image's path.
		assertTrue(pager.getStringArrayExtra("image_urls")[0].endsWith("/dpc/download?path=img/avatar_102.png"));
	}

	@Test
	public void tappingABillConfirmsAndOpensPayConfirmForItsFlow() {
		deliverTheBill();
		openChat();
		// Position 1 is the first row after the header in the list, here the bill.
		list().performItemClick(null, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("复诊费50.0元", text(dialog.getWindow().getDecorView(), R.id.tv_title));
		dialog.findViewById(R.id.button_yes).performClick();
		Intent pay = shadowOf(chat).getNextStartedActivity();
		assertEquals(PayConfirmActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen receives the bill's flow id and the doctor's name.
		assertEquals("100002", pay.getStringExtra("flowId"));
		assertEquals("李明", pay.getStringExtra("doctorName"));
	}
}
