/*
 * Polls the server for a patient's unread inquiry messages while the service runs. The first
 * onStartCommand posts pollTask to the main looper. pollTask calls getUnreadMessage and reposts
 * itself every POLL_PERIOD until onDestroy clears mStarted and removes it. Each request gets its
 * own UnreadMessageHandler, which carries the patient id the request was made for. Its callbacks
 * clear mRequesting so the next tick can ask again, and it skips messages already in the database
 * before it inserts the rest.
 */
package com.fenmefen.yhtp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.InquiryMessage;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.model.InquiryModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 病人端消息推送：运行时定时向服务器取发给当前病人的未读问诊消息，新消息存入本地数据库(未读)，
 * 并发出 "patient_new_message" 广播
 */
public class PushServicePatient extends Service {
	private static final String TAG = "PushServicePatient";

	private static final String ACTION_START = "com.fenmefen.yhtp.service.PushServicePatient.START";
	public static final String ACTION_NEW_MESSAGE = "patient_new_message";
	/**
	 * 轮询间隔(毫秒)
	 */
	public static final long POLL_PERIOD = 5000L;
	/**
	 * 只取最近12小时发出的消息
	 */
	private static final long MESSAGE_PERIOD = 43200000L;

	private Handler mHandler;
	/**
	 * Set only by the first onStartCommand, so repeated start requests never post a second poll
	 * loop. onDestroy clears it to end the loop and to drop replies that arrive afterwards.
	 */
	private boolean mStarted = false;
	// 上一次请求还没回来时不再发请求
	private boolean mRequesting = false;

	/**
	 * 启动推送服务
	 */
	public static void actionStart(Context ctx, String reason) {
		Log.d(TAG, "actionStart: " + reason);
		Intent i = new Intent(ctx, PushServicePatient.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	/**
	 * 停止推送服务
	 */
	public static void actionStop(Context ctx, String reason) {
		Log.d(TAG, "actionStop: " + reason);
		Intent i = new Intent(ctx, PushServicePatient.class);
		ctx.stopService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(pollTask);
		}
		// START_STICKY asks the system to recreate the service if it is killed; the restart intent
		// may be null, which does no harm because it is not read here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mStarted = false;
		mHandler.removeCallbacks(pollTask);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			getUnreadMessage();
			// Reposted when the request is sent, not when the reply arrives. Example: a reply that
			// takes 7 s makes the tick at 5 s do nothing, and the next request goes out at 10 s.
			mHandler.postDelayed(this, POLL_PERIOD);
		}
	};

	private void getUnreadMessage() {
		MyPreference myPreference = MyPreference.getInstance(this);
		String patientId = myPreference.getPatientId();
		// A logged-out user or an empty id skips only this tick; the loop keeps running and checks
		// again 5 s later.
		if (mRequesting || !myPreference.getLoginSuccess() || TextUtils.isEmpty(patientId)) {
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("receivers", patientId);
		data.put("receiverTypes", "1");
		// Example: at a current time of 1,000,000,000,000 ms this sends 999,956,800,000, twelve
		// hours earlier.
		data.put("dateSended", (new Date().getTime() - MESSAGE_PERIOD) + "");
		mRequesting = true;
		InquiryModel.getQuiryModel(this).getUnreadInquiryMessage(new UnreadMessageHandler(patientId), data);
	}

	class UnreadMessageHandler extends AsyncHttpResponseHandler {
		private final String TAG = "getUnreadInquiryMessage";
		/**
		 * The id the request was made for, so stored messages are tied to it even if the login
		 * changes before the reply.
		 */
		private String patientId;

		UnreadMessageHandler(String patientId) {
			this.patientId = patientId;
		}

		@Override
		public void onSuccess(int arg0, Header[] headers, byte[] arg1) {
			// Cleared before any check, so every outcome, early returns included, lets the next
			// tick send a request.
			mRequesting = false;
			if (!mStarted) {
				return;
			}
			if (arg1 == null || arg0 != 200) {
				Log.e(TAG, "server not reply and response code =" + arg0);
				return;
			}
			String response = new String(arg1);
			if (response.isEmpty()) {
				return;
			}
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			if (responMap == null || !HttpStatusEnum.HTTP_OK.getValue().equals(responMap.get("responseCode"))) {
				return;
			}
			ArrayList<InquiryMessage> list = new PaserJson().getInquiryMessages(responMap.get("returnObject"));
			DataBaseManager dbManager = DataBaseManager.getInstance(PushServicePatient.this);
			int newNum = 0;
			for (InquiryMessage message : list) {
				// 已存过的消息不再存
				List<InquiryMessage> messages = dbManager.getInquiryMessageById(message.getMessageId());
				// A message id already stored is skipped, so the overlapping 12-hour windows of
				// repeated polls neither insert it twice nor count it again.
				if (messages != null && messages.size() > 0) {
					continue;
				}
				message.setUserId(patientId);
				message.setIsSend(1);
				message.setIsLocFile(false);
				message.setIsUnread(true);
				dbManager.insertInquiryMessage(message);
				newNum++;
			}
			// Sends one broadcast per reply that added at least one message, not one per message.
			if (newNum > 0) {
				Log.i(TAG, "new message num = " + newNum);
				Intent intent = new Intent();
				intent.setAction(ACTION_NEW_MESSAGE);
				sendBroadcast(intent);
			}
		}

		@Override
		public void onFailure(int arg0, Header[] headers, byte[] arg1, Throwable arg2) {
			// Cleared here too; without this, one failed request would block all later polling.
			mRequesting = false;
			Log.i(TAG, "server not reply and response code =" + arg0);
		}
	}
}
