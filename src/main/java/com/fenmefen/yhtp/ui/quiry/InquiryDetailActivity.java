/*
 * Shows the message thread of one patient inquiry, lets the patient send text, photo and recorded
 * voice messages in it, and handles payment requests that arrive as messages. Stored messages come
 * from the local database 20 at a time, and older server messages are fetched page by page until a
 * page contains a message that is already stored. Each outgoing message is appended to the list
 * and database first, with its creation time in milliseconds as its id, and then uploaded; the
 * upload handler uses that id to mark the row sent or failed. The main handler brings payment
 * results, photo messages built on worker threads and recording volume levels back onto the UI
 * thread. Recording state, elapsed recording time and the camera output path are static fields
 * shared by the touch listener, the timer thread and a recreated activity.
 */
package com.fenmefen.yhtp.ui.quiry;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.buihha.audiorecorder.Mp3Recorder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.ImageUtil;
import com.fenmefen.common.utils.MyConstants;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.SysTools;
import com.fenmefen.common.utils.UrlUtil;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.common.widit.SendEncountRecordListener;
import com.fenmefen.yhtp.InquiryMessage;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.ChatMsgViewAdapter;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.bean.MedicalRecord;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.bean.PayResult;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.model.BillModel;
import com.fenmefen.yhtp.model.InquiryModel;
import com.fenmefen.yhtp.model.RecordModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.record.MedicalRecordActivity;
import com.fenmefen.yhtp.utils.AlipayUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Activity for one inquiry's chat; it also serves as the click listener for the send, album and
 * camera buttons and as the callback target for record lookups.
 */
public class InquiryDetailActivity extends ABaseActivity implements OnClickListener, SendEncountRecordListener {

    private static final String TAG = InquiryDetailActivity.class.getSimpleName();
    /**
     * Limit in seconds; the timer thread adds 0.2 to recodeTime every 200 ms sleep, so 30 seconds
     * is about 150 ticks before it asks imgHandle to stop the recorder.
     */
    private static int MAX_TIME = 30; // 最长录制时间
    /**
     * Recordings shorter than this many seconds are discarded with a warning toast instead of
     * being sent; at 0.2 s per tick that is about 5 ticks.
     */
    private static int MIX_TIME = 1; // 最短录制时间
    private static int RECORD_NO = 0; // 不在录音
    private static int RECORD_ING = 1; // 正在录音
    private static int RECODE_ED = 2; // 完成录音
    /**
     * Static state shared by RecondButtonListener, the ImgThread loop and imgHandle; it holds
     * RECORD_NO, RECORD_ING or RECODE_ED, and the timer loop keeps running only while it equals
     * RECORD_ING.
     */
    private static int RECODE_STATE = 0; // 录音状态
    /**
     * Elapsed seconds of the current recording, reset to zero when each timer run starts; both
     * stop paths read it for the minimum check and for the duration sent with the voice message.
     */
    private static float recodeTime = 0.0f; // 录音时长
    private static double voiceValue = 0.0; // 录音的音量值

    /**
     * Player handed to the chat adapter at construction; stopMediaPalyer stops and releases it and
     * then sets this field to null when the user leaves.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * A new recorder is created on every press of the record button, so this always refers to the
     * most recent recording.
     */
    private Mp3Recorder mr;
    /**
     * Recording dialog shown while the button is held; dialog_img is its image, which
     * setDialogImage swaps to reflect the volume.
     */
    private Dialog dialog;
    private ImageView dialog_img;
    private Thread recordThread;
    /**
     * Holds the payment confirmation dialog so that an open one is dismissed before another is
     * created.
     */
    private Dialog dlg;

    private ImageView chatting_mode_btn, btnMore, volume; /** 显示表情和更多功能的按钮 **/
    private Button mBtnSend;/** 发送消息按钮 **/
    private Button mBtnRcd;/** 录制消息按钮 **/
    /**
     * True while the press-to-record button is offered in place of keyboard input; the mode button
     * flips it.
     */
    private boolean btn_vocie = false;
    private EditText mEditTextContent;/** 消息输入框 **/
    private LinearLayout bottomBtnLay;
    private PullToRefreshListView chatListView;

    private String patientId;
    private Patient patient;
    /**
     * Messages in display order with the oldest first: database pages are added at the front and
     * new or sent messages at the back. The adapter shares this same list, so every change must be
     * followed by notifyDataSetChanged.
     */
    private LinkedList<InquiryMessage> chatList = new LinkedList<InquiryMessage>();

    private PatientInquiry mInquiry = null;
    /**
     * Formats the dateSended value of messages created locally.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private MyBroadcastReciver messageReciver;

    /**
     * Comma-separated receiver ids and their types, built once by initReceivers and copied into
     * every upload request.
     */
    private StringBuffer receivers;
    private StringBuffer receiverTypes;
    /**
     * Kept static and saved in onSaveInstanceState so that the camera result can still find the
     * file if the activity is recreated while the camera is open.
     */
    private static String picFileFullName; //拍照的照片的文件名，为fullPath
    private static String curEncounterId;
    /**
     * Message code used by saveImageInSDcard to pass a finished photo message from its worker
     * thread to the UI thread.
     */
    public static final int SEND_TAKE_BITMAP = 0x3EA;
    private ChatMsgViewAdapter mAdapter;

    /**
     * Tracks whether the row holding the album and camera buttons is open.
     */
    private boolean isDetailbtnVisible = false;
    private AlipayUtil alipayUtil;
    /**
     * Payment flow id taken from the payment message the user last tapped; payment success polls
     * with it, and unread payment messages are stamped with it.
     */
    private String flowId;

