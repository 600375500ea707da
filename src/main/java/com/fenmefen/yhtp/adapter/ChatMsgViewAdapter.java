/*
 * Renders the messages of one inquiry chat as list rows, in eight layouts. getMsgType classifies
 * each message by its type code and by whether this patient sent it. getView inflates the matching
 * layout, caches its widgets in a ViewHolder and binds text, images, voice clips, send state and
 * click handlers. A voice message with no local file starts a download;
 * DownloadAsyncHttpResponseHandler writes the bytes to MyConstants.FILE_DIR, records the path in
 * the database and in the shared message list, then refreshes the list. All voice rows play
 * through the one MediaPlayer passed in, and failed sends go back to the owning activity through
 * reAddMessageData.
 */
package com.fenmefen.yhtp.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyConstants;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.widit.SendEncountRecordListener;
import com.fenmefen.yhtp.InquiryMessage;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.bean.SimplePersonInfo;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.ui.ImagePagerActivity;
import com.fenmefen.yhtp.ui.my.DoctorSimpleInfoActivity;
import com.fenmefen.yhtp.ui.quiry.InquiryDetailActivity;
import com.fenmefen.yhtp.ui.record.PatientRecordActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * 对话框聊天消息适配器
 */
public class ChatMsgViewAdapter extends BaseAdapter implements
		SendEncountRecordListener {

	/**
	 * View type ids returned by getItemViewType. COM types are messages from others and use the
	 * left layouts; TO types are this patient's own messages and use the right layouts. The values
	 * must stay 0 through 7, because getViewTypeCount returns 8 and the list expects every type to
	 * fall in the range from 0 up to that count.
	 */
	public interface IMsgViewType {
		int IMVT_EXPLAN = 0;
		int IMVT_COM_MSG_TEXT = 1;
		int IMVT_TO_MSG_TEXT = 2;
		int IMVT_COM_MSG_IMAGE = 3;
		int IMVT_TO_MSG_IMAGE = 4;
		int IMVT_COM_MSG_VOICE = 5;
		int IMVT_TO_MSG_VOICE = 6;
		int IMVT_TO_MSG_PAY = 7;
	}

	/**
	 * Message list shared with the caller. getCount and getView read it directly, and the download
	 * handler and imageBrower walk it, so any change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<InquiryMessage> coll;
	/**
	 * Kept as the concrete activity type because the resend button calls reAddMessageData on it.
	 * It is also used to start activities, build dialogs and reach the clipboard.
	 */
	private InquiryDetailActivity context;
	private LayoutInflater mInflater;
	private LinkedList<SimplePersonInfo> chatUsers;
	private Patient patient;
	/**
	 * Player owned by the caller and shared by every voice row. playMusic resets it, so starting
	 * one clip ends any clip that is still playing.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Compared as a string with each message's sender in getMsgType to decide whether the row is
	 * drawn as sent or received.
	 */
	private String patientId;
	private PatientInquiry inquiry;

	// 以下参数是加载图片需要的
	protected ImageLoader imageLoader;
	/**
	 * options is for message pictures, with corners rounded by 10. options2 is for avatars,
	 * rounded by 100, and uses the default head image while loading, on failure and for an empty
	 * URI.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;

	public ChatMsgViewAdapter(InquiryDetailActivity context,
			String patientId, List<InquiryMessage> coll,
			MediaPlayer mMediaPlayer, PatientInquiry inquiry) {
		this.coll = coll;
		this.patientId = patientId;
		this.chatUsers = chatUsers;
		this.context = context;
		this.mMediaPlayer = mMediaPlayer;
		this.inquiry = inquiry;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.wall_default_image)
				.showImageForEmptyUri(R.drawable.wall_default_image)
				.showImageOnLoading(R.drawable.wall_default_image)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default)
				.showImageOnLoading(R.drawable.user_head_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
		// Read once at construction. Outgoing voice rows use this patient's avatar instead of the
		// avatar resolved by getCurHeader.
		patient = MyPreference.getInstance(context).getPatient();
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Delegates to getMsgType, so the list recycles a convertView only between rows of the same
	 * layout. That is what makes it valid to reuse the tag as a ViewHolder with the same set of
	 * widgets.
	 */
	public int getItemViewType(int position) {
		InquiryMessage entity = coll.get(position);
		return getMsgType(entity);
	}

	public int getViewTypeCount() {
		return 8;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final InquiryMessage entity = coll.get(position);
		// Name and avatar URL are resolved again on every bind from the inquiry's doctors or the
		// stored patient; see getCurName and getCurHeader.
		final String curName = getCurName(entity.getSender(),
				entity.getSenderType());
		final String curAvaUrl = getCurHeader(entity.getSender(),
				entity.getSenderType());

		final int msgType = getItemViewType(position);
		// A new view is inflated only when none is recycled. Layouts lack some of these ids, and
		// findViewById returns null for the missing ones, which is why tvSendTime, proBar and
		// failBtn are null-checked before use below.
		if (convertView == null) {
			// 分别处理各种消息的布局
			if (msgType == IMsgViewType.IMVT_COM_MSG_TEXT) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
			} else if (msgType == IMsgViewType.IMVT_TO_MSG_TEXT) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
			} else if (msgType == IMsgViewType.IMVT_COM_MSG_IMAGE) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_image_left, null);
			} else if (msgType == IMsgViewType.IMVT_TO_MSG_IMAGE) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_image_right, null);
			} else if (msgType == IMsgViewType.IMVT_COM_MSG_VOICE) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_voice_left, null);
			} else if (msgType == IMsgViewType.IMVT_TO_MSG_VOICE) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_voice_right, null);
			} else if (msgType == IMsgViewType.IMVT_TO_MSG_PAY) {
				convertView = mInflater.inflate(R.layout.chatting_pay_msg, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_explan, null);
			}
			viewHolder = new ViewHolder();
			// 获取要加载的控件
			viewHolder.ivUserHead = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			viewHolder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.imgContent = (ImageView) convertView
					.findViewById(R.id.image_content);
			viewHolder.voiceContent = (ImageButton) convertView
					.findViewById(R.id.voice_btn);
			viewHolder.voiceTime = (TextView) convertView
					.findViewById(R.id.message_time);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.proBar = (ProgressBar) convertView
					.findViewById(R.id.pro_bar);
			;
			viewHolder.downloadProBar = (ProgressBar) convertView
					.findViewById(R.id.download_pro_bar);
			viewHolder.failBtn = (Button) convertView
					.findViewById(R.id.stauts_btn);
			viewHolder.isComMsg = msgType;
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Starts empty so that a recycled row without a send date shows no time, instead of the
		// time left from its previous message.
		String time = "";
		// 加载公共的东西
		// 时间
		if (entity.getDateSended() != null && entity.getDateSended() != null) {
			time = entity.getDateSended();
		}
		if (viewHolder.tvSendTime != null)
			viewHolder.tvSendTime.setText(time);
		// 分别加载各种布局的消息
		switch (msgType) {
		case IMsgViewType.IMVT_EXPLAN:
			// 说明
			if (entity.getInquiryMessageContent() != null) {
				viewHolder.tvContent.setText(entity.getInquiryMessageContent()
						.trim());
			}
			break;
		case IMsgViewType.IMVT_COM_MSG_TEXT:
			// 收到消息
			String textStr = entity.getInquiryMessageContent();
			// Falls back to the locally stored content when the server content is null or empty.
			// TextUtils.isEmpty already returns true for null, so the first test adds nothing.
			if (textStr == null || TextUtils.isEmpty(textStr))
				textStr = entity.getLocalMessageContent();

			final String contentStr = textStr;
			viewHolder.tvContent.setText(contentStr);
			viewHolder.tvUserName.setText(curName);
			imageLoader.displayImage(curAvaUrl, viewHolder.ivUserHead,
					options2);
			// Tapping an avatar opens the doctor page when senderType is 0 and the patient record
			// page for any other sender type.
			viewHolder.ivUserHead
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int userId = entity.getSender();
							if (String.valueOf(entity.getSenderType()).equals(
									"0")) {
								gotoSimpleDoctor(String.valueOf(userId));
							} else {
								gotoPatientInfo(String.valueOf(userId));
							}
						}
					});

			// 长按保存消息到剪切板
			viewHolder.tvContent
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							// Long press shows a dialog with the full text and a copy button.
							// Returning false below leaves the long click unconsumed.
							new AlertDialog.Builder(context)
									.setTitle("复制消息")
									.setMessage(contentStr)
									.setPositiveButton(
											"复制",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// ClipData and the content ClipboardManager need API
													// 11. Because the test is strictly greater than 11,
													// API 11 itself takes the older text
													// ClipboardManager path.
													if (Build.VERSION.SDK_INT > 11) {
														ClipboardManager c = (ClipboardManager) context
																.getSystemService(Context.CLIPBOARD_SERVICE);
														c.setPrimaryClip(ClipData
																.newPlainText(
																		"contentStr",
																		contentStr));
													} else {
														android.text.ClipboardManager c = (android.text.ClipboardManager) context
																.getSystemService(Context.CLIPBOARD_SERVICE);
														c.setText(contentStr);
													}
												}
											}).show();
							return false;
						}
					});

			break;
		case IMsgViewType.IMVT_TO_MSG_TEXT:
			// 发送消息
			String textStrtTo = entity.getInquiryMessageContent();
			if (textStrtTo == null || TextUtils.isEmpty(textStrtTo))
				textStrtTo = entity.getLocalMessageContent();

			final String contentStrTo = textStrtTo;
			viewHolder.tvContent.setText(contentStrTo);
			viewHolder.tvUserName.setText(curName);
			imageLoader.displayImage(curAvaUrl, viewHolder.ivUserHead,
					options2);

			// 长按保存消息到剪切板
			viewHolder.tvContent
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							new AlertDialog.Builder(context)
									.setTitle("复制消息")
									.setMessage(contentStrTo)
									.setPositiveButton(
											"复制",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													if (Build.VERSION.SDK_INT > 11) {
														ClipboardManager c = (ClipboardManager) context
																.getSystemService(Context.CLIPBOARD_SERVICE);
														c.setPrimaryClip(ClipData
																.newPlainText(
																		"contentStr",
																		contentStrTo));
													} else {
														android.text.ClipboardManager c = (android.text.ClipboardManager) context
																.getSystemService(Context.CLIPBOARD_SERVICE);
														c.setText(contentStrTo);
													}
												}
											}).show();
							return false;
						}
					});

			break;
		case IMsgViewType.IMVT_COM_MSG_IMAGE:
			// 收图片
			viewHolder.tvUserName.setText(curName);
			imageLoader.displayImage(curAvaUrl, viewHolder.ivUserHead,
					options2);

			String bigImgUrl;
			if (entity.getIsLocFile()) {
				if (entity.getLocalMessageContent() == null) {
					bigImgUrl = MyConfig.getUrlByName("download") + "?path="
							+ entity.getInquiryMessageContent();
				} else {
					File imgFile = new File(entity.getLocalMessageContent());
					if (imgFile.exists()) {
						bigImgUrl = "file://" + entity.getLocalMessageContent();
					} else {
						bigImgUrl = MyConfig.getUrlByName("download")
								+ "?path=" + entity.getInquiryMessageContent();
					}
				}
			} else {
				bigImgUrl = MyConfig.getUrlByName("download") + "?path="
						+ entity.getInquiryMessageContent();
			}

			imageLoader.displayImage(bigImgUrl, viewHolder.imgContent, options);

			viewHolder.imgContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the pager for all images in the chat, starting at this row; see
					// imageBrower.
					imageBrower(position);
				}
			});
			viewHolder.ivUserHead
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int userId = entity.getSender();
							if (String.valueOf(entity.getSenderType()).equals("0")) {
								gotoSimpleDoctor(String.valueOf(userId));
							} else {
								gotoPatientInfo(String.valueOf(userId));
							}
						}
					});
			break;
		case IMsgViewType.IMVT_TO_MSG_IMAGE:
			// 发图片
			viewHolder.tvUserName.setText(curName);
			imageLoader.displayImage(curAvaUrl, viewHolder.ivUserHead,
					options2);

			String bigImgUrlTo;
			if (entity.getIsLocFile()) {
				if (entity.getLocalMessageContent() == null) {
					bigImgUrlTo = MyConfig.getUrlByName("download") + "?path="
							+ entity.getInquiryMessageContent();
				} else {
					File imgFile = new File(entity.getLocalMessageContent());
					if (imgFile.exists()) {
						bigImgUrlTo = "file://"
								+ entity.getLocalMessageContent();
					} else {
						bigImgUrlTo = MyConfig.getUrlByName("download")
								+ "?path=" + entity.getInquiryMessageContent();
					}
				}
			} else {
				bigImgUrlTo = MyConfig.getUrlByName("download") + "?path="
						+ entity.getInquiryMessageContent();
			}

			imageLoader.displayImage(bigImgUrlTo, viewHolder.imgContent,
					options);

			viewHolder.imgContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageBrower(position);
				}
			});
			break;
		case IMsgViewType.IMVT_COM_MSG_VOICE:
			// 收声音
			viewHolder.tvUserName.setText(curName);
			imageLoader.displayImage(curAvaUrl, viewHolder.ivUserHead,
					options2);
			// Duration comes from getOther and is cut at the first dot: "12.7" shows 12'' and "5"
			// shows 5''. When getOther is null or empty, the text is left unchanged, so a recycled
			// row keeps its previous value.
			if (entity.getOther() != null
					&& !TextUtils.isEmpty(entity.getOther())) {
				if (entity.getOther().contains(".")) {
					viewHolder.voiceTime.setText(entity.getOther().substring(0,
							entity.getOther().indexOf(".")) + "''");
				} else
					viewHolder.voiceTime.setText(entity.getOther() + "''");
			}

			// The play button is enabled only when the local file exists. Otherwise it is disabled
			// and a download starts, and the handler re-enables it when the response arrives. The
			// download is started on each bind of this row until the file is saved.
			if (entity.getIsLocFile()) {
				if (entity.getLocalMessageContent() == null) {
					viewHolder.voiceContent.setEnabled(false);
					BisunessModel
							.getBisunessModel(context)
							.download(
									new DownloadAsyncHttpResponseHandler(
											entity.getMessageId(),
											viewHolder.voiceContent,
											viewHolder.voiceTime), entity
											.getInquiryMessageContent());
				} else {
					File voiceFile = new File(entity.getLocalMessageContent());
					if (voiceFile.exists()) {
						viewHolder.voiceContent.setEnabled(true);
						// 去掉进度条
						viewHolder.downloadProBar
								.setVisibility(View.INVISIBLE);
						// 显示语音时长
						viewHolder.voiceTime.setVisibility(View.VISIBLE);
					} else {
						viewHolder.voiceContent.setEnabled(false);
						BisunessModel
								.getBisunessModel(context)
								.download(
										new DownloadAsyncHttpResponseHandler(
												entity.getMessageId(),
												viewHolder.voiceContent,
												viewHolder.voiceTime), entity
												.getInquiryMessageContent());
					}
				}
			} else {
				viewHolder.voiceContent.setEnabled(false);
				BisunessModel
						.getBisunessModel(context)
						.download(
								new DownloadAsyncHttpResponseHandler(
										entity.getMessageId(),
										viewHolder.voiceContent,
										viewHolder.voiceTime), entity
										.getInquiryMessageContent());
			}

			// Plays whatever local path the message holds when tapped. A null or missing path
			// makes setDataSource throw, and playMusic catches and prints that.
			viewHolder.voiceContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playMusic(entity.getLocalMessageContent());
				}
			});
			viewHolder.ivUserHead
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int userId = entity.getSender();
							if (String.valueOf(entity.getSenderType()).equals("0")) {
								gotoSimpleDoctor(String.valueOf(userId));
							} else {
								gotoPatientInfo(String.valueOf(userId));
							}
						}
					});
			break;
		case IMsgViewType.IMVT_TO_MSG_VOICE:
			// 发声音
			viewHolder.tvUserName.setText(curName);
			if (entity.getOther() != null
					&& !TextUtils.isEmpty(entity.getOther())) {
				if (entity.getOther().contains(".")) {
					viewHolder.voiceTime.setText(entity.getOther().substring(0,
							entity.getOther().indexOf(".")) + "''");
				} else
					viewHolder.voiceTime
							.setText(entity.getOther() + "''");
			}
			// Outgoing voice rows always show the logged-in patient's avatar from preferences.
			imageLoader.displayImage(
					MyConfig.getUrlByName("download") + "?path="
							+ patient.getPatientAvatar(),
					viewHolder.ivUserHead, options2);
			// For a message with isLocFile set, the download progress bar is hidden before the
			// file check, even when a download then starts.
			if (entity.getIsLocFile()) {
				// 去掉进度条
				viewHolder.downloadProBar.setVisibility(View.INVISIBLE);
				if (entity.getLocalMessageContent() == null) {
					viewHolder.voiceContent.setEnabled(false);
					BisunessModel
							.getBisunessModel(context)
							.download(
									new DownloadAsyncHttpResponseHandler(
											entity.getMessageId(),
											viewHolder.voiceContent,
											viewHolder.voiceTime), entity
											.getInquiryMessageContent());
				} else {
					File voiceFile = new File(entity.getLocalMessageContent());
					if (voiceFile.exists()) {
						viewHolder.voiceContent.setEnabled(true);

						viewHolder.downloadProBar
								.setVisibility(View.INVISIBLE);
						// 显示语音时长
						viewHolder.voiceTime.setVisibility(View.VISIBLE);

					} else {
						viewHolder.voiceContent.setEnabled(false);
						BisunessModel
								.getBisunessModel(context)
								.download(
										new DownloadAsyncHttpResponseHandler(
												entity.getMessageId(),
												viewHolder.voiceContent,
												viewHolder.voiceTime), entity
												.getInquiryMessageContent());
					}
				}
			} else {
				viewHolder.voiceContent.setEnabled(false);
				BisunessModel
						.getBisunessModel(context)
						.download(
								new DownloadAsyncHttpResponseHandler(
										entity.getMessageId(),
										viewHolder.voiceContent,
										viewHolder.voiceTime), entity
										.getInquiryMessageContent());
			}

			viewHolder.voiceContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playMusic(entity.getLocalMessageContent());
				}
			});
			break;
		case IMsgViewType.IMVT_TO_MSG_PAY:

			// Pay rows only show the message text; they have no avatar, name or click handlers.
			viewHolder.tvContent.setText(entity.getInquiryMessageContent());
			break;
		}

		// isSend drives the send state: 0 shows the sending spinner and 2 shows the resend button.
		// Any other value hides both. Rows whose layout lacks these widgets skip this.
		if (viewHolder.proBar != null) {
			if (entity.getIsSend() == 0) {
				viewHolder.proBar.setVisibility(View.VISIBLE);
			} else {
				viewHolder.proBar.setVisibility(View.INVISIBLE);
			}
		}
		if (viewHolder.failBtn != null) {
			if (entity.getIsSend() == 2) {
				viewHolder.failBtn.setVisibility(View.VISIBLE);
			} else {
				viewHolder.failBtn.setVisibility(View.INVISIBLE);
			}
			// Resend: text rows resend with a null file. Image and voice rows resend only when
			// their local file still exists, and otherwise the tap does nothing.
			viewHolder.failBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (msgType == IMsgViewType.IMVT_TO_MSG_TEXT) {
						context.reAddMessageData(entity, null);
					}

					if (msgType == IMsgViewType.IMVT_TO_MSG_IMAGE
							&& entity.getLocalMessageContent() != null) {
						File file = new File(entity.getLocalMessageContent());
						if (file.exists()) {
							context.reAddMessageData(entity, file);
						}
					}

					if (msgType == IMsgViewType.IMVT_TO_MSG_VOICE
							&& entity.getLocalMessageContent() != null) {
						File file = new File(entity.getLocalMessageContent());
						if (file != null && file.exists()) {
							context.reAddMessageData(entity, file);
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Passes a Doctor carrying only its id, plus a "where" extra naming this adapter as the
	 * caller.
	 */
	private void gotoSimpleDoctor(String doctorId) {
		Intent intent = new Intent();
		Doctor d = new Doctor();
		d.setDoctorId(doctorId);
		intent.putExtra("doctor", d);
		intent.putExtra("where", "ChatMsgViewAdapter");
		intent.setClass(context, DoctorSimpleInfoActivity.class);
		context.startActivity(intent);
	}

	private void gotoPatientInfo(String patientId) {
		Intent intent = new Intent();
		intent.putExtra("patientId", patientId);
		intent.setClass(context, PatientRecordActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Stops any clip in progress, then resets the player to idle before loading the new path.
	 * prepare() is synchronous, so buffering happens on the calling thread. Any exception is
	 * printed and ignored, leaving the player as it was at the failing step. On completion the
	 * player is stopped and reset so the next call starts from idle.
	 */
	private void playMusic(String name) {
		String path = name;
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}

			mMediaPlayer.reset();// 把各项参数恢复到初始状态
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare(); // 进行缓冲
			mMediaPlayer.start();// 开始播放
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mMediaPlayer.stop();
							mMediaPlayer.reset();
						}

					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据消息判断消息显示的类型
	 * 
	 * @param entity
	 * @return
	 */
	private int getMsgType(InquiryMessage entity) {
		// Type code 0 (pay) and 5 (explanation) win regardless of sender. After that, codes 1, 2
		// and 4 map to text, image and voice, drawn as sent when the sender equals patientId and
		// senderType is 1. Example: sender 42, patientId "42", senderType 1, code 2 →
		// IMVT_TO_MSG_IMAGE (4). Any other code, such as 3, keeps the default 0 and renders as an
		// explanation row.
		int type = 0;
		if (entity.getInquiryMessageType() == 0) {
			type = IMsgViewType.IMVT_TO_MSG_PAY;
		} else if (entity.getInquiryMessageType() == 5) {
			type = IMsgViewType.IMVT_EXPLAN;
		} else if (patientId.equals("" + entity.getSender())
				&& entity.getSenderType() == 1) {
			if (entity.getInquiryMessageType() == 1) {
				type = IMsgViewType.IMVT_TO_MSG_TEXT;
			} else if (entity.getInquiryMessageType() == 2) {
				type = IMsgViewType.IMVT_TO_MSG_IMAGE;
			} else if (entity.getInquiryMessageType() == 4) {
				type = IMsgViewType.IMVT_TO_MSG_VOICE;
			}

		} else {
			if (entity.getInquiryMessageType() == 1) {
				type = IMsgViewType.IMVT_COM_MSG_TEXT;
			} else if (entity.getInquiryMessageType() == 2) {
				type = IMsgViewType.IMVT_COM_MSG_IMAGE;
			} else if (entity.getInquiryMessageType() == 4) {
				type = IMsgViewType.IMVT_COM_MSG_VOICE;
			}

		}
		return type;
	}

	/**
	 * Widgets looked up once per inflated view and stored as its tag. Any field whose id is absent
	 * from the layout stays null.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public ImageView ivUserHead;
		public TextView tvContent;
		public ImageView imgContent;
		public ImageButton voiceContent;
		public TextView voiceTime;
		public int isComMsg = 1;
		public TextView tvTime;
		public ProgressBar proBar;
		public ProgressBar downloadProBar;
		public Button failBtn;

	}

	/**
	 * Called through SendEncountRecordListener; redraws every row so that updated data is shown.
	 */
	@Override
	public void onPatientLookupSuccess() {
		notifyDataSetChanged();
	}

	@Override
	public void onPatientLookupFailure(String encounterIdenfifier) {
	}

	/**
	 * Bound at creation to one message id and to the play button and duration label of the row
	 * that started the download.
	 */
	class DownloadAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
		private final String TAG = "MyAsyncHttpResponseHandler";
		private int inquiryMessageId;
		private ImageButton voiceBtn;
		private TextView voiceTime;

		public DownloadAsyncHttpResponseHandler(int inquiryMessageId,
				ImageButton voiceBtn, TextView voiceTime) {
			this.inquiryMessageId = inquiryMessageId;
			this.voiceBtn = voiceBtn;
			this.voiceTime = voiceTime;
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// Only a 200 response with a body is saved. The file name comes from
			// getSaveTalkSoundsFileName, and the database and list are updated only if the write
			// succeeded.
			if (arg2 != null && arg0 == 200) {
				String fileName = getSaveTalkSoundsFileName(inquiryMessageId
						+ "");

				boolean isSave = storeVoiceInSD(arg2, fileName);
				InquiryMessage entity = null;
				Log.i(TAG, "DownloadAsyncHttpResponseHandler request get response = "
						+ fileName);
				if (isSave) {
					DataBaseManager.getInstance(context)
							.updateInquiryMessageByMessageId(inquiryMessageId,
									MyConstants.FILE_DIR + fileName);
					// Updates every list entry with this id, not just the first, so duplicate
					// entries all point at the saved file.
					for (Iterator iterator = coll.iterator(); iterator
							.hasNext();) {
						entity = (InquiryMessage) iterator.next();
						if (entity.getMessageId() == inquiryMessageId) {
							entity.setIsLocFile(true);
							entity.setLocalMessageContent(MyConstants.FILE_DIR
									+ fileName);
						}
					}

					notifyDataSetChanged();
					voiceBtn.setEnabled(true);
					voiceTime.setVisibility(View.VISIBLE);

				}
			} else {
				// Non-200 or empty responses are only logged; the play button stays disabled until
				// the row is bound again.
				Log.e(TAG,
						"DownloadAsyncHttpResponseHandler server not reply and response code ="
								+ arg0);
				if (arg2 != null) {
					Log.i(TAG,
							"login request get response = " + new String(arg2));
				}
			}

		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			// On a network failure the button is enabled and the duration shown even though no
			// file was saved. A tap then plays whatever local path the message already had.
			voiceBtn.setEnabled(true);
			voiceTime.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates FILE_DIR if needed and replaces any file of the same name. Returns true only when
	 * the whole buffer has been written, flushed and closed.
	 */
	private static boolean storeVoiceInSD(byte[] buffer, String fileName) {
		boolean result = false;
		File destDir = new File(MyConstants.FILE_DIR);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File voiceFile = new File(destDir, fileName);
		if (voiceFile.exists()) {
			voiceFile.delete();
		}
		try {
			voiceFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(voiceFile);
			fos.write(buffer);
			fos.flush();
			fos.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the name from the message id, "u", the patient id read from preferences (not the
	 * field) and ".mp3": message 305 for patient "17" gives 305u17.mp3.
	 */
	public String getSaveTalkSoundsFileName(String inquiryMessageId) {
		String patientId = MyPreference.getInstance(context).getPatientId();
		String talkSoundName = inquiryMessageId + "u" + patientId + ".mp3";
		return talkSoundName;

	}

	/**
	 * Collects every image message (type 2) in list order. curPosition is the index, among those
	 * images, of the message with the tapped row's id. Example: rows [text, image A, text, image
	 * B] and tap at position 3 → images [A, B], curPosition 1. URLs follow the same local or
	 * download rule as getView, and ids are just the indices as strings.
	 */
	private void imageBrower(int position) {
		// 1. 找到所有的图片
		int curPosition = 0;
		List<InquiryMessage> messageLsit = new ArrayList<InquiryMessage>();
		for (InquiryMessage message : coll) {
			if (message.getInquiryMessageType() == 2) {
				messageLsit.add(message);
				// 保证位置对应
				if (coll.get(position).getMessageId() == message.getMessageId()) {
					curPosition = messageLsit.size() - 1;
				}
			}
		}

		String[] urls = new String[messageLsit.size()];
		String[] ids = new String[messageLsit.size()];
		InquiryMessage img;
		for (int i = 0; i < messageLsit.size(); i++) {
			img = messageLsit.get(i);
			if (img.getIsLocFile() && img.getLocalMessageContent() != null) {
				File file = new File(img.getLocalMessageContent());
				if (file.exists()) {
					urls[i] = "file://" + img.getLocalMessageContent();
				} else {
					urls[i] = MyConfig.getUrlByName("download") + "?path="
							+ img.getInquiryMessageContent();
				}
			} else {
				urls[i] = MyConfig.getUrlByName("download") + "?path="
						+ img.getInquiryMessageContent();
			}
			ids[i] = i + "";
		}
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);

		intent.putExtra("image_index", curPosition);
		intent.putExtra("image_ids", ids);
		context.startActivity(intent);
	}

	/**
	 * For a doctor (senderType 0), the inquiry's main doctor is matched by int id, then the other
	 * doctors by string id, and an unknown id yields "". Any other sender type returns the
	 * logged-in patient's name whatever the sender id is.
	 */
	private String getCurName(int sender, int senderType) {
		if (senderType == 0) {// 医生
			if (inquiry.getDoctorId().intValue() == sender) {
				return inquiry.getDoctorName();
			} else {
				for (Doctor doc : inquiry.getDoctors()) {
					if (doc.getDoctorId().equals(sender + "")) {
						return doc.getDoctorName();
					}
				}
				return "";
			}

		} else {
			Patient patient = MyPreference.getInstance(context).getPatient();
			return patient.getPatientName();
		}
	}

	/**
	 * Same lookup as getCurName but returns the download URL for the avatar path. An unknown
	 * doctor yields "", which the image loader treats as an empty URI and shows the default head.
	 */
	private String getCurHeader(int sender, int senderType) {
		if (senderType == 0) {// 医生
			if (inquiry.getDoctorId().intValue() == sender) {
				return MyConfig.getUrlByName("download") + "?path="
						+ inquiry.getDoctorAvatar();
			} else {
				for (Doctor doc : inquiry.getDoctors()) {
					if (doc.getDoctorId().equals(sender + "")) {
						return MyConfig.getUrlByName("download") + "?path="
								+ doc.getDoctorAvatar();
					}
				}
				return "";
			}

		} else {
			Patient patient = MyPreference.getInstance(context).getPatient();
			return MyConfig.getUrlByName("download") + "?path="
					+ patient.getPatientAvatar();
		}
	}

}
