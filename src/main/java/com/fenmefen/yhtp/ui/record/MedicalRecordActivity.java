/*
 * Shows one medical record: the patient's details from stored preferences, the record's hospital,
 * department, doctor, conclusion and date, a gallery of its pictures, and a paged list of course
 * entries that the user can collapse or expand. On creation it shows a loading dialog, then asks
 * the server for a fresh copy of the record by id and for the first page of course entries. Each
 * reply handler dismisses that shared dialog and updates the views, and the record reply replaces
 * the record field and runs initData again. The record field is shared state: the edit screen
 * (request 210) and the refresh reply replace it, and back() returns it to the caller with result
 * code 310. From the visit button the user can open a new inquiry with the record's doctor, which
 * on success opens the inquiry detail screen, or go to a list of other experts.
 */
package com.fenmefen.yhtp.ui.record;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.XListView;
import com.daimajia.swipe.XListView.IXListViewListener;
import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.NetUtils;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.CourseDiseaseAdapter;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.bean.Inquiry;
import com.fenmefen.yhtp.bean.MedicalContentOut;
import com.fenmefen.yhtp.bean.MedicalRecord;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.model.InquiryModel;
import com.fenmefen.yhtp.model.RecordModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.ImagePagerActivity;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.fenmefen.yhtp.ui.dialog.MyDialog;
import com.fenmefen.yhtp.ui.quiry.InquiryDetailActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Handles clicks itself only for the visit button; the back, edit, display and gallery views get
 * their own anonymous listeners.
 */
