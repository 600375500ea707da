/*
 * Shows and edits the logged-in patient's profile (name, sex, birthday, city and avatar) and
 * offers logout. On start the stored Patient from MyPreference fills the views. Birthday and city
 * come back from picker screens through onActivityResult. The avatar goes from an action sheet to
 * the album or camera, then the system crop screen, then a saved file that is uploaded; the server
 * path it returns is kept in headerImg. The commit button builds a form map from the views and
 * headerImg and sends it; only a successful reply writes the Patient back to preferences and
 * closes the screen.
 */
package com.fenmefen.yhtp.ui.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.BitmapUtils;
import com.fenmefen.common.utils.DisplayUtil;
import com.fenmefen.common.utils.ImageUtil;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.widit.ActionSheet;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.City;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.service.PushServicePatient;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.LoginActivity;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.SelectDateActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Implements OnClickListener so the avatar, the birthday row, the city row and the logout button
 * share one onClick, which branches on the view id.
 */
public class ModifyDinfoActivity extends ABaseActivity implements OnClickListener {
	private final String tag = "ModifyDinfoActivity";
	private ImageView ivHeader;
	public static final int REFRESH_UI = 414;
	private TextView tvWeixin;
	private TextView tvPhone;
	private TextView tvQQ;
	private TextView tvBirth;
	private TextView tvCity;
	private TextView tvWeibo;
	private TextView tvHosp;
	private TextView tvDept;
	private EditText etName;
	private RadioButton rbMale;
	private RadioButton rbFemale;

	/**
	 * Message codes for saveImageInSDcard: SEND_TAKE_BITMAP makes the handler show the loading
	 * dialog, and SEND_HEADER_BITMAP makes the saved file get uploaded as the avatar.
	 */
	public static final int SEND_TAKE_BITMAP = 1002;
	public static final int SEND_ALBUM_BITMAP = 1003;
	public static final int SEND_HEADER_BITMAP = 1004;
	/**
	 * Absolute path of the file the camera is told to write to. The camera result carries no path,
	 * so it must survive until onActivityResult; it is static and also written to the saved
	 * instance state.
	 */
	private static String picFileFullName;
	/**
	 * The one loading dialog: showDialog replaces it and both HTTP handlers dismiss it.
	 */
	private Dialog dlg;
	private TextView tvPhoneflag;
	private TextView tvQQflag;
	private TextView tvWXflag;
	private TextView tvWBflag;
	private Button btnLoginout;
	private DisplayImageOptions options;
	/**
	 * Server-side avatar path, taken from the stored patient or from the upload reply; sent as
	 * patient.patientAvatar on commit.
	 */
	private String headerImg;
	private Patient patient;
	/**
	 * Selected city and its province; the label shows "province  city", but only the city id is
	 * sent.
	 */
	private City city;
	private City pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is read only when the static path is null, so a value still held in memory
		// wins over the saved one.
		if (null == picFileFullName && null != savedInstanceState) {
			picFileFullName = savedInstanceState.getString("picFileFullName");
		}
		setContentView(R.layout.activity_dinfo);
		// Rounded avatar display with the default head for loading, empty URI and failure; RGB_565
		// uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.user_head_default) // 设置图片加载/解码过程中错误时候显示的图片
		.showImageForEmptyUri(R.drawable.user_head_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnLoading(R.drawable.user_head_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(100)).build();

		// initView must run before initData, because initData writes into the views it looks up.
		initView();
		initTitleBar();
		initData();
	}

