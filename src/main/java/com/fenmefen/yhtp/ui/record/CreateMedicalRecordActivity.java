/*
 * Composes a medical record for the patient stored in preferences and submits it to the server.
 * Patient name, sex and age are shown read-only; visit date, hospital, department and doctor come
 * back from child activities through onActivityResult, or are pre-filled by a barcode scan lookup.
 * Photos are taken or picked, decoded and rotated on a worker thread, then uploaded, and each
 * server-returned path is appended to uploadImgs, which drives the gallery. On submit the fields
 * are checked in a fixed order and sent as a form map. Photo paths are cached as JSON when leaving
 * with back and restored on the next create.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.ImageUtil;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.widit.ActionSheet;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Department;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.bean.Hospital;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.model.RecordModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.ImagePagerActivity;
import com.fenmefen.yhtp.ui.SelectDateActivity;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CreateMedicalRecordActivity extends ABaseActivity implements View.OnClickListener {

	private final String TAG = CreateMedicalRecordActivity.class.getSimpleName();

	public final static int REFRESH_UI = 0X19E;

	/**
	 * Message code that saveImageInSDcard sends to handler after a photo is saved and its upload
	 * started; camera and album photos both use it.
	 */
	public final static int SEND_TAKE_BITMAP = 1002;
	public final static int SEND_ALBUM_BITMAP = 1003;
	/**
	 * Camera output path, set by takePicture before the camera starts and read in
	 * onActivityResult; being static and also written in onSaveInstanceState, it is still
	 * available if the activity is recreated while the camera is open.
	 */
	private static String picFileFullName;
	private Gallery gallery;
	private ImageAdapter adapter;
	private EditText tvContent,etDoctor;
	private RadioButton rbMale,rbFemale;
	private TextView tvDept,tvHosp,tvDoctor,tvVisitTime,etName,etAge;
	/**
	 * The current selections; hosp must be set before a department can be picked, and dept before
	 * a doctor.
	 */
	private Hospital hosp;
	private Department dept;
	/**
	 * Non-null when a doctor came from the scan or the doctor picker; when null, createRecord
	 * falls back to the name typed in etDoctor.
	 */
	private Doctor doctor;
	/**
	 * The single loading dialog; showDialog replaces it and every response handler dismisses it.
	 */
	private Dialog dlg;

	/**
	 * Server paths of uploaded photos, in upload order; gallery position n (n > 0) shows element
	 * n-1.
	 */
	private ArrayList<String> uploadImgs = new ArrayList<String>();
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle value is used only when the static is empty, so a path already held in this
		// process wins over the saved one.
		if (null == picFileFullName && null != savedInstanceState) {
			picFileFullName = savedInstanceState.getString("picFileFullName");
		}
		setContentView(R.layout.activity_medical_record_create);

		// In the scan flow the doctor lookup is asynchronous, so the initDoctorView call below
		// usually sees doctor still null; the scan handler calls initDoctorView again once the
		// doctor arrives.
		String barcode = getIntent().getStringExtra("barcode");
		if(barcode != null){
			Log.d(TAG,"barcode="+barcode);
			showDialog();
			initDoctorData(barcode);
		}
		initTitleBar();
		// Runs before initView, so adapter is still null and no refresh happens; the adapter built
		// in initView reads uploadImgs directly and shows the restored photos.
		getCacheData();
		// 初始化布局
		initView();
		initDoctorView();
	}

	/**
	 * 请求扫描医生的信息
	 *
	 * @param codeStr
	 */
	private void initDoctorData(String codeStr) {
		// The request carries no extra form fields; the scanned code is passed as its own
		// argument.
		Map<String, String> dataMap = new HashMap<String, String>();
		RecordModel.getRecordModel(this).getRecordScanDoctor(httpHandlerScanDoctor,
				dataMap, codeStr);
	}

	private void initView() {
		// The stored patient is dereferenced without a null check, so one must be saved before
		// this screen opens.
		Patient patient = MyPreference.getInstance(this).getPatient();
		etName = (TextView) findViewById(R.id.name);
		etAge = (TextView) findViewById(R.id.age);
		rbMale = (RadioButton) findViewById(R.id.button_male);
		rbFemale = (RadioButton) findViewById(R.id.button_female);
		rbMale.setEnabled(false);
		rbFemale.setEnabled(false);
		tvVisitTime = (TextView) findViewById(R.id.visit_time);
		tvHosp = (TextView) findViewById(R.id.hosp);
		tvDept = (TextView) findViewById(R.id.dept);
		etDoctor = (EditText) findViewById(R.id.doctor);
		tvDoctor = (TextView) findViewById(R.id.tvDoctor);
		tvContent = (EditText) findViewById(R.id.content);

		etName.setText(patient.getPatientName());
		// Sex "0" checks the male button and any other value checks female; both buttons are
		// disabled, so the user cannot change sex here.
		if(patient.getPatientSex().equals("0")){
			rbMale.setChecked(true);
		}else rbFemale.setChecked(true);
		if(patient.getPatientBirthday() != null){
			etAge.setText(patient.calcAge());
		}
		// Defaults the visit date to today as yyyy-MM-dd; this text is sent unchanged as
		// medicalDate unless the date picker replaces it.
		tvVisitTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		gallery = (Gallery) findViewById(R.id.gallery);
		adapter = new ImageAdapter(this);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the add tile: sheet button 0 opens the album and button 1 the
				// camera. Any other position opens the viewer at position-1, so tapping the second
				// tile shows the first photo.
				if (position == 0){
					// The theme is set before the sheet is built so the sheet takes that style.
					setTheme(R.style.ActionSheetStyleIOS7);
					ActionSheet.createBuilder(CreateMedicalRecordActivity.this, getSupportFragmentManager())
							.setCancelButtonTitle("取消")
							.setOtherButtonTitles("系统相册","拍照")
							.setCancelableOnTouchOutside(true)
							.setListener(new ActionSheet.ActionSheetListener() {
								@Override
								public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
								}

								@Override
								public void onOtherButtonClick(ActionSheet actionSheet, int index) {
									switch (index) {
										case 0:
											openAlbum();
											break;
										case 1:
											takePicture();
											break;
										default:
											break;
									}
								}
							}).show();
				}else{
					imageBrower(position-1,uploadImgs);
				}
			}
		});

		Button btnCommit = (Button) findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(this);
		tvVisitTime.setOnClickListener(this);
		tvHosp.setOnClickListener(this);
		tvDept.setOnClickListener(this);
		tvDoctor.setOnClickListener(this);
	}

	/**
	 * 设置扫描的医生显示界面
	 */
	private void initDoctorView(){
		// A scanned doctor supplies the hospital and department as well; hosp is dereferenced
		// here, so the doctor's hospital must be present.
		if(doctor!=null){
			hosp = doctor.getHospital();
			dept = doctor.getDepartment();
			tvHosp.setText(hosp.getHospitalName());
			StringBuffer sb = new StringBuffer();
			if(dept != null){
				sb.append(dept.getDepartmentName()+"  ");
			}
			tvDept.setText(sb.toString());
			if(doctor!=null){
				etDoctor.setText(doctor.getDoctorName());
			}
		}
	}

	/**
	 * Checks run in this order: age, hospital, doctor, department, date, conclusion. The first
	 * missing value shows its hint and returns with no request sent. For example, with an age and
	 * hospital but no doctor picked and no doctor name typed, only the doctor hint appears.
	 */
	private void createRecord(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("medicalRecord.patient.patientId", MyPreference.getInstance(this).getPatient().getPatientId());
		if (!TextUtils.isEmpty(etAge.getText())) {
			dataMap.put("medicalRecord.patientAge", etAge.getText().toString().trim());
			if(hosp!=null){
				dataMap.put("medicalRecord.hospital.hospitalId", hosp.getHospitalId());
			}else{
				Toast.makeText(this, getResources().getString(R.string.select_hospital_hint), YHTApp.TOST_TIME).show();
				return;
			}
			if(doctor != null){
				dataMap.put("medicalRecord.doctor.doctorId", doctor.getDoctorId());
				dataMap.put("medicalRecord.doctor.doctorName", doctor.getDoctorName());
			}else{
				if(TextUtils.isEmpty(etDoctor.getText())){
					Toast.makeText(this, getResources().getString(R.string.visit_doctor), YHTApp.TOST_TIME).show();
					return;
				}
				// A typed doctor is sent with an empty id and the typed name.
				dataMap.put("medicalRecord.doctor.doctorId", "");
				dataMap.put("medicalRecord.doctor.doctorName", etDoctor.getText().toString().trim());
			}
			if(dept != null){
				// Appending "" turns the department id into a string whatever its type.
				dataMap.put("medicalRecord.doctor.department.departmentId", dept.getDepartmentId()+"");
			}else{
				Toast.makeText(this, getResources().getString(R.string.select_dept_hint), YHTApp.TOST_TIME).show();
				return;
			}

			if(!TextUtils.isEmpty(tvVisitTime.getText())){
				dataMap.put("medicalRecord.medicalDate", tvVisitTime.getText().toString());
			}else{
				Toast.makeText(this, getResources().getString(R.string.select_date_hint), YHTApp.TOST_TIME).show();
				return;
			}
			if(!TextUtils.isEmpty(tvContent.getText())){
				dataMap.put("medicalRecord.medicalConclusion", tvContent.getText().toString());
			}else{
				Toast.makeText(this, getResources().getString(R.string.input_result_hint), YHTApp.TOST_TIME).show();
				return;
			}
			// Photos are optional. Each path gets a leading comma and substring(1) drops the first
			// one, so ["a","b"] becomes ",a,b" and then "a,b".
			if(uploadImgs != null && uploadImgs.size()>0){
				StringBuffer imgs = new StringBuffer();
				for(String img : uploadImgs){
					imgs.append(",").append(img);
				}
				dataMap.put("medicalRecord.medicalPictures", imgs.toString().substring(1));
			}
			// The loading dialog appears only after every check passes; httpHandler dismisses it.
			showDialog();
			RecordModel.getRecordModel(this).addMedicalRecord(httpHandler, dataMap);
		}else{
			Toast.makeText(this, getResources().getString(R.string.input_age_hint), YHTApp.TOST_TIME).show();
		}
	}
	
	private void initTitleBar() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_top);
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the hardware back key in onKeyDown: the photo list is cached before the
				// screen closes.
				cacheData();
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.create_record_title));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment f) {
	}

	/**
	 * Gallery adapter with one leading add tile followed by one tile per entry in uploadImgs.
	 */
	private class ImageAdapter extends BaseAdapter {
		// 定义Context
		private Context mContext;
		 
		public ImageAdapter(Context c){
			mContext = c;
		}

		// 获取图片的个数
		public int getCount() {
			// Photos plus the add tile, so 2 uploaded photos give 3 items.
			return (uploadImgs==null?0:uploadImgs.size()+1);
		}

		// 获取图片在库中的位置
		public Object getItem(int position) {
			return position;
		}

		// 获取图片ID
		public long getItemId(int position) {
			return position;
		}

		// 定义ImageView，重写getView方法
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call; convertView is not reused.
			ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.WRAP_CONTENT));
			if(position == 0){
				imageView.setBackgroundResource(R.drawable.btn_add_pic_selector);
			}else{
				String imgUrl = uploadImgs.get(position-1);
				// Photos are loaded from the configured download URL with the stored path in the
				// path query; imageBrower builds the same form.
				String url = MyConfig.getUrlByName("download")+"?path="+imgUrl;
				ImageLoader.getInstance()
						.displayImage(url, imageView);
			}
			return imageView;
		}
	}
	/**
	 * Only a non-empty list is written, so with no photos whatever was cached before stays in
	 * place; a successful submit is what resets the cache to "".
	 */
	private void cacheData(){
		if(uploadImgs!=null && uploadImgs.size()>0){
			Gson gson = new Gson();
			MyPreference.getInstance(CreateMedicalRecordActivity.this).setRecordPhotos(gson.toJson(uploadImgs));
		}
	}
	private void getCacheData(){
		String potos = MyPreference.getInstance(CreateMedicalRecordActivity.this).getRecordPhotos();
		// A null or empty cache is skipped; otherwise the JSON string list is appended to whatever
		// uploadImgs already holds.
		if (potos != null && potos.length() > 0) {
			Gson gson = new Gson();
			List<String> photoPaths = gson.fromJson(potos, new TypeToken<List<String>>(){}.getType());
			uploadImgs.addAll(photoPaths);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The request codes 100, 200, 300 and 400 are matched to their picker results in
		// onActivityResult.
		case R.id.visit_time:
			Intent intent = new Intent(this,SelectDateActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.hosp:
			Intent intent2 = new Intent(this,SelectProActivity.class);
			startActivityForResult(intent2, 200);
			break;
		case R.id.dept:
			Intent intent3 = new Intent(this,SelectDeptmentDoctorActivity.class);
			if(hosp!=null){
				intent3.putExtra("hospitalId",hosp.getHospitalId());
				startActivityForResult(intent3, 300);
			}else{
				Toast.makeText(this, getResources().getString(R.string.select_hospital_hint), YHTApp.TOST_TIME).show();
			}
			break;
		case R.id.tvDoctor:
			Intent intent4 = new Intent(this,SelectDoctorActivity.class);
			if(dept!=null){
				intent4.putExtra("dept", dept);
				// The doctor picker gets both the department object and the hospital id.
				intent4.putExtra("hospitalId", hosp.getHospitalId());
				startActivityForResult(intent4, 400);
			}else{
				Toast.makeText(this, getResources().getString(R.string.select_dept_hint), YHTApp.TOST_TIME).show();
			}
			break;
		case R.id.btn_commit:
			createRecord();
			break;
		default:
			break;
		}
	}

	/**
	 * 个人中心头像修改
	 */
	private void modifyAvatar(final Dialog dialog) {
		// Wires a dialog's camera, album and cancel buttons; each button dismisses the dialog
		// after starting its action.
		Button button_userinfo_head_camera = (Button) dialog.findViewById(R.id.button_userinfo_head_camera);
		Button button_userinfo_head_local = (Button) dialog.findViewById(R.id.button_userinfo_head_local);
		Button button_userinfo_head_cancel = (Button) dialog.findViewById(R.id.button_userinfo_head_cancel);

		button_userinfo_head_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();
				assert dialog != null;
				dialog.dismiss();
			}
		});
		button_userinfo_head_local.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAlbum();
				assert dialog != null;
				dialog.dismiss();
			}
		});
		button_userinfo_head_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void takePicture() {
		// The camera needs mounted external storage. The file is named by the current time in
		// milliseconds inside the public Pictures folder, and its path is stored before launch
		// with request code 1.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 需要写入的文件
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

	public void openAlbum() {
		// Request code 2; the picked image comes back as a content Uri in data.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Log.e("CreateMedicalRecordActivity", "获取图片成功，path=" + picFileFullName);

				// The rotation angle is read on the UI thread; decoding, saving and the upload
				// call then run on a new thread to keep disk work off the UI thread.
				final Uri uri = Uri.parse(picFileFullName);
				final int angle = ImageUtil.getImageAngle(uri);
				new Thread() {
					@Override
					public void run() {
						Bitmap sendTakeBitmap2 = compBitmap(picFileFullName);
						saveImageInSDcard(sendTakeBitmap2,angle);
					};
				}.start();
			} else if (resultCode == RESULT_CANCELED) {
			} else {
				Log.e("CreateMedicalRecordActivity", "拍照失败");
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// The content Uri is resolved to a file path first because compBitmap opens a file
				// path.
				final Uri uri = data.getData();
				final int angle = ImageUtil.getImageAngle(this, uri);

				if (uri != null) {
					final String realPath = getRealPathFromURI(uri);
					new Thread() {
						@Override
						public void run() {
							Bitmap sendTakeBitmap2 = compBitmap(realPath);
							saveImageInSDcard(sendTakeBitmap2,angle);
						};
					}.start();
				}
			}
		}else if(requestCode == 100){
			// The picker returns the date text under "dateStr", and it is shown and later sent as
			// given.
			if(data != null){
				String dataStr = data.getStringExtra("dateStr");
				tvVisitTime.setText(dataStr);
			}
		}
		else if(requestCode == 200){
			if(data != null){
				 hosp = (Hospital) data.getSerializableExtra("hosp");
				if(hosp != null){
					tvHosp.setText(hosp.getHospitalName());
					// The department belongs to the old hospital, so it is chosen again.
					dept = null;
					tvDept.setText("");
				}
			}
		}
		else if(requestCode == 300){
			if(data != null){
				dept = (Department) data.getSerializableExtra("dept");
				StringBuffer sb = new StringBuffer();
				if(dept != null){
					sb.append(dept.getDepartmentName()+"  ");
				}
				tvDept.setText(sb.toString());
			}
		}else if(requestCode == 400){
			if(data != null){
				// A null doctor clears the name field and leaves doctor null, so createRecord then
				// needs a typed name.
				doctor = (Doctor) data.getSerializableExtra("doctor");
				StringBuffer sb = new StringBuffer();
				if(doctor != null){
					sb.append(doctor.getDoctorName());
				}
				etDoctor.setText(sb.toString());
			}
		}
		
	}

	/**
	 * Decodes at inSampleSize 4, a quarter of each dimension, so a 4000x3000 photo becomes
	 * 1000x750, stored as RGB_565 at 2 bytes per pixel. Returns null for an empty path, a missing
	 * file, or data that cannot be decoded.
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
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Looks up the DATA column for the Uri. A null cursor or any exception falls back to the Uri's
	 * own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			if (cursor == null) {
				res = contentUri.getPath();
			} else {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				int x = column_index;
				res = cursor.getString(x);
			}
		} catch (Exception e) {
			res = contentUri.getPath();
		}
		return res;
	}

	/**
	 * 保存并上传获取的图片
	 * 
	 * @param photo
	 */
	private void saveImageInSDcard(Bitmap photo, int angle) {
		if (photo != null) {
			try {
				if(angle != 0){
					Matrix m = new Matrix();
					int width = photo.getWidth();
					int height = photo.getHeight(); 
					m.setRotate(angle); // 旋转angle度
					photo = Bitmap
							.createBitmap(photo, 0, 0, width, height, m, true);// 从新生成图片
				}
				String filePath = ImageUtil.saveBitmap(photo);
				updatePicData(filePath);
				android.os.Message picMessage = new android.os.Message();
				picMessage.what = SEND_TAKE_BITMAP;
				handler.sendMessage(picMessage);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				
				if (photo != null && !photo.isRecycled()) {
					photo.recycle();
				}
			}
		}
	}

	/**
	 * Uploads the saved file as the "upload" part, with the patient id and fixed type values in
	 * the query string. Nothing is sent if the file does not exist; httpHandlerPic handles the
	 * reply.
	 */
	private void updatePicData(String path) {
		String patientId = MyPreference.getInstance(this).getPatientId();
		String paramStr = "fileType=avatar&userId="+patientId+"&userType=1";
		File file = new File(path);
		try {
			if(file.exists()){
				RequestParams params = new RequestParams();
				params.put("upload",new FileInputStream(file));
				BisunessModel.getBisunessModel(this).upload(httpHandlerPic, params, paramStr);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so showDialog runs on the UI thread even
	 * though the message comes from the worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_TAKE_BITMAP:
				showDialog();
				break;
			}
		}
	};
	/**
	 * [浏览大图]
	 * 
	 * @param position
	 * @param imgList
	 */
	private void imageBrower(int position, List<String> imgList) {
		// Builds full download URLs for every photo with string indexes as ids; position indexes
		// into urls, so 0 is the first photo.
		String[] urls = new String[imgList.size()];
		String[] ids = new String[imgList.size()];
		for (int i = 0; i < imgList.size(); i++) {
			String img = imgList.get(i);
			urls[i] = MyConfig.getUrlByName("download")+"?path="+img;
			ids[i] = i + "";
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_ids", ids);
		startActivity(intent);
	}

	/**
	 * Handles the submit reply. Success needs HTTP 200 and a responseCode equal to the OK value;
	 * it then clears the photo list and its cache, broadcasts "patient_new_message" and closes.
	 * Any other code shows the mapped error text.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler(){
		private final String TAG = "create_record";
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if(dlg!=null){
				dlg.dismiss();
			}
			if(responseBody != null && statusCode == 200){
				String response = new String(responseBody);
				Log.i(TAG, "login request get response = "+response);

				if(response != null && !response.isEmpty()){
					Map<String,String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					if(responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())){
						Toast.makeText(CreateMedicalRecordActivity.this, getResources().getString(R.string.create_success),
								YHTApp.TOST_TIME).show();
						uploadImgs.clear();
						MyPreference.getInstance(CreateMedicalRecordActivity.this).setRecordPhotos("");

                        Intent intent = new Intent();
                        intent.setAction("patient_new_message");
                        sendBroadcast(intent);
						finish();
					}else{
						if(responMap!=null){
							Toast.makeText(CreateMedicalRecordActivity.this, HttpStatusEnum.getErrorStr(CreateMedicalRecordActivity.this,responMap.get("responseCode")),
									YHTApp.TOST_TIME).show();
						}else{
							Toast.makeText(CreateMedicalRecordActivity.this, getString(R.string.create_error),
									YHTApp.TOST_TIME).show();
						}

					}
				}
			}else{
				Log.e(TAG, "login server not reply and response code ="+statusCode);
				Toast.makeText(CreateMedicalRecordActivity.this, getString(R.string.create_error),
						YHTApp.TOST_TIME).show();
				if(responseBody != null){
					Log.i(TAG, "login request get response = "+new String(responseBody));
				}
			}
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if(dlg!=null){
				dlg.dismiss();
			}
			Toast.makeText(CreateMedicalRecordActivity.this, getString(R.string.create_error),
					YHTApp.TOST_TIME).show();
			Log.i(TAG, "login server not reply and response code ="+statusCode);
			if(responseBody != null){
				Log.i(TAG, "login server not reply and response arg2 ="+new String(responseBody));
			}
		}
		
	};
	
	/**
	 * Handles the scan lookup. returnObject is parsed into a doctor unless it is absent or the
	 * text "null". If parsing yields null, a parse error is shown and initDoctorView does nothing.
	 */
	AsyncHttpResponseHandler httpHandlerScanDoctor = new AsyncHttpResponseHandler(){ 
		private final String TAG = "create_record";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if(dlg!=null){
				dlg.dismiss();
			}
			if(responseBody != null && statusCode == 200){
				String response = new String(responseBody);
				Log.i(TAG, "response = "+response);
				if(response != null && !response.isEmpty()){
					Map<String,String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					if(responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())){
						String data = responMap.get("returnObject");
						if(data!=null && !data.equals("null")){
							PaserJson pJson = new PaserJson();
							doctor = pJson.getDoctor(data);
							if(doctor==null){
								Toast.makeText(CreateMedicalRecordActivity.this, getString(R.string.json_error),
										YHTApp.TOST_TIME).show();
							}
							initDoctorView();
						}

					}else{
						if(responMap!=null){
							Toast.makeText(CreateMedicalRecordActivity.this, HttpStatusEnum.getErrorStr(CreateMedicalRecordActivity.this,responMap.get("responseCode")),YHTApp.TOST_TIME).show();
						}else{
							Toast.makeText(CreateMedicalRecordActivity.this, getString(R.string.scan_doctor_error),
									YHTApp.TOST_TIME).show();
						}

					}
				}
			}else{
				Log.e(TAG, "response code ="+statusCode);
				Toast.makeText(CreateMedicalRecordActivity.this, getString(R.string.scan_doctor_error),
						YHTApp.TOST_TIME).show();
				if(responseBody != null){
					Log.i(TAG, "lresponse = "+new String(responseBody));
				}
			}
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody, Throwable error) {
			if(dlg!=null){
				dlg.dismiss();
			}
			Toast.makeText(CreateMedicalRecordActivity.this, getString(R.string.scan_doctor_error),
					YHTApp.TOST_TIME).show();
			Log.i(TAG, "response code ="+statusCode);
			if(responseBody != null){
				Log.i(TAG, "response arg2 ="+new String(responseBody));
			}
		}

	};

	/**
	 * On an OK reply, returnObject is the stored path of the uploaded photo; it is appended to
	 * uploadImgs and the gallery is refreshed to show the new tile.
	 */
	AsyncHttpResponseHandler httpHandlerPic = new AsyncHttpResponseHandler(){
		private final String TAG = "login";
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if(dlg!=null){
				dlg.dismiss();
			}
			if(responseBody != null && statusCode == 200){
				String response = new String(responseBody);
				Log.i(TAG, "login request get response = "+response);

				if(response != null && !response.isEmpty()){
					Map<String,String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					if(responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())){
						String filePath = responMap.get("returnObject");
						uploadImgs.add(filePath);
						adapter.notifyDataSetChanged();
					}else{
						if(responMap!=null){
							Toast.makeText(CreateMedicalRecordActivity.this, HttpStatusEnum.getErrorStr(CreateMedicalRecordActivity.this,responMap.get("responseCode")),
									YHTApp.TOST_TIME).show();
						}else{
							Toast.makeText(CreateMedicalRecordActivity.this, getString(R.string.update_error),
									YHTApp.TOST_TIME).show();
						}

					}
				}
			}else{
				Log.e(TAG, "login server not reply and response code ="+statusCode);
				Toast.makeText(CreateMedicalRecordActivity.this, getString(R.string.update_error),
						YHTApp.TOST_TIME).show();
				if(responseBody != null){
					Log.i(TAG, "login request get response = "+new String(responseBody));
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody, Throwable error) {
			if(dlg!=null){
				dlg.dismiss();
			}
			Toast.makeText(CreateMedicalRecordActivity.this, getString(R.string.update_error),
					YHTApp.TOST_TIME).show();
			Log.i(TAG, "response code ="+statusCode);
			if(responseBody != null){
				Log.i(TAG, "response arg2 ="+new String(responseBody));
			}
		}
		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: photos are cached and the screen closes. Other keys go to the default
		// handling.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			cacheData();
			finish();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Any open dialog is dismissed first so only one loading dialog exists; touching outside does
	 * not close it.
	 */
	void showDialog() {
		DialogHelper dh = new DialogHelper(this);
		if(dlg!=null){
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so a pending camera path survives recreation.
		outState.putString("picFileFullName", picFileFullName);
	}

	public void onResume() {
		super.onResume();
		// Reports the resume and pause of this screen to the analytics agent.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
