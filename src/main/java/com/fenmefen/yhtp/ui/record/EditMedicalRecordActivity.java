/*
 * Edits an existing medical record passed in the intent under "record", showing patient details,
 * visit date, hospital, department, doctor, conclusion text and a gallery of uploaded pictures.
 * Picker screens are started with request codes, and onActivityResult writes their results into
 * both the views and the shared record object. Photos from the camera or album are downsampled and
 * rotated on a worker thread, saved and uploaded, and the server path returned to httpHandlerPic
 * is appended to uploadImgs, which drives the gallery adapter. On commit, createRecord checks the
 * fields in a fixed order, builds a form map and sends it through RecordModel. On a success code,
 * httpHandler returns the edited record to the caller with result code 210 and finishes.
 */
package com.fenmefen.yhtp.ui.record;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.ImageUtil;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.widit.ActionSheet;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Department;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.bean.Hospital;
import com.fenmefen.yhtp.bean.MedicalRecord;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.model.RecordModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.ImagePagerActivity;
import com.fenmefen.yhtp.ui.SelectDateActivity;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.fenmefen.yhtp.ui.my.SelectProActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

// 编辑问诊
public class EditMedicalRecordActivity extends ABaseActivity implements
		View.OnClickListener {
	/**
	 * Log tag for the camera result messages in onActivityResult.
	 */
	private final String tag = "CreateMedicalRecordActivity";

	private TextView tvVisitTime;
	private TextView tvHosp;
	private TextView tvDept;
	private EditText etDoctor;
	private TextView tvDoctor;
	private EditText tvContent;
	private RadioButton rbMale;
	private RadioButton rbFemale;
	private TextView etName;
	private TextView etAge;
	private Dialog dlg;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Current hospital and department selection. dept must be set before the doctor picker can
	 * open, and it is attached to the doctor that picker returns. hosp supplies the hospital id
	 * for that picker.
	 */
	private Hospital hosp;
	private Department dept;

	/**
	 * Posted to handler by saveImageInSDcard once an upload has been started, so the loading
	 * dialog is shown on the UI thread.
	 */
	public static final int SEND_TAKE_BITMAP = 1002;
	public static final int SEND_ALBUM_BITMAP = 1003;
	public static final int REFRESH_UI = 0x19E;
	private Gallery gallery;
	private ImageAdapter adapter;
	/**
	 * Server-side picture paths. Gallery position 0 is the add button, so gallery position p shows
	 * uploadImgs[p - 1]. The list is seeded from the record's comma-separated medicalPictures and
	 * grows by one on each successful upload.
	 */
	private ArrayList<String> uploadImgs = new ArrayList<String>();

	/**
	 * Set once in onCreate from the intent and edited in place by the pickers and createRecord.
	 * The caller must supply it, because onCreate reads it without a null check.
	 */
	private MedicalRecord record = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// picFileFullName is static, so it normally outlives a recreated activity. The saved copy
		// is read only when the static was lost, for example after the process was rebuilt while
		// the camera app was in front.
		if (null == picFileFullName && null != savedInstanceState) {
			picFileFullName = savedInstanceState.getString("picFileFullName");
		}
		setContentView(R.layout.activity_medical_record_edit);

		record = (MedicalRecord) this.getIntent().getSerializableExtra(
				"record");

		// Splits the stored list into separate paths, e.g. "a,b" becomes "a" and "b". This must
		// run before initData builds the gallery adapter, which sizes itself from uploadImgs.
		if (null != record.getMedicalPictures()) {
			String cols[] = record.getMedicalPictures().split(",");
			for (int i = 0; i < cols.length; i++) {
				uploadImgs.add(cols[i]);
			}
		}

		// initView runs before initData, so the record's own patient values overwrite the ones
		// read from preferences.
		initTitleBar();
		initView();
		initData(record);
	}

	private void initView() {
		// Fills the patient fields from the stored patient as a default. In this code patientSex
		// "0" means male and anything else female, and the value must be non-null.
		Patient patient = MyPreference.getInstance(this).getPatient();

		etName = (TextView) findViewById(R.id.name);
		etAge = (TextView) findViewById(R.id.age);
		rbMale = (RadioButton) findViewById(R.id.button_male);
		rbFemale = (RadioButton) findViewById(R.id.button_female);
		// The sex buttons only display the value. createRecord still reads rbMale to choose the
		// sex it sends.
		rbFemale.setEnabled(false);
		rbMale.setEnabled(false);
		tvVisitTime = (TextView) findViewById(R.id.visit_time);
		tvHosp = (TextView) findViewById(R.id.hosp);
		tvDept = (TextView) findViewById(R.id.dept);
		etDoctor = (EditText) findViewById(R.id.doctor);
		tvDoctor = (TextView) findViewById(R.id.tvDoctor);
		tvContent = (EditText) findViewById(R.id.content);

		etName.setText(patient.getPatientName());
		if (patient.getPatientSex().equals("0")) {
			rbMale.setChecked(true);
		} else {
			rbFemale.setChecked(true);
		}

		// Age is computed only when a birthday is stored; otherwise the field keeps its layout
		// text.
		if (patient.getPatientBirthday() != null) {
			etAge.setText(patient.calcAge());
		}

		Button btnCommit = (Button) findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(this);
		tvVisitTime.setOnClickListener(this);
		tvHosp.setOnClickListener(this);
		tvDept.setOnClickListener(this);
		tvDoctor.setOnClickListener(this);
	}

	/**
	 * Copies record values into the views and keeps hosp and dept in step with the record. Names
	 * equal to the literal text "null" are left off the screen, so an empty field is shown
	 * instead.
	 */
	private void initData(MedicalRecord record) {
		tvContent.setText(record.getMedicalConclusion());
		tvVisitTime.setText(record.getMedicalDate());
		if (null != record.getPatient()) {
			etName.setText(record.getPatient().getPatientName());
			etAge.setText(record.getPatientAge());
			if (record.getPatient().getPatientSex().equals("0")) {
				rbMale.setChecked(true);
			} else {
				rbFemale.setChecked(true);
			}
		}
		if (null != record.getHospital()) {
			hosp = record.getHospital();
			tvHosp.setText(record.getHospital().getHospitalName());
		}
		if (null != record.getDepartment()) {
			dept = record.getDepartment();
			if (null != record.getDepartment().getDepartmentName()
					&& !record.getDepartment().getDepartmentName()
							.equals("null")) {
				tvDept.setText(record.getDepartment().getDepartmentName());
			}

		}
		// The doctor field is left empty unless the record has a real doctor name. An empty field
		// later blocks commit.
		StringBuffer sb = new StringBuffer();
		if (null != record.getDoctor()
				&& null != record.getDoctor().getDoctorName()
				&& !record.getDoctor().getDoctorName().equals("null")) {
			sb.append(record.getDoctor().getDoctorName());
			etDoctor.setText(sb.toString());
		}

		gallery = (Gallery) findViewById(R.id.gallery);
		adapter = new ImageAdapter(this);
		gallery.setAdapter(adapter);
		// Tapping position 0 opens a sheet whose button 0 picks from the album and button 1 takes
		// a photo. Any other position opens the pager at that picture, e.g. gallery position 2
		// shows uploadImgs[1].
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (position == 0) {
					setTheme(R.style.ActionSheetStyleIOS7);
					ActionSheet
							.createBuilder(EditMedicalRecordActivity.this,
									getSupportFragmentManager())
							.setCancelButtonTitle("取消")
							.setOtherButtonTitles("系统相册", "拍照")
							.setCancelableOnTouchOutside(true)
							.setListener(
									new ActionSheet.ActionSheetListener() {
										public void onDismiss(
												ActionSheet actionSheet,
												boolean isCancel) {

										}

										public void onOtherButtonClick(
												ActionSheet actionSheet,
												int index) {
											switch (index) {
											case 0:
												openAlbum();
												break;
											case 1:
												takePicture();
												break;
											}
										}
									}).show();
				} else {
					imageBrower(position - 1, uploadImgs);
				}
			}
		});
	}

	/**
	 * Validates in this order: age, hospital, doctor, department, date and conclusion. The first
	 * missing value shows a toast and returns without sending anything. Patient id and name come
	 * from preferences rather than the record, and createBy is always "0".
	 */
	private void createRecord() {
		Map<String, String> dataMap = new HashMap<String, String>();
		Patient patient = MyPreference.getInstance(this).getPatient();

		dataMap.put("medicalRecord.recordId", record.getRecordId());
		dataMap.put("medicalRecord.patient.patientId",
				patient.getPatientId());
		dataMap.put("medicalRecord.patient.patientName", patient.getPatientName());
		dataMap.put("medicalRecord.createBy", "0");
		// Sex is sent as "0" for male and "1" for female, the same coding initView reads.
		if (rbMale.isChecked()) {
			dataMap.put("medicalRecord.patient.patientSex", "0");
		} else {
			dataMap.put("medicalRecord.patient.patientSex", "1");
		}
		if (!TextUtils.isEmpty(etAge.getText())) {
			dataMap.put("medicalRecord.patientAge", etAge.getText()
					.toString().trim());
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.input_age_hint), YHTApp.TOST_TIME)
					.show();
			return;
		}

		if (null != record.getHospital()) {
			dataMap.put("medicalRecord.hospital.hospitalId",
					record.getHospital().getHospitalId());
		} else {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.select_hospital_hint), YHTApp.TOST_TIME)
					.show();
			return;
		}

		// If the doctor text still equals the record's doctor name, that doctor's id is kept.
		// Otherwise the typed text is sent as a new doctor with an empty id. For example, if the
		// record holds doctor X and the user types Y, the request carries doctorId "" and
		// doctorName "Y".
		if (record.getDoctor() != null
				&& etDoctor.getText().toString().trim()
						.equals(record.getDoctor().getDoctorName())) {
			dataMap.put("medicalRecord.doctor.doctorId", record.getDoctor()
					.getDoctorId());
			dataMap.put("medicalRecord.doctor.doctorName", record.getDoctor()
					.getDoctorName());
		} else {
			if (TextUtils.isEmpty(etDoctor.getText())) {
				Toast.makeText(this,
					getResources().getString(R.string.visit_doctor), YHTApp.TOST_TIME).show();
				return;
			}
			
			
			dataMap.put("medicalRecord.doctor.doctorId", "");
			dataMap.put("medicalRecord.doctor.doctorName", etDoctor.getText()
					.toString().trim());
			
			Doctor doctor = new Doctor();
			doctor.setDoctorId("");
			doctor.setDoctorName(etDoctor.getText()
					.toString().trim());
			// The record is changed here, before the remaining checks run. The record httpHandler
			// returns on success includes this change.
			record.setDoctor(doctor);
		}

		if (null != record.getDepartment()) {
			// Concatenating with the empty string turns the id into text, whatever type
			// getDepartmentId returns.
			dataMap.put("medicalRecord.doctor.department.departmentId", ""
					+ record.getDepartment().getDepartmentId());
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.select_dept_hint), YHTApp.TOST_TIME)
					.show();
			return;
		}

		if (!TextUtils.isEmpty(tvVisitTime.getText())) {
			dataMap.put("medicalRecord.medicalDate", tvVisitTime.getText()
					.toString());
			record.setMedicalDate(tvVisitTime.getText().toString());
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.select_date_hint), YHTApp.TOST_TIME)
					.show();
			return;
		}
		if (!TextUtils.isEmpty(tvContent.getText())) {
			dataMap.put("medicalRecord.medicalConclusion", tvContent.getText()
					.toString());
			record.setMedicalConclusion(tvContent.getText().toString());
			// Pictures are sent only when a conclusion is present. Each path gets a leading comma
			// and the first character is then dropped, so ["a","b"] becomes ",a,b" and then "a,b".
			// With no pictures, the medicalPictures key is left out entirely.
			if (null != uploadImgs && uploadImgs.size() > 0) {
				StringBuffer imgs = new StringBuffer();
				for (String img : uploadImgs) {
					imgs.append(",").append(img);
				}
				dataMap.put("medicalRecord.medicalPictures", imgs.toString()
						.substring(1));
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.input_result_hint), YHTApp.TOST_TIME)
					.show();
			return;
		}

		// The loading dialog opened here is dismissed by every httpHandler callback.
		showDialog();
		RecordModel.getRecordModel(this).updateMedicalRecord(httpHandler,
				dataMap);
	}

	/**
	 * The back arrow finishes without saving. The right button is hidden but keeps its space
	 * because it is INVISIBLE, not GONE.
	 */
	private void initTitleBar() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_top);
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.edit_record_title));

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);

	}

	/**
	 * Fragment hooks required by ABaseActivity. They do nothing here.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	/**
	 * Request codes 100 (date), 200 (hospital), 300 (department) and 400 (doctor) are matched by
	 * the branches in onActivityResult. The department picker needs the record's hospital, and the
	 * doctor picker needs a chosen department.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_time:
			Intent intent = new Intent(this, SelectDateActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.hosp:
			Intent hospIntent = new Intent(this, SelectProActivity.class);
			startActivityForResult(hospIntent, 200);
			break;
		case R.id.dept:
			Intent deptIntent = new Intent(this,
					SelectDeptmentDoctorActivity.class);
			if (null != record.getHospital()) {
				deptIntent.putExtra("hospitalId", record.getHospital()
						.getHospitalId());
				startActivityForResult(deptIntent, 300);
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.select_hospital_hint), YHTApp.TOST_TIME).show();
			}
			break;
		case R.id.tvDoctor:
			Intent doctorIntent = new Intent(this, SelectDoctorActivity.class);
			if (null != dept) {
				doctorIntent.putExtra("dept", dept);
				doctorIntent.putExtra("hospitalId", hosp.getHospitalId());
				startActivityForResult(doctorIntent, 400);
			} else {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.select_dept_hint), YHTApp.TOST_TIME)
						.show();
			}
			break;
		case R.id.btn_commit:

			// This checks the displayed department and doctor text before createRecord runs its
			// own field checks.
			if (TextUtils.isEmpty(tvDept.getText().toString())) {
				IosToast.getInstance().showToast(this,
						"科室不能为空");
			} else if (TextUtils.isEmpty(etDoctor.getText().toString())) {
				IosToast.getInstance().showToast(this,
						"医生不能为空");
			} else {
				createRecord();
			}

			break;
		}
	}

	/**
	 * Wires a three-button dialog: camera and local call takePicture and openAlbum and then
	 * dismiss the dialog, and cancel only dismisses it.
	 */
	private void modifyAvatar(final Dialog dialog) {
		Button button_userinfo_head_camera = (Button) dialog
				.findViewById(R.id.button_userinfo_head_camera);
		Button button_userinfo_head_local = (Button) dialog
				.findViewById(R.id.button_userinfo_head_local);
		Button button_userinfo_head_cancel = (Button) dialog
				.findViewById(R.id.button_userinfo_head_cancel);
		button_userinfo_head_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				takePicture();
				assert dialog != null;
				dialog.dismiss();
			}
		});
		button_userinfo_head_local.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openAlbum();
				assert dialog != null;
				dialog.dismiss();
			}
		});
		button_userinfo_head_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Absolute path of the file the camera app was asked to write. It is read back by the request
	 * code 1 branch and saved in onSaveInstanceState.
	 */
	private static String picFileFullName;

	/**
	 * Works only with mounted external storage. It creates the public Pictures directory if needed
	 * and names the file from the current milliseconds plus ".jpg", so each shot gets a new file.
	 * The camera writes to that file through EXTRA_OUTPUT, and the result comes back under request
	 * code 1.
	 */
	public void takePicture() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File outDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			picFileFullName = outFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the system image picker. Its result comes back under request code 2 with a content Uri
	 * in the intent data.
	 */
	public void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Camera result. The rotation angle is read on the UI thread. Decoding, saving and
		// uploading then run on a new thread. A cancelled capture is ignored silently.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Log.e(tag, "获取图片成功，path=" + picFileFullName);
				Uri uri = Uri.parse(picFileFullName);
				final int angle = ImageUtil.getImageAngle(uri);
				new Thread() {
					@Override
					public void run() {
						Bitmap sendTakeBitmap = compBitmap(picFileFullName);
						saveImageInSDcard(sendTakeBitmap, angle);
					}
				}.start();
			} else if (resultCode != RESULT_CANCELED) {
				Log.e(tag, "拍照失败");
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// Album result. The content Uri is turned into a file path before the worker
				// thread decodes it with the rotation angle read from the Uri.
				Uri selectedImage = data.getData();
				final int angle = ImageUtil.getImageAngle(this, selectedImage);

				if (selectedImage != null) {
					final String realPath = getRealPathFromURI(selectedImage);
					new Thread() {
						@Override
						public void run() {
							Bitmap sendTakeBitmap = compBitmap(realPath);
							saveImageInSDcard(sendTakeBitmap, angle);
						}
					}.start();
				}
			}
		} else if (requestCode == 100) {
			// The picked date string goes into both the record and the view.
			if (null != data) {
				String dataStr = data.getStringExtra("dateStr");
				record.setMedicalDate(dataStr);
				tvVisitTime.setText(dataStr);
			}
		} else if (requestCode == 200) {
			if (null != data) {
				// Choosing a hospital clears the department and doctor in the views, in the record
				// and in dept. This keeps a department or doctor from another hospital from being
				// submitted.
				hosp = (Hospital) data.getSerializableExtra("hosp");
				if (null != hosp) {
					record.setHospital(hosp);

					tvHosp.setText(hosp.getHospitalName());
					record.setHospital(hosp);
					tvDept.setText("");
					etDoctor.setText("");
					record.setDoctor(null);
					record.setDepartment(null);
					dept = null;
				}

			}
		} else if (requestCode == 300) {
			if (null != data) {
				// A returned department is shown with two trailing spaces. A missing one blanks
				// the field, which then blocks commit.
				dept = (Department) data.getSerializableExtra("dept");
				StringBuffer sb = new StringBuffer();
				if (null != dept) {
					record.setDepartment(dept);

					sb.append(dept.getDepartmentName() + "  ");
				}
				tvDept.setText(sb.toString());
			}
		} else if (requestCode == 400) {
			if (null != data) {
				// The chosen doctor is given the current department before being stored, so the
				// record's doctor and department agree.
				Doctor doctor = (Doctor) data.getSerializableExtra("doctor");
				StringBuffer sb = new StringBuffer();
				if (null != doctor) {
					doctor.setDepartment(dept);
					record.setDoctor(doctor);

					sb.append(doctor.getDoctorName());
					record.setDoctor(doctor);
				}
				etDoctor.setText(sb.toString());
			}
		}
	}

	/**
	 * Decodes at a quarter of the width and height using RGB_565, which uses 2 bytes per pixel. A
	 * 4000x3000 photo becomes 1000x750, about 1.5 MB instead of 48 MB at 4 bytes per pixel full
	 * size. It returns null for an empty path or a file that cannot be opened.
	 */
	private Bitmap compBitmap(String realPath) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(realPath)) {
			InputStream is;
			try {
				is = new FileInputStream(realPath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inTempStorage = new byte[100 * 1024];
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inSampleSize = 4;
				opts.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Looks up the DATA column of MediaStore for the Uri. If that fails for any reason, such as a
	 * null cursor or a missing column, it falls back to the Uri's own path. managedQuery ties the
	 * cursor's lifetime to this activity.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			res = contentUri.getPath();
		}

		return res;
	}

	/**
	 * Runs on a worker thread. A null bitmap from compBitmap ends the flow quietly. A non-zero
	 * angle rotates a new copy before it is saved through ImageUtil and uploaded. The bitmap held
	 * in photo is recycled at the end, since only the saved file is needed after that.
	 */
	private void saveImageInSDcard(Bitmap photo, int angle) {
		if (photo == null) {
			return;
		}
		try {
			if (angle != 0) {
				Matrix m = new Matrix();
				int width = photo.getWidth();
				int height = photo.getHeight();
				m.setRotate(angle); // 旋转angle度
				photo = Bitmap.createBitmap(photo, 0, 0, width, height, m, true);// 从新生成图片
			}

			String filePath = ImageUtil.saveBitmap(photo);

			updatePicData(filePath);

			Message picMessage = new Message();
			picMessage.what = SEND_TAKE_BITMAP;
			handler.sendMessage(picMessage);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != photo && !photo.isRecycled())
				photo.recycle();
		}
	}

	/**
	 * Uploads the saved file as the "upload" part, with the patient id taken from preferences in
	 * the query string. The server's reply is handled by httpHandlerPic. If the file does not
	 * exist, nothing is sent.
	 */
	private void updatePicData(String path) {
		String patientId = MyPreference.getInstance(this).getPatientId();
		String paramStr = "fileType=avatar&userId=" + patientId + "&userType="
				+ 1;
		File file = new File(path);
		try {
			if (file.exists()) {
				RequestParams params = new RequestParams();
				params.put("upload", new FileInputStream(file));
				BisunessModel.getBisunessModel(this).upload(httpHandlerPic,
						params, paramStr);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Count is uploadImgs plus one for the add button, e.g. one picture gives a count of 2. A new
	 * ImageView is built on every call, and pictures load from the "download" URL with the path as
	 * the query parameter.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return uploadImgs.size() + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (position == 0) {
				imageView.setBackgroundResource(R.drawable.btn_add_pic_selector);
			} else {
				String imgUrl = uploadImgs.get(position - 1);
				String url = MyConfig.getUrlByName("download") + "?path="
						+ imgUrl;
				ImageLoader.getInstance().displayImage(url, imageView);
			}

			return imageView;
		}
	}

	// 图片处理完成后显示加载框
	Handler handler = new Handler() {
		// The handler is built while the activity is being constructed on the main thread, so
		// messages posted from the worker thread are handled on the UI thread, where dialogs can
		// be shown.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_TAKE_BITMAP:
				showDialog();
				break;
			}
		}
	};

	// 显示阅读圈
	void showDialog() {
		// Any earlier dialog is dismissed first, so dlg always refers to the one dialog that the
		// HTTP callbacks close.
		DialogHelper dh = new DialogHelper(this);

		if (null != dlg) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * 图片上传后返回结果
	 */
	AsyncHttpResponseHandler httpHandlerPic = new AsyncHttpResponseHandler() {
		// Handles an upload reply. Only an HTTP 200 response whose JSON responseCode equals
		// HTTP_OK adds returnObject to uploadImgs and refreshes the gallery. Every other result
		// shows a toast and leaves the list unchanged.
		private final String TAG = "login";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			if (null != dlg) {
				dlg.dismiss();
			}

			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "login request get response = " + response);

				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);

					if (null != responMap
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						String filePath = responMap.get("returnObject");

						uploadImgs.add(filePath);
						adapter.notifyDataSetChanged();
					} else {
						if (null != responMap) {
							Toast.makeText(
									EditMedicalRecordActivity.this,
									HttpStatusEnum.getErrorStr(
											EditMedicalRecordActivity.this,
											responMap.get("responseCode")), YHTApp.TOST_TIME)
									.show();
						} else {
							Toast.makeText(EditMedicalRecordActivity.this,
									getString(R.string.update_error), YHTApp.TOST_TIME)
									.show();
						}
					}
				}
			} else {
				Log.e(TAG,
						"login server not reply and response code =" + arg0);

				Toast.makeText(EditMedicalRecordActivity.this,
						getString(R.string.update_error), YHTApp.TOST_TIME).show();

				if (arg2 != null) {
					String response = new String(arg2);
					Log.i(TAG, "login request get response = " + response);
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			if (null != dlg) {
				dlg.dismiss();
			}
			Toast.makeText(
					EditMedicalRecordActivity.this,
					getString(R.string.update_error), YHTApp.TOST_TIME).show();

			Log.i(TAG, "response code =" + arg0);

			if (arg2 != null) {
				Log.i(TAG, "response arg2 =" + new String(arg2));
			}
		}
	};

	/**
	 * 病历更新后返回结果
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		// Handles the record update reply. On a success code, it rejoins uploadImgs into
		// medicalPictures with the same comma join as createRecord, returns the record with result
		// code 210 and finishes. If there are no pictures, the record's earlier medicalPictures
		// value is kept.
		private final String TAG = "create_record";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			if (null != dlg) {
				dlg.dismiss();
			}
			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "response = " + response);

				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);

					if (null != responMap
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {

						Toast.makeText(
								EditMedicalRecordActivity.this,
								getResources().getString(
										R.string.update_record_success), YHTApp.TOST_TIME)
								.show();

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						if (null != uploadImgs && uploadImgs.size() > 0) {
							StringBuffer sb = new StringBuffer();
							for (String img : uploadImgs) {
								sb.append(",").append(img);
							}

							record.setMedicalPictures(sb.toString()
									.substring(1));
						}
						bundle.putSerializable("record", record);
						intent.putExtras(bundle);
						setResult(210, intent);
						finish();
					} else {
						if (null != responMap) {
							Toast.makeText(
									EditMedicalRecordActivity.this,
									HttpStatusEnum.getErrorStr(
											EditMedicalRecordActivity.this,
											responMap.get("responseCode")), YHTApp.TOST_TIME)
									.show();
						} else {
							Toast.makeText(
									EditMedicalRecordActivity.this,
									getString(R.string.update_record_error),
									YHTApp.TOST_TIME).show();
						}
					}
				}
			} else {
				Log.e(TAG,
						"login server not reply and response code =" + arg0);
				Toast.makeText(EditMedicalRecordActivity.this,
						getString(R.string.update_record_error), YHTApp.TOST_TIME).show();
				if (arg2 != null) {
					Log.i(TAG, "response = " + new String(arg2));
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			if (null != dlg) {
				dlg.dismiss();
			}
			Toast.makeText(EditMedicalRecordActivity.this,
					getString(R.string.update_record_error), YHTApp.TOST_TIME).show();

			Log.i(TAG, "server not reply and response code =" + arg0);
			if (arg2 != null) {
				Log.i(TAG,
						"server not reply and response arg2 =" + new String(arg2));
			}
		}
	};

	/**
	 * Builds matching arrays of download URLs and index strings "0", "1" and so on for
	 * ImagePagerActivity. The caller has already subtracted one for the add button, so position
	 * indexes imgList directly.
	 */
	private void imageBrower(int position, List<String> imgList) {
		String urls[] = new String[imgList.size()];
		String ids[] = new String[imgList.size()];
		for (int i = 0; i < imgList.size(); i++) {
			String img = imgList.get(i);
			urls[i] = MyConfig.getUrlByName("download") + "?path=" + img;
			ids[i] = i + "";
		}

		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_ids", ids);

		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen without saving, the same as the title bar arrow.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Saves the camera output path so onCreate can restore it if the static value was lost.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picFileFullName", picFileFullName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent session tracking: each onResume is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