	private void initView() {
		btnLoginout = (Button) findViewById(R.id.btn_loginout);
		btnLoginout.setOnClickListener(this);

		ivHeader = (ImageView) findViewById(R.id.header_img);
		// The locals are named lay6 and lay7 but bind the setting_lay7 and setting_lay8 ids, which
		// onClick maps to the birthday picker (request 100) and the city picker (request 200).
		LinearLayout lay6 = (LinearLayout) findViewById(R.id.setting_lay7);
		LinearLayout lay7 = (LinearLayout) findViewById(R.id.setting_lay8);
		tvBirth = (TextView) findViewById(R.id.birth);
		tvHosp = (TextView) findViewById(R.id.hosp);
		tvDept = (TextView) findViewById(R.id.dept);
		etName = (EditText) findViewById(R.id.name);
		rbMale = (RadioButton) findViewById(R.id.button_male);
		rbFemale = (RadioButton) findViewById(R.id.button_female);
		tvPhone = (TextView) findViewById(R.id.phone);

		tvPhoneflag = (TextView) findViewById(R.id.phone_bind_flag);
		tvQQ = (TextView) findViewById(R.id.qq);
		tvQQflag = (TextView) findViewById(R.id.qq_bind_flag);
		tvWeixin = (TextView) findViewById(R.id.weixin);
		tvWXflag = (TextView) findViewById(R.id.wx_bind_flag);
		tvWeibo = (TextView) findViewById(R.id.weibo);
		tvWBflag = (TextView) findViewById(R.id.wb_bind_flag);
		tvCity = (TextView) findViewById(R.id.city);

		ivHeader.setOnClickListener(this);
		lay6.setOnClickListener(this);
		lay7.setOnClickListener(this);
	}