    /**
     * Created on the main thread, so every case below runs on the UI thread and may touch
     * chatList, the adapter and the dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // PayResult parses the raw result string; after a success toast the first
                // completion check is delayed by 2 seconds, and checkDonePatientFlow then
                // reschedules itself until the server reports the flow as done.
                case AlipayUtil.SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(InquiryDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                checkDonePatientFlow(flowId);
                            }
                        }, 2000);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(InquiryDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InquiryDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 2:
                    // Shows whatever object the message carries as the text of a check result.
                    Toast.makeText(InquiryDetailActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // The photo message built on a worker thread is added here so that addMessageData,
                // which changes chatList and the adapter, runs on the UI thread; its local content
                // is the saved image path, which also becomes the upload file.
                case SEND_TAKE_BITMAP:
                    Bundle data = msg.getData();
                    InquiryMessage message = (InquiryMessage) data.getSerializable("message");
                    addMessageData(message, new File(message.getLocalMessageContent()));
                    break;
                case 1010:
                    // This handler is passed to each Mp3Recorder; a message with this code carries
                    // a Double volume value that chooses the frame of the recording dialog.
                    double voiceValue = (Double) msg.obj;
                    setDialogImage(voiceValue);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved path is restored only when the static field is empty, which is the case after
        // the process was restarted; otherwise the static value is kept.
        if (savedInstanceState != null && picFileFullName == null) {
            picFileFullName = savedInstanceState.getString("picFileFullName");
        }
        setContentView(R.layout.activity_inquiry_detail);
        if (getIntent() != null) {
            // The "inquiry" extra is required: the next statements and almost every method
            // dereference mInquiry.
            mInquiry = (PatientInquiry) getIntent().getSerializableExtra("inquiry");
        }
        patientId = MyPreference.getInstance(this).getPatientId();
        // Marks this inquiry's stored messages as read before the thread is displayed.
        DataBaseManager.getInstance(this).updateMessageReaded(patientId, mInquiry.getInquiryId());
        // Must run before any message is sent, because addMessageData and reAddMessageData read
        // receivers and receiverTypes.
        initReceivers();
        patientId = MyPreference.getInstance(this).getPatientId();
        patient = MyPreference.getInstance(this).getPatient();
        // Builds the views and the adapter, then loads local messages and starts the server sync,
        // in that order.
        init();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("patient_new_message");
        messageReciver = new MyBroadcastReciver();
        // Listens for "patient_new_message" until onDestroy unregisters the receiver.
        this.registerReceiver(messageReciver, intentFilter);

        // The payment helper receives the same handler whose SDK_PAY_FLAG case reads payment
        // results.
        alipayUtil = new AlipayUtil(this, handler);
    }

    private void init() {
        // Order matters: initViews creates chatListView and mAdapter, which initDate uses, and
        // getMessageData's response handler then fills the same list.
        initTitleBar();
        initViews();
        initDate(true);
        getMessageData();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The bottom row holds btn1 and btn2, which onClick routes to the album and the camera.
        bottomBtnLay = (LinearLayout) findViewById(R.id.bottom_btns);
        ImageButton btn1 = (ImageButton) bottomBtnLay.findViewById(R.id.btn1);
        ImageButton btn2 = (ImageButton) bottomBtnLay.findViewById(R.id.btn2);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);

        chatting_mode_btn = (ImageView) findViewById(R.id.ivPopUp);
        mBtnRcd = (Button) findViewById(R.id.btn_rcd);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        btnMore = (ImageView) findViewById(R.id.btn_more);
        mBtnSend.setOnClickListener(this);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

        MyEditTextListener editListener = new MyEditTextListener();
        mEditTextContent.addTextChangedListener(editListener);

        LayoutInflater.from(this).inflate(R.layout.record_voiceview, null);
        RecondButtonListener b = new RecondButtonListener();
        // 录音listener
        mBtnRcd.setOnTouchListener(b);

        /** 切换语音与文字输入 **/
        chatting_mode_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving voice mode hides the button row and the record button, shows the
                // keyboard and scrolls to the newest message; the scroll is repeated after 300 ms,
                // once the keyboard has had time to appear.
                if (btn_vocie) {
                    bottomBtnLay.setVisibility(View.GONE);
                    mBtnRcd.setVisibility(View.VISIBLE);
                    mBtnRcd.setVisibility(View.GONE);
                    chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn);
                    btn_vocie = false;
                    mBtnRcd.setVisibility(View.GONE);
                    ((ListView) chatListView.getRefreshableView()).setSelection(chatList.size());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEditTextContent, 0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ListView) chatListView.getRefreshableView()).setSelection(chatList.size());
                        }
                    }, 300);

                } else {
                    // Entering voice mode hides the keyboard and shows the press-to-record button
                    // in its place.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                    mBtnRcd.setVisibility(View.VISIBLE);
                    btn_vocie = true;
                    chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_msg_btn);

                }
            }
        });

        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album and camera row and the keyboard are never left open together: opening
                // the row hides the keyboard.
                if (isDetailbtnVisible) {
                    bottomBtnLay.setVisibility(View.GONE);
                    isDetailbtnVisible = false;
                } else {
                    bottomBtnLay.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                    isDetailbtnVisible = true;
                }
            }
        });

        mEditTextContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the EditText still handle the touch itself. When the
                // keyboard request succeeds, the button row closes and the list scrolls to the
                // newest message after 300 ms.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isInputMode = imm.showSoftInput(v, 2);
                if (isInputMode) {
                    bottomBtnLay.setVisibility(View.GONE);
                    isDetailbtnVisible = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ListView) chatListView.getRefreshableView()).setSelection(chatList.size());
                        }
                    }, 300);
                }
                return false;
            }
        });
        initListView();
    }

    /**
     * Wires the shared chatList to the adapter, together with the patient id, player and inquiry,
     * and sets up paging and item taps.
     */
    private void initListView() {
        chatListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mAdapter = new ChatMsgViewAdapter(this, patientId, chatList, mMediaPlayer, mInquiry);
        chatListView.setAdapter(mAdapter);
        // Only pulling down from the top is enabled; it loads the next older database page through
        // initDate(false). The pull-up callback is empty.
        chatListView.setMode(Mode.PULL_FROM_START);
        chatListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initDate(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        chatListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one for the header row that the pull-to-refresh
                // list adds, so position 1 is chatList index 0.
                final InquiryMessage message = chatList.get(position - 1);
                // Type 0 messages are payment requests: their other field holds the flow id, their
                // content is shown in a confirm dialog, and confirming opens PayConfirmActivity
                // with the flow id and the doctor name.
                if (message.getInquiryMessageType() == 0) {
                    flowId = message.getOther();
                    DialogHelper dh = new DialogHelper(InquiryDetailActivity.this);
                    // Closes any previous dialog first so that at most one payment dialog is open.
                    if (dlg != null) {
                        dlg.dismiss();
                        dlg = null;
                    }
                    dlg = dh.ShowCashCommon(message.getInquiryMessageContent(), R.string.queding, R.string.cancel, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(InquiryDetailActivity.this, PayConfirmActivity.class);
                            intent.putExtra("flowId", message.getOther());
                            intent.putExtra("doctorName", mInquiry.getDoctorName());
                            startActivity(intent);
                            if (dlg != null) {
                                dlg.dismiss();
                                dlg = null;
                            }

                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });
                    // The dialog can only be closed with its buttons, not by touching outside it.
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.show();
                }
            }
        });
    }

    /**
     * Reads up to 20 stored messages, using the current list size as the offset: the first call
     * reads from 0 and a pull after that from 20. Each returned message is put at the front in
     * turn, so the result order is reversed; a page [a, b, c] becomes c, b, a ahead of the
     * existing rows.
     */
    private void initDate(boolean isFirst) {
        List<InquiryMessage> meList = DataBaseManager.getInstance(this).getInquiryMessages(patientId, mInquiry.getInquiryId() + "", 20, chatList.size());
        for (InquiryMessage message : meList) {
            chatList.addFirst(message);
        }
        mAdapter.notifyDataSetChanged();
        // Only the first load jumps to the newest message; a pull keeps the current scroll
        // position.
        if (isFirst) {
            chatListView.getRefreshableView().setSelection(chatList.size());
        }
        // Ends the refresh indicator 50 ms later, on first load as well as after a pull.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatListView.onRefreshComplete();
            }
        }, 50);

    }

    /**
     * Receives the pages of older server messages that getMessageData requests, stores the unseen
     * ones and keeps paging.
     */
    AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
        private final String TAG = "login";

        @Override
        public void onSuccess(int arg0, Header[] headers, byte[] arg1) {
            // A non-200 status or a missing body shows an error toast and stores nothing.
            if (arg1 == null || arg0 != 200) {
                Log.e(TAG, "login server not reply and response code =" + arg0);
                Toast.makeText(InquiryDetailActivity.this, getString(R.string.inquiry_error), YHTApp.TOST_TIME).show();
                if (arg1 != null) {
                    Log.i(TAG, "login request get response = " + new String(arg1));
                }
                return;
            }
            String response = new String(arg1);
            Log.i(TAG, "login request get response = " + response);
            if (response == null || response.isEmpty()) {
                return;
            }
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
            // The body is read as a flat map; any responseCode other than HTTP_OK's value shows
            // that code's error text and stops.
            if (responMap == null || !responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
                if (responMap == null) {
                    Toast.makeText(InquiryDetailActivity.this, getString(R.string.inquiry_error), YHTApp.TOST_TIME).show();
                } else {
                    Toast.makeText(InquiryDetailActivity.this, HttpStatusEnum.getErrorStr(InquiryDetailActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
                }
                return;
            }
            PaserJson pJson = new PaserJson();
            ArrayList<InquiryMessage> list = pJson.getInquiryMessages(responMap.get("returnObject"));
            boolean isHasNew = false;
            boolean isEnd = false;
            if (list != null) {
                // Moves the server offset forward by the page size, so after two full pages of 20
                // the next request starts at 40.
                fromServerMessageNum = fromServerMessageNum + list.size();
            }
            // A null parse result leaves nothing to store or page through.
            if (list == null) {
                return;
            }
            // Server messages are stored as sent, read and remote. A message whose messageId is
            // already in the database is skipped and sets isEnd, which stops further paging after
            // this page.
            for (InquiryMessage message : list) {
                message.setUserId(patientId);
                message.setIsSend(1);
                message.setIsLocFile(false);
                message.setIsUnread(false);
                List<InquiryMessage> messages = DataBaseManager.getInstance(InquiryDetailActivity.this)
                        .getInquiryMessageById(message.getMessageId());
                if (messages != null && messages.size() > 0) {
                    isEnd = true;
                    continue;
                }
                DataBaseManager.getInstance(InquiryDetailActivity.this).insertInquiryMessage(message);
                isHasNew = true;
            }
            // When something was inserted and the list already has rows, only the messages newer
            // than the last row's messageId are read back and appended; an empty list is filled
            // with a fresh first database page instead.
            if (isHasNew) {
                if (chatList.size() > 0) {
                    int lastedMessageId = chatList.getLast().getMessageId();
                    List<InquiryMessage> newMessages = DataBaseManager.getInstance(InquiryDetailActivity.this).getNewInquiryMessage(lastedMessageId);
                    chatList.addAll(newMessages);
                } else {
                    initDate(true);
                }
                mAdapter.notifyDataSetChanged();
                chatListView.onRefreshComplete();
            }
            // Another page is requested while pages are non-empty and contain no stored message;
            // for example, three new pages of 20 followed by a page holding a known id make four
            // requests in total.
            if (list.size() > 0 && !isEnd) {
                getMessageData();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] headers, byte[] arg1, Throwable arg2) {
            chatListView.onRefreshComplete();
            Toast.makeText(InquiryDetailActivity.this, getString(R.string.inquiry_error), YHTApp.TOST_TIME).show();
            Log.i(TAG, "login server not reply and response code =" + arg0);
            if (arg1 != null) {
                Log.i(TAG, "login server not reply and response arg2 =" + new String(arg1));
            }
        }
    };

    /**
     * Number of server messages received so far, used as startIndex; it only grows, by each page's
     * size.
     */
    private int fromServerMessageNum = 0;

    /**
     * Asks the server for 20 messages of this inquiry, starting at fromServerMessageNum.
     */
    private void getMessageData() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("inquiryMessage.inquiryId", mInquiry.getInquiryId() + "");
        data.put("startIndex", fromServerMessageNum + "");
        data.put("pageCnt", "20");
        InquiryModel.getQuiryModel(this).getOldMessageInquiryMessage(httpHandler, data);
    }

    /**
     * One instance per upload, keyed by the message's local id (its creation time in ms), so the
     * response updates the matching row in the database and in chatList.
     */
    class MyFileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
        private final String TAG = "MyAsyncHttpResponseHandler";
        private long timeFlag;

        public MyFileAsyncHttpResponseHandler(long timeFlag) {
            this.timeFlag = timeFlag;
        }

        @Override
        public void onSuccess(int arg0, Header[] headers, byte[] arg1) {
            Log.e("PARK", "send ok");
            // A bad status or missing body marks the message as failed (state 2) with server id
            // -1.
            if (arg1 == null || arg0 != 200) {
                Log.e(TAG, "login server not reply and response code =" + arg0);
                if (arg1 != null) {
                    Log.i(TAG, "response = " + new String(arg1));
                }
                updateId(-1, "", 2);
                return;
            }
            String response = new String(arg1);
            Log.i(TAG, "response = " + response);
            // An empty body returns without an update, leaving the row in its current send state.
            if (response == null || response.isEmpty()) {
                return;
            }
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
            if (responMap == null || !responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
                updateId(-1, "", 2);
                return;
            }
            PaserJson pJson = new PaserJson();
            // On success the server's messageId and content are written with state 1; if the
            // payload does not parse into a message, nothing is updated.
            InquiryMessage messageData = pJson.getInquiryMessage(responMap.get("returnObject"));
            if (messageData != null) {
                updateId(messageData.getMessageId(), messageData.getInquiryMessageContent(), 1);
            }
        }

        @Override
        public void onFailure(int arg0, Header[] headers, byte[] arg1, Throwable arg2) {
            if (arg1 != null && arg1.length > 0) {
                String result = new String(arg1);
                Log.i(TAG, "response = " + result);
            }
            updateId(-1, "", 2);
        }

        /**
         * Updates the database row found by timeFlag, then sets the same state on every in-memory
         * message whose id equals timeFlag; rows with a null id are skipped.
         */
        void updateId(int inquiryMessageId, String inquiryMessageContent, int type) {
            DataBaseManager.getInstance(InquiryDetailActivity.this).updateInquiryMessageById(inquiryMessageId, inquiryMessageContent, timeFlag, type);
            for (InquiryMessage mess : chatList) {
                if (mess == null || mess.getId() == null) {
                    continue;
                }
                // getId returns a wrapper that is unboxed here, so this is a numeric comparison
                // with the long key.
                if (mess.getId() == timeFlag) {
                    mess.setIsSend(type);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The message is shown and stored before the request is made, so it appears at once with the
     * state set by createLocMessage, and the upload handler later changes that state.
     */
    private void addMessageData(final InquiryMessage message, File file) {
        chatList.addLast(message);
        DataBaseManager.getInstance(this).insertInquiryMessage(message);

        // The form body carries type, inquiry id, content passed through UrlUtil.stringReplace,
        // sender, sender type 1, the other field and the receiver lists.
        StringBuffer paramStr = new StringBuffer();
        paramStr.append("inquiryMessage.inquiryMessageType=").append(message.getInquiryMessageType());
        paramStr.append("&inquiryMessage.inquiryId=").append(mInquiry.getInquiryId());
        paramStr.append("&inquiryMessage.inquiryMessageContent=").append(UrlUtil.stringReplace(message.getLocalMessageContent()));
        paramStr.append("&inquiryMessage.sender=").append(patientId);
        paramStr.append("&inquiryMessage.senderType=").append(1);
        paramStr.append("&inquiryMessage.other=").append(message.getOther());
        paramStr.append("&receivers=").append(receivers.toString());
        paramStr.append("&receiverTypes=").append(receiverTypes.toString());
        Log.d("PARK", "start send voice");
        RequestParams params = null;
        // A file part is added only when a file is given and it exists; text messages pass null.
        // If the file cannot be opened, params stays null and the request is sent without a file.
        if (file != null) {
            try {
                if (file.exists()) {
                    params = new RequestParams();
                    params.put("file", file);
                    Log.d("PARK", "params="+params.toString());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        Log.d("PARK", "paramStr="+paramStr.toString());
        // The handler is keyed by the local id so the result can find this row again.
        InquiryModel.getQuiryModel(this).addInquiryMessage(new MyFileAsyncHttpResponseHandler(message.getId()), params, paramStr.toString());
        mAdapter.notifyDataSetChanged();
        // Scrolls to the newest row, which is the message just appended.
        chatListView.getRefreshableView().setSelection(chatList.size());
    }

    /**
     * Sends again a message that is already in the list and the database: the request is the same
     * as in addMessageData, but nothing is added again, and the state is reset to 0 before the
     * request.
     */
    public void reAddMessageData(final InquiryMessage message, File file) {
        StringBuffer paramStr = new StringBuffer();
        paramStr.append("inquiryMessage.inquiryMessageType=").append(message.getInquiryMessageType());
        paramStr.append("&inquiryMessage.inquiryId=").append(mInquiry.getInquiryId());
        paramStr.append("&inquiryMessage.inquiryMessageContent=").append(UrlUtil.stringReplace(message.getLocalMessageContent()));
        paramStr.append("&inquiryMessage.sender=").append(patientId);
        paramStr.append("&inquiryMessage.senderType=").append(1);
        paramStr.append("&inquiryMessage.other=").append(message.getOther());
        paramStr.append("&receivers=").append(receivers.toString());
        paramStr.append("&receiverTypes=").append(receiverTypes.toString());
        RequestParams params = null;
        if (file != null) {
            try {
                if (file.exists()) {
                    params = new RequestParams();
                    params.put("file", file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        message.setIsSend(0);
        InquiryModel.getQuiryModel(this).addInquiryMessage(new MyFileAsyncHttpResponseHandler(message.getId()), params, paramStr.toString());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The id is the current time in ms, which also keys the upload handler. Callers pass patientId
     * as the first argument; it becomes userId and sender, and Integer.parseInt throws
     * NumberFormatException if it is not numeric.
     */
    private InquiryMessage createLocMessage(String doctorId, int type, String content) {
        InquiryMessage message = new InquiryMessage();
        message.setId(new Date().getTime());
        message.setIsSend(0);
        message.setIsDelete(0);
        message.setIsLocFile(true);
        message.setUserId(doctorId);
        message.setIsUnread(false);
        message.setInquiryMessageType(type);
        message.setInquiryId(mInquiry.getInquiryId());
        message.setLocalMessageContent(content);
        message.setSender(Integer.parseInt(doctorId));
        message.setSenderType(1);
        message.setDateSended(sdf.format(new Date()));
        return message;
    }

    /**
     * The main doctor comes first, then each doctor from getDoctors, all with type 0; for example,
     * doctor 7 plus doctors 8 and 9 give receivers "7,8,9" and types "0,0,0".
     */
    private void initReceivers() {
        receivers = new StringBuffer();
        receiverTypes = new StringBuffer();

        receivers.append(mInquiry.getDoctorId());
        receiverTypes.append(0);
        if (mInquiry.getDoctors() == null) {
            return;
        }
        for (Doctor doctor : mInquiry.getDoctors()) {
            receivers.append(",").append(doctor.getDoctorId());
            receiverTypes.append(",").append(0);
        }
    }

    private void initTitleBar() {
        ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
        // The back arrow marks messages read, finishes the activity, hides the keyboard and
        // releases the player.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataBaseManager.getInstance(InquiryDetailActivity.this).updateMessageReaded(patientId, mInquiry.getInquiryId());
                InquiryDetailActivity.this.finish();

                if (mEditTextContent != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                }
                stopMediaPalyer();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        if (mInquiry == null) {
            title.setText("问询详情");
        } else {
            String titleStr = "";
            // Names of the listed doctors are joined with "、" and blank names are skipped; the
            // main doctor's name goes last, so listed doctors A and B with main doctor C give
            // "A、B、C".
            if (mInquiry.getDoctors() != null && mInquiry.getDoctors().size() > 0) {
                for (int i = 0; i < mInquiry.getDoctors().size(); i++) {
                    if (mInquiry.getDoctors().get(i).getDoctorName() != null && !mInquiry.getDoctors().get(i).getDoctorName().trim().equals("")) {
                        titleStr = titleStr + mInquiry.getDoctors().get(i).getDoctorName() + "、";
                    }
                }
            }
            if (mInquiry.getDoctorName() != null) {
                title.setText(titleStr + mInquiry.getDoctorName());
            } else {
                title.setText(titleStr);
            }
        }
        ImageView righteButton = (ImageView) findViewById(R.id.right_btn);
        // The right title button is hidden but still takes up its space.
        righteButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Routes the album, camera and send buttons; send does nothing when the input is empty.
        switch (v.getId()) {
            case R.id.btn1:
                openAlbum();
                break;
            case R.id.btn2:
                takePicture();
                break;
            case R.id.btn_send:
                if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                    // The text is trimmed and sent as a type 1 message with no file, then the
                    // input is cleared.
                    String content = mEditTextContent.getText().toString().trim();
                    InquiryMessage message = createLocMessage(patientId, 1, content);
                    message.setInquiryMessageContent(content);
                    addMessageData(message, null);
                    mEditTextContent.setText("");
                }
                break;
        }
    }

    @Override
    public void onPatientLookupSuccess() {
        // Redraws the list so the adapter can show the looked-up data.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPatientLookupFailure(String encounterIdenfifier) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) // 按下监听
    {
        // A first, non-repeated back press stops audio, finishes the activity and marks messages
        // read; the method returns false for every key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            stopMediaPalyer();
            this.finish();
            DataBaseManager.getInstance(InquiryDetailActivity.this).updateMessageReaded(patientId, mInquiry.getInquiryId());
        }
        return false;
    }

    private void stopMediaPalyer() {
        // After release the field is set to null, so a later call does nothing; any exception is
        // only printed.
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getCurEncountId() {
        return curEncounterId;
    }

    /**
     * Does nothing when notices are off. Otherwise it posts an empty notification whose defaults
     * add sound and vibration as the preferences allow; the pattern waits 0 ms, vibrates 100 ms,
     * pauses 200 ms and vibrates 300 ms. Using id 2 each time replaces the previous notification.
     */
    public void playSoundAndVibrate() {
        boolean isNotice = MyPreference.getInstance(this).getIsNotice();
        boolean isNoticeVoice = MyPreference.getInstance(this).getIsNoticeVoice();
        boolean isNoticeShake = MyPreference.getInstance(this).getIsNoticeShake();
        if (!isNotice) {
            return;
        }
        NotificationManager mgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        Notification nt = new Notification();
        // 设置默认的提示音等。
        if (isNoticeVoice) {
            nt.defaults |= Notification.DEFAULT_SOUND;
        }
        if (isNoticeShake) {
            nt.defaults |= Notification.DEFAULT_VIBRATE;// 震动
            long[] vibrate = {0, 100, 200, 300};
            nt.vibrate = vibrate;
        }
        mgr.notify(2, nt);
    }

    /**
     * Called for "patient_new_message": appends this inquiry's unread stored messages, alerts the
     * user, redraws, and marks them read so the next broadcast does not return them again.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("patient_new_message")) {
                List<InquiryMessage> newMessageList = DataBaseManager.getInstance(context).getUnreadInquiryMessages(patientId, mInquiry.getInquiryId() + "");
                if (newMessageList != null && newMessageList.size() > 0) {
                    chatList.addAll(newMessageList);
                    playSoundAndVibrate();
                    mAdapter.notifyDataSetChanged();
                    DataBaseManager.getInstance(context).updateMessageReaded(patientId, mInquiry.getInquiryId());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the activity is destroyed.
        if (messageReciver != null) {
            this.unregisterReceiver(messageReciver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the camera and code 2 the album. The rotation angle is read on the main
        // thread, while decoding and saving run on a new thread whose result comes back through
        // SEND_TAKE_BITMAP.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "获取图片成功，path=" + picFileFullName);
                // picFileFullName is set in takePicture and restored from the saved state if the
                // process was killed before the result arrived.
                Uri uri = Uri.parse(picFileFullName);
                final int angle = ImageUtil.getImageAngle(uri);
                new Thread() {
                    public void run() {
                        Bitmap sendTakeBitmap = compBitmap(picFileFullName);
                        saveImageInSDcard(sendTakeBitmap, angle);
                    }
                }.start();

            } else if (resultCode != RESULT_CANCELED) {
                // Only results other than OK and cancel are logged; a cancelled capture is
                // ignored.
                Log.e(TAG, "拍照失败");
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {

                // The picked image Uri is turned into a file path before decoding; a null Uri
                // sends nothing.
                Uri selectedImage = data.getData();
                final int angle = ImageUtil.getImageAngle(this, selectedImage);
                if (selectedImage != null) {
                    final String realPath = getRealPathFromURI(selectedImage);
                    new Thread() {
                        public void run() {
                            Bitmap sendTakeBitmap = compBitmap(realPath);
                            saveImageInSDcard(sendTakeBitmap, angle);
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Decodes with inSampleSize 4, which cuts each side to a quarter, and with RGB_565, which uses
     * 2 bytes per pixel; a 4000x3000 photo becomes 1000x750, about 1.5 MB. An empty path or a
     * missing file returns null.
     */
    private Bitmap compBitmap(String realPath) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(realPath)) {
            try {
                InputStream is = new FileInputStream(realPath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inTempStorage = new byte[100 * 1024];
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inPurgeable = true;
                opts.inSampleSize = 4;
                opts.inInputShareable = true;
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Reads the DATA column for the Uri; on any exception, including a null cursor, it falls back
     * to the Uri's own path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } catch (Exception e) {
            res = contentUri.getPath();
        }
        return res;
    }

    /*
     * 往SD卡写入文件的方法
     */
    @SuppressWarnings("deprecation")
    private void saveImageInSDcard(Bitmap photo, int angle) {
        // A null bitmap, as returned when decoding failed, ends the process here without sending
        // anything.
        if (photo == null) {
            return;
        }
        try {
            // Rotates by the angle the image data reports, so the sent photo is upright.
            if (angle != 0) {
                Matrix m = new Matrix();
                int width = photo.getWidth();
                int height = photo.getHeight();
                m.setRotate(angle); // 旋转angle度
                photo = Bitmap.createBitmap(photo, 0, 0, width, height, m, true);// 从新生成图片
            }
            // The saved path becomes the content of a type 2 message, which is handed to the UI
            // thread through the handler; any exception is only printed.
            String filePath = ImageUtil.saveBitmap(photo); // 保存到sdcard
            InquiryMessage message = createLocMessage(patientId, 2, filePath);
            android.os.Message picMessage = new android.os.Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", message);
            picMessage.setData(bundle);
            picMessage.what = SEND_TAKE_BITMAP;
            handler.sendMessage(picMessage); // 通知界面增加一条消息记录,失败不做处理

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bitmap can be recycled once it has been saved, because the message carries only
            // the file path.
            if (photo != null && !photo.isRecycled()) {
                photo.recycle();
                photo = null;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void replaceContentWith(int tag, ABaseFragment fragment) {

    }

    @Override
    public void replaceContentWith(ABaseFragment fragment) {

    }

    /**
     * Custom centered toast with an icon, shown when a recording is shorter than MIX_TIME.
     */
    void showWarnToast() {
        Toast toast = new Toast(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);

        // 定义一个ImageView
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.voice_to_short); // 图标

        TextView mTv = new TextView(this);
        mTv.setText("时间太短   录音失败");
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);

        // 将ImageView和ToastView合并到Layout中
        linearLayout.addView(imageView);
        linearLayout.addView(mTv);
        linearLayout.setGravity(Gravity.CENTER);// 内容居中
        linearLayout.setBackgroundResource(R.drawable.record_bg);// 设置自定义toast的背景

        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);// 起点位置为中间
        toast.show();
    }

    // 录音时显示Dialog界面
    void showVoiceDialog() {
        // A new full-screen dialog without a title is built for each recording, and dialog_img
        // points into the newest one.
        dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.my_voice_dialog);
        dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);// 动画图片
        dialog.show();
    }

    void mythread() {
        // Starts the timer thread for the recording; it stops on its own once RECODE_STATE leaves
        // RECORD_ING.
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }

    // 根据输入内容切换发送按钮和更多按钮
    class MyEditTextListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty input shows the more button and hides send; any text swaps the two.
            if (s != null && s.length() == 0) {
                mBtnSend.setVisibility(View.INVISIBLE);
                btnMore.setVisibility(View.VISIBLE);
            } else {
                mBtnSend.setVisibility(View.VISIBLE);
                btnMore.setVisibility(View.INVISIBLE);
            }
        }

    }

    // 录音Thread
    private Runnable ImgThread = new Runnable() {
        // Built during field initialization on the main thread, so its stop logic runs on the UI
        // thread.
        @SuppressLint("HandlerLeak")
        Handler imgHandle = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:

                        // Same steps as releasing the button. RECODE_STATE changes first so that
                        // the timer loop exits and any further stop messages become no-ops.
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {
                                mr.stopRecording();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (recodeTime < MIX_TIME) {
                                showWarnToast();
                                RECODE_STATE = RECORD_NO;
                                return;
                            }
                            sendVoiceFile(recodeTime);

                        }
                        break;
                }
            }
        };

        public void run() {
            recodeTime = 0.0f;
            while (RECODE_STATE == RECORD_ING) {
                // The loop keeps sending stop messages until the state changes, which imgHandle's
                // state check makes harmless; a MAX_TIME of 0 turns the limit off.
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    imgHandle.sendEmptyMessage(0);
                } else {
                    try {
                        Thread.sleep(200);
                        // The 0.2 s step counts ticks, not measured time, so the duration is a
                        // count of sleeps: 5 ticks come to about 1 second.
                        recodeTime += 0.2;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void sendVoiceFile(float recodeTime) {
        // Every recording is written to the same path under FILE_DIR, and the path is sent as a
        // type 4 message with the file attached.
        String filePath = MyConstants.FILE_DIR + Mp3Recorder.talkSoundName;
        InquiryMessage message = createLocMessage(patientId, 4, filePath);
        // The duration is truncated to whole seconds, so 3.8 s is sent as "3".
        message.setOther(String.valueOf((int) recodeTime));
        addMessageData(message, new File(message.getLocalMessageContent()));
    }

    // 录音Button
    class RecondButtonListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // 按下语音录制按钮时返回false执行父类OnTouch
                case MotionEvent.ACTION_DOWN:
                    // On system versions starting with "5" recording is refused with a toast, and
                    // nothing is started.
                    if (SysTools.getOSVersion().startsWith("5")) {
                        Toast.makeText(InquiryDetailActivity.this, "对不起，语音功能暂不支持5.0系统", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // A press while already recording is ignored. The state is set before the
                    // timer starts, so its loop runs; the dialog is shown, recording begins and
                    // then the timer starts.
                    if (RECODE_STATE != RECORD_ING) {
                        mr = new Mp3Recorder(patientId, handler);
                        RECODE_STATE = RECORD_ING;
                        showVoiceDialog();
                        try {
                            mr.startRecording();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mythread();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Stops only if still recording, since the timer may already have stopped at
                    // MAX_TIME. Too short a recording shows the warning and resets the state;
                    // otherwise the file is sent and the state stays RECODE_ED until the next
                    // press.
                    if (RECODE_STATE == RECORD_ING) {
                        RECODE_STATE = RECODE_ED;
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            mr.stopRecording();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (recodeTime < MIX_TIME) {
                            showWarnToast();
                            RECODE_STATE = RECORD_NO;
                            return false;
                        }
                        sendVoiceFile(recodeTime);
                    }
                    break;
            }
            // Returns false in every case, so the button still handles the touch itself.
            return false;
        }
    }

    void setDialogImage(double voiceValue) {
        // Maps rising volume values to rising animation frames; for example, 31 selects frame 03
        // and 60 selects frame 14.
        if (voiceValue < 25.0) {
            dialog_img.setImageResource(R.drawable.record_animate_01);
        } else if (voiceValue > 25.0 && voiceValue < 30.0) {
            dialog_img.setImageResource(R.drawable.record_animate_02);
        } else if (voiceValue > 30.0 && voiceValue < 32.0) {
            dialog_img.setImageResource(R.drawable.record_animate_03);
        } else if (voiceValue > 32.0 && voiceValue < 34.0) {
            dialog_img.setImageResource(R.drawable.record_animate_04);
        } else if (voiceValue > 34.0 && voiceValue < 36.0) {
            dialog_img.setImageResource(R.drawable.record_animate_05);
        } else if (voiceValue > 38.0 && voiceValue < 40.0) {
            dialog_img.setImageResource(R.drawable.record_animate_06);
        } else if (voiceValue > 40.0 && voiceValue < 42.0) {
            dialog_img.setImageResource(R.drawable.record_animate_07);
        } else if (voiceValue > 42.0 && voiceValue < 44.0) {
            dialog_img.setImageResource(R.drawable.record_animate_08);
        } else if (voiceValue > 44.0 && voiceValue < 46.0) {
            dialog_img.setImageResource(R.drawable.record_animate_09);
        } else if (voiceValue > 46.0 && voiceValue < 48.0) {
            dialog_img.setImageResource(R.drawable.record_animate_10);
        } else if (voiceValue > 48.0 && voiceValue < 50.0) {
            dialog_img.setImageResource(R.drawable.record_animate_11);
        } else if (voiceValue > 50.0 && voiceValue < 52.0) {
            dialog_img.setImageResource(R.drawable.record_animate_12);
        } else if (voiceValue > 52.0 && voiceValue < 55.0) {
            dialog_img.setImageResource(R.drawable.record_animate_13);
        } else if (voiceValue > 55.0) {
            dialog_img.setImageResource(R.drawable.record_animate_14);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 独立调用摄像头拍照
     */
    public void takePicture() {
        // Needs mounted external storage. The photo goes to a millisecond-named jpg in the public
        // pictures folder, and its path is kept in picFileFullName so that result code 1 can find
        // it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 直接调用相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
            picFileFullName = outFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            intent.putExtra("android.intent.extra.videoQuality", 1);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    public void openAlbum() {
        // Opens the image picker; the result comes back with request code 2.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    private void searchRecordById() {
        // Looks up the inquiry's medical record by id; the response handler opens
        // MedicalRecordActivity with it.
        Map<String, String> data = new HashMap<String, String>();
        if (mInquiry != null) {
            data.put("medicalRecord.recordId", mInquiry.getMedicalRecordId() + "");
            RecordModel.getRecordModel(this).getByIdMedicalRecord(httpHandlerSearchRecord, data);
        } else {
            Log.e("InquiryDetailActivity", "searchRecordById() => mDoctorInquiry is null");
        }
    }

    AsyncHttpResponseHandler httpHandlerSearchRecord = new AsyncHttpResponseHandler() {
        private final String TAG = "httpHandlerSearchRecord";

        @Override
        public void onSuccess(int arg0, Header[] headers, byte[] arg1) {
            // Any failure only shows a toast; a parsed record is passed in a Bundle to
            // MedicalRecordActivity.
            if (arg1 == null || arg0 != 200) {
                Log.e(TAG, "server not reply and response code =" + arg0);
                Toast.makeText(InquiryDetailActivity.this, "查询病历失败", YHTApp.TOST_TIME).show();
                if (arg1 != null)
                    Log.i(TAG, "request get response = " + new String(arg1));
                return;
            }
            String response = new String(arg1);
            Log.i(TAG, "request get response = " + response);
            if (response == null || response.isEmpty()) {

                return;
            }
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
            if (responMap == null || !responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
                if (responMap == null)
                    Toast.makeText(InquiryDetailActivity.this, "查询病历失败", YHTApp.TOST_TIME).show();
                else
                    Toast.makeText(InquiryDetailActivity.this, HttpStatusEnum.getErrorStr(InquiryDetailActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
                return;
            }
            PaserJson pJson = new PaserJson();
            MedicalRecord record = pJson.getMedicalRecord(responMap.get("returnObject"));

            Intent intent = new Intent();
            intent.setClass(InquiryDetailActivity.this, MedicalRecordActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("record", record);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onFailure(int arg0, Header[] headers, byte[] arg1, Throwable arg2) {

            Toast.makeText(InquiryDetailActivity.this, "查询病历失败", YHTApp.TOST_TIME).show();
            Log.i(TAG, "server not reply and response code =" + arg0);
            if (arg1 != null)
                Log.i(TAG, "server not reply and response arg2 =" + new String(arg1));
        }
    };

    // 查询支付是否完成，未完成则继续查询
    private void checkDonePatientFlow(final String patientFlowId) {
        // Polls again after 2 seconds only when the response parses with an OK code and
        // returnObject is not "true"; an error, a bad status or a network failure ends the
        // polling.
        Map<String, String> data = new HashMap<String, String>();
        data.put("patientFlow.patientFlowId", patientFlowId);
        BillModel.getBillModel(this).checkDonePatientFlow(new AsyncHttpResponseHandler() {
            private final String TAG = "httpHandlerCheckDone";

            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] arg1) {
                if (arg1 == null || arg0 != 200) {
                    Log.e(TAG, "server not reply and response code =" + arg0);
                    if (arg1 != null)
                        Log.i(TAG, "request get response = " + new String(arg1));
                    return;
                }
                String response = new String(arg1);
                Log.i(TAG, "request get response = " + response);
                if (response == null || response.isEmpty()) {

                    return;
                }
                Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())
                        && !responMap.get("returnObject").equals("true")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkDonePatientFlow(patientFlowId);
                        }
                    }, 2000);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg1, Throwable arg2) {
                Log.i(TAG, " server not reply and response code =" + arg0);
                if (arg1 != null)
                    Log.i(TAG, " server not reply and response arg2 =" + new String(arg1));
            }
        }, data);
    }

    private void getUnreadMessageData() {
        // Asks for messages of this inquiry sent to this patient (receiver type "1") since
        // 43,200,000 ms, that is 12 hours, before now.
        Map<String, String> data = new HashMap<String, String>();
        data.put("inquiryMessage.inquiryId", mInquiry.getInquiryId() + "");
        data.put("receivers", patientId);
        data.put("receiverTypes", "1");
        data.put("dateSended", (new Date().getTime() - 43200000L) + "");
        InquiryModel.getQuiryModel(InquiryDetailActivity.this).getUnreadInquiryMessage(new MyAsyncHttpResponseHandler(), data);
    }

    /**
     * Stores newly received messages as unread and then tells the open thread to show them.
     */
    class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
        private final String TAG = "getUnreadInquiryMessage";

        @Override
        public void onSuccess(int arg0, Header[] headers, byte[] arg1) {
            if (arg1 == null || arg0 != 200) {
                Log.e(TAG, "PushServicePatient server not reply and response code =" + arg0);
                Toast.makeText(InquiryDetailActivity.this, getString(R.string.inquiry_error), YHTApp.TOST_TIME).show();
                if (arg1 != null) {
                    Log.i(TAG, "login request get response = " + new String(arg1));
                }
                return;
            }
            String response = new String(arg1);
            Log.i(TAG, "PushServicePatient request get response = " + response);
            if (response == null || response.isEmpty()) {
                return;
            }
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
            if (responMap == null || !responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
                return;
            }
            PaserJson pJson = new PaserJson();
            ArrayList<InquiryMessage> list = pJson.getInquiryMessages(responMap.get("returnObject"));
            for (InquiryMessage message : list) {
                message.setUserId(patientId);
                message.setIsSend(1);
                message.setIsLocFile(false);
                message.setIsUnread(true);
                int MessageType = message.getInquiryMessageType();
                // Payment messages are stamped with the flow id the user last tapped before they
                // are stored.
                if (MessageType == 0) {
                    message.setOther(flowId);
                }
                List<InquiryMessage> messages = DataBaseManager.getInstance(InquiryDetailActivity.this)
                        .getInquiryMessageById(message.getMessageId());
                // Messages already stored by messageId are skipped, so repeated responses do not
                // duplicate rows.
                if (messages != null && messages.size() > 0) {
                    continue;
                }
                DataBaseManager.getInstance(InquiryDetailActivity.this).insertInquiryMessage(message);
            }
            // The broadcast is sent whenever the response held any messages, even when all of them
            // were skipped; the receiver then shows whatever is still unread.
            if (list != null && list.size() > 0) {
                Intent intent = new Intent();
                intent.setAction("patient_new_message");
                InquiryDetailActivity.this.sendBroadcast(intent);
            }

        }

        @Override
        public void onFailure(int arg0, Header[] headers, byte[] arg1, Throwable arg2) {
            if (arg1 != null) {
                Log.i(TAG, "PushServiceDoctor server not reply and response arg2 =" + new String(arg1));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the activity to the analytics agent, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output path so that onCreate can restore it if the activity is
        // recreated.
        outState.putString("picFileFullName", picFileFullName);
    }
}