public class MedicalRecordActivity extends ABaseActivity implements
		OnClickListener {

	private static final String TAG = "MedicalRecordActivity";
	private Button btnDisplay;
	private CourseDiseaseAdapter courseDiseaseAdapter;
	private Context mContext;
	/**
	 * Patient id read from preferences in initListView and sent as the user id in every course
	 * request; it stays null until initListView runs.
	 */
	private String PatientId;;
	/**
	 * The one loading dialog; showDialog replaces it, and the record reply and both course replies
	 * dismiss it, so whichever answer arrives first closes it.
	 */
	private Dialog dlg;
	private XListView mPullRefreshListView;
	private TextView tvName;
	private TextView tvAge;
	private TextView tvHosp;
	private TextView tvDoctor;
	private TextView tvDeptDoctor;
	private TextView tvGender;
	private TextView tvTime;
	private TextView tvContent;
	private TextView tvVisit; // 随访内容
	private ImageView ivGender;
	private Doctor doctor;
	/**
	 * Picture entries split from the record's comma-separated picture field; ImageAdapter and
	 * imageBrower both read this list directly, so the gallery and the pager use the same order
	 * and positions.
	 */
	private ArrayList<String> uploadImgs = new ArrayList<String>();
	private MedicalRecord record = null;
	private Button btnVisit = null;
	/**
	 * Copy of the adapter's course list, kept in step by both course handlers; the display button
	 * only checks its size to decide whether to show the list.
	 */
	private ArrayList<MedicalContentOut> medicalContentOuts = new ArrayList<MedicalContentOut>();
	/**
	 * Formats the last refresh time shown in the list header, for example 14:05:09.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Whether the course list is expanded; it starts false to match the list being hidden at the
	 * end of initListView.
	 */
	private boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_record_detail);
		// The caller must pass the record as a serializable extra; without it no requests are
		// sent, initData shows an empty-record toast and the visit button stays invisible.
		record = (MedicalRecord) getIntent().getSerializableExtra("record");
		if (record != null) {
			doctor = record.getDoctor();
		}
		// The title bar is set up before initData runs, so initData can override the edit button
		// visibility that initTitleBar sets.
		initTitleBar();
		showDialog();
		getByIdMedicalRecord();

		tvName = (TextView) findViewById(R.id.name);
		tvAge = (TextView) findViewById(R.id.age);
		tvGender = (TextView) findViewById(R.id.gender);
		ivGender = (ImageView) findViewById(R.id.genderImg);
		tvTime = (TextView) findViewById(R.id.time);
		tvHosp = (TextView) findViewById(R.id.hosp);
		tvDeptDoctor = (TextView) findViewById(R.id.dept_doctor);
		tvDoctor = (TextView) findViewById(R.id.doctor_doctor);
		tvContent = (TextView) findViewById(R.id.content);
		tvVisit = (TextView) findViewById(R.id.tv_visit_content);
		
		
		btnVisit = (Button) findViewById(R.id.btn_loginout);
		btnDisplay = (Button) findViewById(R.id.btn_display);
		btnDisplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isShow){
					isShow=true;
					// Expanding with no loaded entries leaves the list hidden; collapsing always
					// hides it.
					if(medicalContentOuts.size()>0){
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					btnDisplay.setBackgroundResource(R.drawable.course_subselect_selecter);
					tvVisit.setText(getResources().getString(R.string.visit_contentin));
				}else{
					isShow=false;
					mPullRefreshListView.setVisibility(View.GONE);
					btnDisplay.setBackgroundResource(R.drawable.course_addselect_selecter);
					tvVisit.setText(getResources().getString(R.string.visit_contentout));
				}
				
			}
		});

		initListView();

		// doctorId 以0结尾时不显示问询按钮
		if (record != null && record.getDoctor() != null
				&& !record.getDoctor().getDoctorId().endsWith("0")) {
			btnVisit.setVisibility(View.VISIBLE);
			btnVisit.setOnClickListener(this);
		} else {
			btnVisit.setVisibility(View.INVISIBLE);
		}

		initData(record);
	}

	private void initListView() {
		// mContext is assigned here, so the course callbacks and the list listener rely on
		// initListView having run first.
		mContext = this;
		PatientId = MyPreference.getInstance(mContext)
				.getPatientId();
		mPullRefreshListView = (XListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setPullRefreshEnable(true);
		mPullRefreshListView.setPullLoadEnable(true);
		courseDiseaseAdapter = new CourseDiseaseAdapter(mContext);

		mPullRefreshListView
				.setXListViewListener(new IXListViewListener() {
					@Override
					public void onRefresh() {
						// When getNetConnect reports "NO", only a toast is shown and no request is
						// sent.
						if (NetUtils.getNetConnect(mContext).equals("NO")) {
							Toast.makeText(
									mContext,
									getResources().getString(R.string.net_error),
									YHTApp.TOST_TIME).show();
						} else {
							loadFristCourse();
						}
					}

					@Override
					public void onLoadMore() {
						if (NetUtils.getNetConnect(mContext).equals("NO")) {
							Toast.makeText(
									mContext,
									getResources().getString(R.string.net_error),
									YHTApp.TOST_TIME).show();
						} else {
							loadMoreCourse();
						}

					}
				});

		mPullRefreshListView.setAdapter(courseDiseaseAdapter);
		// The first page is requested at once, but the list starts hidden until the user expands
		// it with the display button.
		loadFristCourse();
		mPullRefreshListView.setVisibility(View.GONE);

	}

	/**
	 * 初次加载
	 */
	protected void loadFristCourse() {
		if (record != null) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("mcContent.recordId", record.getRecordId());
			data.put("mcContent.userId", PatientId);
			// Every course request identifies the caller as user type 1 and asks for pages of 2
			// entries.
			data.put("mcContent.userType", "1");
			data.put("startIndex", "0");
			data.put("pageCnt", "2");
			InquiryModel.getQuiryModel(this)
					.getCourseDisease(httpCourseFristHandler, data);
		}
	}

	/**
	 * 加载更多
	 */
	protected void loadMoreCourse() {

		if (record != null) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("mcContent.recordId", record.getRecordId());
			data.put("mcContent.userId", PatientId);
			data.put("mcContent.userType", "1");
			// The next page starts after the entries already held by the adapter: after a first
			// page of 2 entries startIndex is 2, and after one more full page it is 4.
			data.put("startIndex",
					String.valueOf(courseDiseaseAdapter.medicalContentOuts
							.size()));
			data.put("pageCnt", "2");
			InquiryModel.getQuiryModel(this).getCourseDisease(
					httpCourseMoreHandler, data);
		}
	}

	private void initData(MedicalRecord record) {

		if (record == null) {
			IosToast.getInstance().showToast(this, "记录为空");

		} else {

			// createBy "0" hides the edit button and "1" shows it; any other non-empty value, or
			// an empty one, leaves the visibility that initTitleBar set.
			if (!TextUtils.isEmpty(record.getCreateBy())) {

				if (record.getCreateBy().equals("0")) {
					findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
				} else if (record.getCreateBy().equals("1")) {
					findViewById(R.id.right_btn).setVisibility(View.VISIBLE);
				}

			}

			// 加载病理图片
			String pics = record.getMedicalPictures();
			// Splitting "a.jpg,b.jpg" gives two entries; a null field leaves the previous list in
			// place.
			if (pics != null) {
				String[] picArray = pics.split(",");
				uploadImgs.clear();
				for (int i = 0; i < picArray.length; i++) {
					uploadImgs.add(picArray[i]);
				}
			}

			// 加载病理结论
			tvContent.setText(record.getMedicalConclusion());
			tvTime.setText(record.getMedicalDate());

			// Name, age and gender come from the patient stored in preferences, not from the
			// record.
			Patient patient = MyPreference.getInstance(this)
					.getPatient();
			if (patient != null) {
				tvName.setText(patient.getPatientName());
				tvAge.setText(patient.calcAge());
				// Sex "0" shows male; every other value shows female.
				if (patient.getPatientSex().equals("0")) {
					tvGender.setText(getString(R.string.male));
					ivGender.setBackgroundResource(R.drawable.flag_male);
				} else {
					tvGender.setText(getString(R.string.female));
					ivGender.setBackgroundResource(R.drawable.flag_female);
				}
			}

			if (record.getHospital() != null) {
				tvHosp.setText(record.getHospital().getHospitalName());
			}

			if (record.getDepartment() != null
					&& !TextUtils.isEmpty(record.getDepartment()
							.getDepartmentName()))
				tvDeptDoctor.setText(record.getDepartment().getDepartmentName());

			if (record.getDoctor() != null
					&& !TextUtils.isEmpty(record.getDoctor().getDoctorName()))
				tvDoctor.setText(record.getDoctor().getDoctorName());

			// A new adapter on each call makes the gallery read uploadImgs again after initData
			// has refilled it.
			Gallery g = (Gallery) findViewById(R.id.gallery);
			g.setAdapter(new ImageAdapter(this));
			g.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					imageBrower(position, uploadImgs);
				}
			});
		}

	}

	private void initTitleBar() {

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_top);
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.record_detail_title));

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.btn_edit_record_selector);
		// Shown by default; initData may hide it again according to the record's createBy.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(
						MedicalRecordActivity.this,
						EditMedicalRecordActivity.class);
				intent.putExtra("record", record);
				// Request code 210 is matched in onActivityResult to take back the edited record.
				startActivityForResult(intent, 210);
			}
		});
	}

	/**
	 * Both the title back arrow and the hardware back key route here, so the current record,
	 * possibly edited or refreshed, always goes back to the caller.
	 */
	private void back() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("record", record);
		intent.putExtras(bundle);
		this.setResult(310, intent);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code is accepted as long as data came back; the field is overwritten even
		// when the extra is null, but initData only runs for a non-null record.
		if (requestCode == 210 && data != null) {
			this.record = (MedicalRecord) data.getSerializableExtra("record");
			if (record != null) {
				initData(record);
			}
		}
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	/**
	 * Gallery adapter over uploadImgs; item and id are both just the position.
	 */
	private class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			return MedicalRecordActivity.this.uploadImgs.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call; convertView is not reused.
			ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			String imgUrl = MedicalRecordActivity.this.uploadImgs.get(position);
			File file = new File(imgUrl);
			if (file.exists()) {
				imgUrl = "file://" + imgUrl;
			} else {
				imgUrl = MyConfig.getUrlByName("download") + "?path="
						+ imgUrl;
			}
			ImageLoader.getInstance().displayImage(imgUrl, imageView);

			return imageView;
		}

	}

	/**
	 * Builds the same URL form as ImageAdapter for every picture, plus ids "0", "1" and so on, and
	 * opens the pager at the tapped position.
	 */
	private void imageBrower(int position, List<String> imgList) {
		String[] urls = new String[imgList.size()];
		String[] ids = new String[imgList.size()];
		for (int i = 0; i < imgList.size(); i++) {
			File file = new File(imgList.get(i));
			if (file.exists()) {
				urls[i] = "file://" + imgList.get(i);
			} else {
				urls[i] = MyConfig.getUrlByName("download") + "?path="
						+ imgList.get(i);
			}
			ids[i] = i + "";
		}

		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_ids", ids);

		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the visit button is registered with this listener.
		switch (v.getId()) {
		case R.id.btn_loginout:
			showIosDialog();
			break;
		default:
			break;
		}

	}

	private void showIosDialog() {
		// The positive choice creates an inquiry with the record's doctor; the negative one opens
		// the other-experts screen.
		new MyDialog(this)
				.builder()
				.setMsg(
						"您要继续问询\n" + "该就诊医生还是问询其他专家")
				.setPositiveButton("就诊医生",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								addInquiry();
							}
						})
				.setNegativeButton("其他专家", new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								MedicalRecordActivity.this,
								OtherExpertsActivity.class);

						// Department and record ids are added only when they exist; the
						// other-experts screen still opens without them.
						if (record != null) {
							if (record.getDepartment() != null) {
								intent.putExtra("departmentId", record
										.getDepartment().getDepartmentId());
							}

							intent.putExtra("recordId", record.getRecordId());
						}

						startActivity(intent);
					}
				}).show();
	}

	/**
	 * 根据id查询记录
	 */
	AsyncHttpResponseHandler httpHandlerGetByIdMedicalRecord = new AsyncHttpResponseHandler() {
		private final String TAG = "httpHandlerGetByIdMedicalRecord";

		// A reply counts only with HTTP 200 and a body; the JSON is flattened to a map whose
		// responseCode must equal HTTP_OK's value, otherwise the error text for that code is
		// shown.
		@Override
		public void onSuccess(int responseCode, Header[] headers, byte[] body) {
			if (dlg != null) {
				dlg.dismiss();
			}
			if (body != null && responseCode == 200) {
				String response = new String(body);
				Log.i(TAG, "response = " + response);
				// An empty body ends here with no message; the dialog has already been dismissed.
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						MedicalRecord recordGet = pJson
								.getMedicalRecord(responMap.get("returnObject"));
						if (recordGet != null) {

							// record is non-null here because the request is only sent for a
							// non-null record; the avatar of the doctor already held is copied
							// onto the fetched record's doctor before the field is replaced.
							if (record.getDoctor() != null) {
								String doctorAvatar = record.getDoctor()
										.getDoctorAvatar();
								if (recordGet.getDoctor() != null) {
									recordGet.getDoctor().setDoctorAvatar(
											doctorAvatar);
								}
							}
							// The fetched record becomes the one returned by back() and passed to
							// the edit screen.
							record = recordGet;
							initData(recordGet);

						}

					} else if (responMap != null) {
						Toast.makeText(
								MedicalRecordActivity.this,
								HttpStatusEnum.getErrorStr(
										MedicalRecordActivity.this,
										responMap.get("responseCode")), YHTApp.TOST_TIME)
								.show();
					} else {
						Toast.makeText(MedicalRecordActivity.this,
								getString(R.string.get_record_error), YHTApp.TOST_TIME)
								.show();
					}
				}
			} else {
				// 没有连接服务器
				Log.e(TAG, "response code =" + responseCode);
				Toast.makeText(MedicalRecordActivity.this,
						getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
				if (body != null) {
					Log.i(TAG, "response = " + new String(body));
				}
			}
		}

		@Override
		public void onFailure(int responseCode, Header[] headers, byte[] body,
				Throwable arg3) {
			// Any transport failure closes the dialog and shows the same get-record error.
			if (dlg != null) {
				dlg.dismiss();
			}

			Toast.makeText(MedicalRecordActivity.this,
					getString(R.string.get_record_error), YHTApp.TOST_TIME).show();

			Log.i(TAG, "response code =" + responseCode);
			if (body != null) {
				Log.i(TAG, "response arg2 =" + new String(body));
			}
		}
	};

	/**
	 * 新建问询
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "AddInquiry";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// Same acceptance rules as the record reply: HTTP 200, a body, and a responseCode
			// equal to HTTP_OK's value.
			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "login request get response = " + response);
				if (response != null && !response.isEmpty()) {

					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {

						PaserJson pJson = new PaserJson();
						Inquiry inquiry = pJson.getOneInquiry(responMap
								.get("returnObject"));

						if (inquiry != null) {
							Intent intent = new Intent();
							PatientInquiry pInquiry = new PatientInquiry();

							if (inquiry.getMainDoctor() != null
									&& inquiry.getMainDoctor().getDoctorId() != null) {
								// Ids arrive as strings and are parsed to ints; each is set only
								// when present, and a non-numeric id makes parseInt throw
								// NumberFormatException.
								pInquiry.setDoctorId(Integer.parseInt(inquiry
										.getMainDoctor().getDoctorId()));
							}

							pInquiry.setInquiryId(inquiry.getInquiryId());

							if (inquiry.getMedicalRecord() != null
									&& inquiry.getMedicalRecord().getRecordId() != null) {
								pInquiry.setMedicalRecordId(Integer
										.parseInt(inquiry.getMedicalRecord()
												.getRecordId()));
							}

							if (inquiry.getPatientFlow() != null
									&& inquiry.getPatientFlow().getPatient() != null
									&& inquiry.getPatientFlow().getPatient()
											.getPatientId() != null) {
								pInquiry.setPatientId(Integer.parseInt(inquiry
										.getPatientFlow().getPatient()
										.getPatientId()));
							}

							// Name, avatar and title come from the doctor field, which onCreate
							// sets once from the intent's record, not from this reply.
							if (doctor != null) {
								pInquiry.setDoctorName(doctor.getDoctorName());
								pInquiry.setDoctorAvatar(doctor
										.getDoctorAvatar());
								pInquiry.setDoctorTile(doctor.getDoctorTitle());
							}

							intent.putExtra("inquiry", pInquiry);

							intent.setClass(MedicalRecordActivity.this,
									InquiryDetailActivity.class);
							startActivity(intent);

						} else {

							// A successful reply that yields no inquiry is treated as a failed
							// creation.
							Toast.makeText(
									MedicalRecordActivity.this,
									getString(R.string.create_inquiry_error),
									YHTApp.TOST_TIME).show();
						}

					} else if (responMap != null) {
						Toast.makeText(
								MedicalRecordActivity.this,
								HttpStatusEnum.getErrorStr(
										MedicalRecordActivity.this,
										responMap.get("responseCode")), YHTApp.TOST_TIME)
								.show();
					} else {

						Toast.makeText(MedicalRecordActivity.this,
								getString(R.string.create_inquiry_error), YHTApp.TOST_TIME)
								.show();
					}

				}
			} else {
				// 没有连接服务器
				Log.e(TAG, "login server not reply and response code =" + arg0);
				Toast.makeText(MedicalRecordActivity.this,
						getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
				if (arg2 != null) {
					Log.i(TAG, "login request get response = " + new String(arg2));
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			Toast.makeText(MedicalRecordActivity.this,
					getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
			Log.i(TAG, "login server not reply and response code =" + arg0);
			if (arg2 != null) {
				Log.i(TAG, "login server not reply and response arg2 ="
						+ new String(arg2));
			}
		}

	};

	// 首次加载病程
	AsyncHttpResponseHandler httpCourseFristHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int responseCode, Header[] headers, byte[] body) {
			// The pull-refresh header is stopped whether or not the reply is usable.
			if (dlg != null) {
				dlg.dismiss();
			}
			mPullRefreshListView.stopRefresh();
			if (body != null && responseCode == 200) {
				String response = new String(body);
				Log.i(TAG, "request get response = " + response);

				// A body that is the literal text null counts as no data, like an empty one, and
				// nothing is shown.
				if (response != null && !response.isEmpty()
						&& !response.equals("null")) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						ArrayList<MedicalContentOut> list = pJson
								.getMedicalContentOut(responMap
										.get("returnObject"));
						// A first page replaces both lists, so a pull-to-refresh drops any pages
						// loaded earlier.
						courseDiseaseAdapter.medicalContentOuts.clear();
						courseDiseaseAdapter.medicalContentOuts.addAll(list);

						medicalContentOuts.clear();
						medicalContentOuts.addAll(list);

						// The header time is updated only after a successful first page.
						mPullRefreshListView.setRefreshTime(sdf
								.format(new Date()));
						courseDiseaseAdapter.notifyDataSetChanged();

					} else if (responMap != null) {
						Toast.makeText(
								mContext,
								HttpStatusEnum.getErrorStr(mContext,
										responMap.get("responseCode")), YHTApp.TOST_TIME)
								.show();
					} else {
						Toast.makeText(mContext,
								mContext.getString(R.string.record_error), YHTApp.TOST_TIME)
								.show();
					}
				}
			} else {
				// 没有连接服务器
				Log.e(TAG, "server not reply and response code =" + responseCode);
				Toast.makeText(mContext,
						mContext.getString(R.string.record_error), YHTApp.TOST_TIME).show();
				if (body != null) {
					Log.i(TAG, "request get response = " + new String(body));
				}
			}

		}

		@Override
		public void onFailure(int responseCode, Header[] headers, byte[] body,
				Throwable arg3) {
			if (dlg != null) {
				dlg.dismiss();
			}
			mPullRefreshListView.stopRefresh();
			Toast.makeText(mContext, mContext.getString(R.string.record_error),
					YHTApp.TOST_TIME).show();
			Log.i(TAG, "server not reply and response code =" + responseCode);
			if (body != null) {
				Log.i(TAG,
						"server not reply and response arg2 ="
								+ new String(body));
			}
		}
	};

	// 加载更多
	AsyncHttpResponseHandler httpCourseMoreHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int responseCode, Header[] headers, byte[] body) {
			if (dlg != null) {
				dlg.dismiss();
			}
			// The load-more footer is stopped whether or not the reply is usable.
			mPullRefreshListView.stopLoadMore();
			if (body != null && responseCode == 200) {
				String response = new String(body);
				Log.i(TAG, "login request get response = " + response);

				if (response != null && !response.isEmpty()
						&& !response.equals("null")) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						ArrayList<MedicalContentOut> list = pJson
								.getMedicalContentOut(responMap
										.get("returnObject"));

						// A further page is appended to both lists, keeping them the same size for
						// the next startIndex.
						courseDiseaseAdapter.medicalContentOuts.addAll(list);
						medicalContentOuts.addAll(list);
						courseDiseaseAdapter.notifyDataSetChanged();
					} else if (responMap != null) {
						Toast.makeText(
								mContext,
								HttpStatusEnum.getErrorStr(mContext,
										responMap.get("responseCode")), YHTApp.TOST_TIME)
								.show();
					} else {
						Toast.makeText(mContext,
								mContext.getString(R.string.record_error), YHTApp.TOST_TIME)
								.show();
					}
				}
			} else {
				// 没有连接服务器
				Log.e(TAG, "server not reply and response code =" + responseCode);
				Toast.makeText(mContext,
						mContext.getString(R.string.record_error), YHTApp.TOST_TIME).show();
				if (body != null) {
					Log.i(TAG, "login request get response = " + new String(body));
				}
			}

		}

		@Override
		public void onFailure(int responseCode, Header[] headers, byte[] body,
				Throwable arg3) {
			if (dlg != null) {
				dlg.dismiss();
			}
			// A failed page adds nothing, so the next load-more asks again from the same
			// startIndex.
			mPullRefreshListView.stopLoadMore();
			Toast.makeText(mContext, mContext.getString(R.string.record_error),
					YHTApp.TOST_TIME).show();
			Log.i(TAG, "server not reply and response code =" + responseCode);
			if (body != null) {
				Log.i(TAG,
						"server not reply and response arg2 ="
								+ new String(body));
			}
		}
	};

	/**
	 * 根据id查询记录
	 */
	private void getByIdMedicalRecord() {
		// The record reply both refreshes the views and replaces the record field.
		if (record != null) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("medicalRecord.recordId", record.getRecordId());
			RecordModel.getRecordModel(this).getByIdMedicalRecord(
					httpHandlerGetByIdMedicalRecord, data);
		}
	}

	/**
	 * 根据记录新建问询
	 */

	private void addInquiry() {

		if (record != null) {
			Map<String, String> data = new HashMap<String, String>();

			data.put("inquiry.medicalRecord.recordId", record.getRecordId());

			// Expects the record to have a doctor; the visit button that leads here is only shown
			// when the record had a doctor in onCreate.
			data.put("inquiry.mainDoctor.doctorId", record.getDoctor()
					.getDoctorId());
			// Marks the inquiry as created with createBy 1, the same code that makes initData show
			// the edit button.
			data.put("inquiry.createBy", "1");

			InquiryModel.getQuiryModel(this).addInquiry(httpHandler, data);
		}
	}

	void showDialog() {
		DialogHelper dh = new DialogHelper(this);

		// Dismissing the old dialog first keeps only one loading dialog on screen and referenced.
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		// Touches outside do not close it; only a reply handler does.
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is not called, so the activity's default key handling never runs for any
		// key, and back always goes through back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports the page's resume and pause to Umeng analytics; the onResume and onPause calls
		// are paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