	private void initData() {
		// When no patient is stored the views stay blank, and updateDoctorData later refuses to
		// send.
		patient = MyPreference.getInstance(this).getPatient();
		if (patient == null) {
			Log.e(tag, "patient is null");
		} else {
			etName.setText(patient.getPatientName());
			// Sex code "0" checks male and any other value checks female, matching the "0"/"1"
			// that updateDoctorData sends.
			if (patient.getPatientSex().equals("0")) {
				rbMale.setChecked(true);
			} else {
				rbFemale.setChecked(true);
			}
			// Only the phone number itself is shown; QQ, WeChat and Weibo show just the bound
			// label when their value is non-empty.
			if (!TextUtils.isEmpty(patient.getPatientTeleno())) {
				tvPhone.setText(patient.getPatientTeleno());
				tvPhoneflag.setText(getString(R.string.setting_dinfo_logined));
			}
			if (!TextUtils.isEmpty(patient.getPatientQQ())) {
				tvQQflag.setText(getString(R.string.setting_dinfo_logined));
			}
			if (!TextUtils.isEmpty(patient.getPatientWechatId())) {
				tvWXflag.setText(getString(R.string.setting_dinfo_logined));
			}
			if (!TextUtils.isEmpty(patient.getPatientWeibo())) {
				tvWBflag.setText(getString(R.string.setting_dinfo_logined));
			}
			tvBirth.setText(patient.getPatientBirthday());
			if (patient.getCity() != null) {
				city = patient.getCity();
				List<City> citys = null;
				// The province is looked up by the city's parent code and the first match is used,
				// so the label becomes e.g. "Pro  City" with two spaces, or just "City" when
				// nothing matches.
				if (patient.getCity().getCityParentCode() != null) {
					citys = DataBaseManager.getInstance(this).getCityByCode(patient.getCity().getCityParentCode());
				}

				if (citys != null && citys.size() > 0) {
					pro = citys.get(0);
				}
				StringBuffer sb = new StringBuffer();
				if (pro != null) {
					sb.append(pro.getCityName()).append("  ");
				}
				sb.append(patient.getCity().getCityName());
				tvCity.setText(sb.toString());
			}
			// The image URL is the download base plus "?path=" plus the stored path; headerImg is
			// set so a commit without a new photo resends the current avatar.
			if (patient.getPatientAvatar() != null) {
				String path = MyConfig.getUrlByName("download") + "?path=" + patient.getPatientAvatar();
				ImageLoader.getInstance().displayImage(path, ivHeader, options);
				headerImg = patient.getPatientAvatar();
			}
		}
	}

	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyDinfoActivity.this.finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.setting_dinfo));

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.top_commit_but);
		rightButton.setVisibility(View.VISIBLE);
		// The right title button is the commit action.
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDoctorData();
			}
		});
	}

	/**
	 * No-op overrides; this screen never swaps content fragments.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_img:
			// The theme is switched first so the sheet built from this context picks up the IOS7
			// action sheet style.
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
			.setCancelButtonTitle("取消")
			.setOtherButtonTitles("系统相册", "拍照")
			.setCancelableOnTouchOutside(true)
			.setListener(new ActionSheet.ActionSheetListener() {
				@Override
				public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
				}

				@Override
				public void onOtherButtonClick(ActionSheet actionSheet, int index) {
					// Index 0 is the album (request 5) and index 1 the camera (request 4); both
					// continue in onActivityResult and then go to cropping.
					switch (index) {
					case 0:
						openAlbum(5);
						break;

					case 1:
						takePicture(4);

						break;
					default:
						break;
					}
				}
			}).show();
			break;
		case R.id.setting_lay7:
			Intent intent = new Intent(this, SelectDateActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.setting_lay8:
			intent = new Intent(this, SelectProActivity.class);
			intent.putExtra("data", "city");
			startActivityForResult(intent, 200);
			break;
		case R.id.btn_loginout:
			changeDialog();
			break;
		default:
			break;
		}
	}

	public void takePicture(int type) {
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			// The file is named by the current time in milliseconds, so each capture gets a new
			// file; the path is stored before launch because the camera's result Intent is not
			// relied on for it.
			File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			picFileFullName = outFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, type);
		} else {
			Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	public void openAlbum(int type) {
		// Picks from the external image store; the chosen item comes back as a content Uri in
		// data.getData().
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 1 and 2 decode the image at quarter size on a worker thread, rotate it by its
		// stored angle, save it and post SEND_TAKE_BITMAP; no upload follows, since the type is
		// not SEND_HEADER_BITMAP.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Log.e(tag, "获取图片成功，path=" + picFileFullName);
				Uri uri = Uri.parse(picFileFullName);
				final int angle = ImageUtil.getImageAngle(uri);
				
				new Thread() {
					@Override
					public void run() {
						Bitmap compBitmap = compBitmap(picFileFullName);
						saveImageInSDcard(compBitmap, angle, SEND_TAKE_BITMAP);
					}
				}.start();
			} else if (resultCode != RESULT_CANCELED) {
				Log.e(tag, "拍照失败");
			}
		} else if (requestCode == 2) {
			// The content Uri is first resolved to a file path, because compBitmap reads from a
			// file.
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				final int angle = ImageUtil.getImageAngle(this, selectedImage);
				if (selectedImage != null) {
					final String realPath = getRealPathFromURI(selectedImage);
					new Thread() {
						@Override
						public void run() {
							Bitmap compBitmap = compBitmap(realPath);
							saveImageInSDcard(compBitmap, angle, SEND_TAKE_BITMAP);
						}
					}.start();
				}
			}
		} else if (requestCode == 4) {
			// Camera finished: the saved path becomes a file Uri for the cropper; when no crop
			// activity exists, the file is sampled down to 59dp in each direction instead.
			if (resultCode == RESULT_OK) {
				Uri u = Uri.parse("file://" + picFileFullName);
				ImageUtil.getImageAngle(u);
				File file = new File(picFileFullName);
				if (!crop(u)) {
					BitmapUtils.samplePictureIfNeeded(this, file, DisplayUtil.dip2px(this, 59), DisplayUtil.dip2px(this, 59));
				}
			} else if (resultCode != RESULT_CANCELED) {
				Log.e(tag, "拍照失败");
			}
		} else if (requestCode == 5) {
			// Album pick: crops the returned Uri, or when no cropper exists, reads the DATA column
			// to get a file path and samples that file to 59dp.
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				ImageUtil.getImageAngle(this, selectedImage);
				if (!crop(data.getData())) {
					Cursor cursor = MediaStore.Images.Media.query(this.getContentResolver(), data.getData(),
							new String[] { MediaStore.Images.ImageColumns.DATA});
					if (cursor != null) {
						if (cursor.moveToNext()) {
							int indexpath = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							String headerStr = cursor.getString(indexpath);
							cursor.close();
							File file = new File(headerStr);
							BitmapUtils.samplePictureIfNeeded(this, file, DisplayUtil.dip2px(this, 59), DisplayUtil.dip2px(this, 59));
						}
					}
				}
			}
		} else if (requestCode == 6) {
			// The crop screen returns the bitmap in the "data" extra because crop asked for
			// return-data. It is saved unrotated (angle 0) with SEND_HEADER_BITMAP, which uploads
			// it; this runs on the main thread.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap bm = bundle.getParcelable("data");// 获取裁剪后的图片
					saveImageInSDcard(bm, 0, SEND_HEADER_BITMAP);// 保存至SD卡
				}
			}
		}else if(requestCode == 100){
			// The picked birthday is only displayed here; updateDoctorData reads it back from the
			// TextView.
			if(data != null){
				String dataStr = data.getStringExtra("dateStr");
				tvBirth.setText(dataStr);
			}
		}else if(requestCode == 200){
			// The city is written into the stored Patient right away, before any commit; the label
			// is built the same way as in initData, skipping whichever part is null.
			if(data == null)
				return;
			pro = (City) data.getSerializableExtra("pro");
			city = (City) data.getSerializableExtra("city");
			if (patient != null) {
				patient.setCity(city);
				MyPreference.getInstance(this).setPatient(patient);
			}
			StringBuffer sb = new StringBuffer();
			if(pro != null){
				sb.append(pro.getCityName()).append("  ");
			}
			if(city != null){
				sb.append(city.getCityName());
			}
			tvCity.setText(sb.toString());
		}
	}

	/**
	 * Asks the package manager for activities handling the CROP action and targets the first one
	 * explicitly. It returns false when there is none, so callers fall back to sampling. The
	 * output is a 59dp square (aspect 1:1), and the result arrives as request 6.
	 */
	private boolean crop(Uri u) {
		Intent i = new Intent("com.android.camera.action.CROP");

		i.setType("image/*");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, 0);
		boolean hasCrop = false;
		if (list.size() > 0) {
			hasCrop = true;
			if (list.size() >= 1) {
				i.setComponent(new ComponentName(list.get(0).activityInfo.packageName, list.get(0).activityInfo.name));
			}
			i.setData(u);
			int OUT_SIZE = DisplayUtil.dip2px(this, 59);
			i.putExtra("outputX", OUT_SIZE);
			i.putExtra("outputY", OUT_SIZE);
			i.putExtra("aspectX", 1);
			i.putExtra("aspectY", 1);
			i.putExtra("scale", true);
			i.putExtra("crop", "true");
			i.putExtra("return-data", true);
			startActivityForResult(i, 6);
		}
		return hasCrop;
	}

	/**
	 * inSampleSize 4 quarters each side, e.g. 4000x3000 decodes to 1000x750, which is 1.5 MB at 2
	 * bytes per pixel in RGB_565. Returns null for an empty path or a missing file, and
	 * saveImageInSDcard then does nothing.
	 */
	private Bitmap compBitmap(String realPathFromURI) {
		Bitmap bm = null;
		if (TextUtils.isEmpty(realPathFromURI)) {
			return bm;
		}
		try {
			InputStream is = new FileInputStream(realPathFromURI);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[100 * 1024];
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inSampleSize = 4;
			opts.inInputShareable = true;
			bm = BitmapFactory.decodeStream(is, null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Reads the DATA column for the Uri. Any exception, including a missing column or a null
	 * cursor, falls back to the Uri's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			res = contentUri.getPath();
		}
		return res;
	}

	/**
	 * Rotates by a non-zero angle before saving; at 90 degrees a 1000x750 bitmap becomes 750x1000.
	 * It then saves the file, posts the type to the handler and, for SEND_HEADER_BITMAP, uploads
	 * the file. The finally block recycles the bitmap, so callers must not use it afterwards.
	 */
	private void saveImageInSDcard(Bitmap photo, int imageAngle, int type) {
		if (photo == null) {
			return;
		}
		String filePath = null;
		try {
			if (imageAngle != 0) {
				Matrix m = new Matrix();
				int width = photo.getWidth();
				int height = photo.getHeight();
				m.setRotate(imageAngle); // 旋转angle度
				photo = Bitmap.createBitmap(photo, 0, 0, width, height, m, true);// 从新生成图片
			}
			filePath = ImageUtil.saveBitmap(photo);
			// Sending through the handler makes showDialog run on the main thread even when this
			// method runs on a worker thread.
			Message picMessage = new Message();
			picMessage.what = type;
			handler.sendMessage(picMessage);
			if (type == SEND_HEADER_BITMAP) {
				updateHeaderData(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != photo && !photo.isRecycled()) {
				photo.recycle();
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper; only SEND_TAKE_BITMAP does anything here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_TAKE_BITMAP:
				showDialog();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Logout after confirmation: the push service is stopped on a background thread, MainActivity
	 * is finished through its static reference, and the login flag, password, patient id, WeChat
	 * and QQ open ids and the WeChat refresh token are cleared before LoginActivity opens and this
	 * screen finishes.
	 */
	private void changeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("是否确定退出登录?");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						PushServicePatient.actionStop(getApplicationContext(), "appkillservice主动退出应用，关闭PushServicePatient");
					}
				}).start();
				MainActivity.mainActivity.finish();
				
				MyPreference preferences = MyPreference.getInstance(ModifyDinfoActivity.this);
				preferences.setLoginSuccess(false);
				preferences.setPwd("");
				preferences.setPatientId("");
				preferences.removeWXOpenId();
				preferences.removeQQOpenId();
				preferences.setWxRefreshToken("");
				Intent intent = new Intent(ModifyDinfoActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Any earlier dialog is dismissed first so only one loading dialog exists. Touching outside
	 * cannot close it; the HTTP handlers dismiss it.
	 */
	void showDialog() {
		DialogHelper dh = new DialogHelper(this);
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * The query string marks an avatar upload for user type 1 with the current patient id, and the
	 * file goes in the "upload" part; if the file is missing, nothing is sent.
	 */
	private void updateHeaderData(String path) {
		String patientId = MyPreference.getInstance(this).getPatientId();
		String paramStr = "fileType=avatar&userId=" + patientId + "&userType=1";
		File file = new File(path);
		try {
			if (file.exists()) {
				RequestParams params = new RequestParams();
				params.put("upload", new FileInputStream(file));
				BisunessModel.getBisunessModel(this).upload(httpHandlerHeader, params, paramStr);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the loading dialog, then accepts only status 200 with a body. The reply is parsed
	 * as a flat JSON map; a responseCode equal to HTTP_OK means returnObject is the new server
	 * path, which is shown, kept in headerImg and saved into the stored patient.
	 */
	AsyncHttpResponseHandler httpHandlerHeader = new AsyncHttpResponseHandler() {
		private final String TAG = "login";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] arg) {
			if (dlg != null) {
				dlg.dismiss();
			}

			if (arg != null && statusCode == 200) {
				String response = new String(arg);
				Log.i(TAG, "login request get response = " + response);
				// An empty body ends here with no toast.
				if (response == null || response.isEmpty()) {
					return;
				}
				Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
				if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
					String url = MyConfig.getUrlByName("download") + "?path=" + responMap.get("returnObject");
					
					headerImg = responMap.get("returnObject");
					ImageLoader.getInstance().displayImage(url, ivHeader, options);
					if (patient != null) {
						patient.setPatientAvatar(responMap.get("returnObject"));
						MyPreference.getInstance(ModifyDinfoActivity.this).setPatient(patient);
					}
				} else {
					// A parsed reply with another code shows that code's error text; an unparsable
					// one shows the generic avatar error.
					if (responMap != null) {
						Toast.makeText(ModifyDinfoActivity.this,
								HttpStatusEnum.getErrorStr(ModifyDinfoActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
					} else {
						// 并不是请求本身的问题 而是返回的data为空
						Toast.makeText(ModifyDinfoActivity.this, getString(R.string.update_header_error), YHTApp.TOST_TIME)
						.show();
					}
				}
			} else {
				Log.e(TAG, "login server not reply and response code =" + statusCode);
				Toast.makeText(ModifyDinfoActivity.this, getString(R.string.update_header_error), YHTApp.TOST_TIME).show();
				if (arg != null) {
					Log.i(TAG, "login request get response = " + new String(arg));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] arg, Throwable arg3) {
			if (dlg != null) {
				dlg.dismiss();
			}
			Toast.makeText(ModifyDinfoActivity.this, getString(R.string.update_header_error), YHTApp.TOST_TIME).show();
			Log.i(TAG, "response code =" + statusCode);
			if (arg != null) {
				Log.i(TAG, "response arg2 =" + new String(arg));
			}
		}
	};

	/**
	 * Requires a stored patient, a non-empty name and a selected city; birthday and avatar are
	 * sent only when non-empty. Sex is sent as "0" for male and "1" otherwise.
	 */
	private void updateDoctorData() {
		if (patient == null) {
			Log.e(tag, "patient is null");
			return;
		}
		// Keys use the "patient." prefix with dotted nesting, e.g. patient.city.cityId.
		Map<String, String> data = new HashMap<String, String>();
		data.put("patient.patientId", patient.getPatientId());
		if (!TextUtils.isEmpty(etName.getText().toString())) {
			data.put("patient.patientName", etName.getText().toString().trim());
		} else {
			Toast.makeText(this, getResources().getString(R.string.input_name_hint), YHTApp.TOST_TIME).show();
			return;
		}
		String sex = "0";
		if (rbMale.isChecked()) {
			sex = "0";
		}else{
			sex = "1";
		}
		data.put("patient.patientSex", sex);
		data.put("patient.patientTeleno", tvPhone.getText().toString());
		if(!TextUtils.isEmpty(tvBirth.getText())){
			data.put("patient.patientBirthday", tvBirth.getText().toString());
		}
		if(!TextUtils.isEmpty(headerImg)){
			data.put("patient.patientAvatar", headerImg);
		}
		if (city != null) {
			// The in-memory patient gets the new values before the request, but preferences are
			// written only when the server confirms.
			data.put("patient.city.cityId",city.getCityId());
			patient.setPatientName(etName.getText().toString().trim());
			patient.setPatientSex(sex);
			patient.setPatientTeleno(tvPhone.getText().toString());
			patient.setPatientBirthday(tvBirth.getText().toString());
			patient.setCity(city);
			// The dialog is shown before the request, and httpHandlerUpdateInfo dismisses it on
			// every outcome.
			showDialog();
			BisunessModel.getBisunessModel(this).updateSelfInfoPatient(httpHandlerUpdateInfo, data);
		}else{
			Toast.makeText(this, getResources().getString(R.string.select_city_hint), YHTApp.TOST_TIME).show();
		}
		
	}

	/**
	 * Same reply parsing as the avatar handler; on HTTP_OK it toasts success, saves the already
	 * updated patient and closes the screen.
	 */
	AsyncHttpResponseHandler httpHandlerUpdateInfo = new AsyncHttpResponseHandler() {
		private final String TAG = "login";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] arg) {
			if (dlg != null) {
				dlg.dismiss();
			}
			if (arg != null && statusCode == 200) {
				String response = new String(arg);
				Log.i(TAG, "login request get response = " + response);
				if (response == null || response.isEmpty()) {
					return;
				}
				Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
				if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
					Toast.makeText(
							ModifyDinfoActivity.this,
							ModifyDinfoActivity.this.getResources()
									.getString(R.string.update_data_success), YHTApp.TOST_TIME).show();
					if (patient != null) {
						MyPreference.getInstance(ModifyDinfoActivity.this).setPatient(patient);
					}
					finish();
				} else {
					if (responMap != null) {
						Toast.makeText(ModifyDinfoActivity.this,
								HttpStatusEnum.getErrorStr(ModifyDinfoActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
					} else {
						// 并不是请求本身的问题 而是返回的data为空
						Toast.makeText(ModifyDinfoActivity.this, getString(R.string.update_data_error), YHTApp.TOST_TIME)
						.show();
					}
				}
			} else {
				Log.e(TAG, "login server not reply and response code =" + statusCode);
				Toast.makeText(ModifyDinfoActivity.this, getString(R.string.update_data_error), YHTApp.TOST_TIME).show();
				if (arg != null) {
					Log.i(TAG, "login request get response = " + new String(arg));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] arg, Throwable error) {
			if (dlg != null) {
				dlg.dismiss();
			}
			Toast.makeText(ModifyDinfoActivity.this, getString(R.string.update_data_error), YHTApp.TOST_TIME).show();
			Log.i(TAG, "response code =" + statusCode);
			if (arg != null) {
				Log.i(TAG, "response arg2 =" + new String(arg));
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path so a recreated activity can still find the photo.
		outState.putString("picFileFullName", picFileFullName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session timing needs onResume and onPause paired on each screen.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
