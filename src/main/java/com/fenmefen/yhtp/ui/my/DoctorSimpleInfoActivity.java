/*
 * Shows a doctor's profile fetched from the server and, when the screen was opened with the caller
 * tag "OtherExpertsActivity", lets the patient start a paid inquiry with that doctor. onCreate
 * reads the doctor (or an earlier online-search record), the caller tag and a medical-record id
 * from the Intent, shows a loading dialog and requests the detail. httpHandler stores the parsed
 * DoctorWhenViewOut, and initData fills the views from it. The start button opens a fee
 * confirmation, getFlowId posts the inquiry, and httpHandlerPatientFlow passes the returned
 * patient-flow id to PayConfirmActivity and closes this screen. doctorWhenViewOut is the shared
 * state: the button and initData do nothing until the detail response has set it.
 */
package com.fenmefen.yhtp.ui.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.bean.Inquiry;
import com.fenmefen.yhtp.bean.delay.DoctorWhenFindOnLineOut;
import com.fenmefen.yhtp.bean.delay.DoctorWhenViewOut;
import com.fenmefen.yhtp.model.BillModel;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.fenmefen.yhtp.ui.dialog.MyDialog;
import com.fenmefen.yhtp.ui.quiry.PayConfirmActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 医生简介页面
 * **/
public class DoctorSimpleInfoActivity extends ABaseActivity {
	/** 医生头像 **/
	private ImageView ivHeader = null;
	/** 医生名字 **/
	private TextView tvName = null;
	/** 医生性别年龄 **/
	private TextView tvFrom = null;
	/** 医生科室 **/
	private TextView tvDepartment = null;
	/** 医生接诊次数 **/
	private TextView tvAskTimes = null;
	/** 医生诊金 **/
	private TextView tvDoctorFee = null;
	/** 医生咨询费 **/
	private TextView tvConsultationFee = null;
	/** 医生评论次数 **/
	private TextView tvCommentCount = null;
	/** 医生擅长 **/
	private TextView tvMedicalGood = null;
	/** 医生荣誉 **/
	private TextView tvMedicalHonor = null;
	/** 医生用户评价 ***/
	private ImageView ivLove1 = null, ivLove2 = null,ivLove3 = null,ivLove4 = null,ivLove5 = null;
	
	/**
	 * Holds the five heart views in order love1 to love5, so initData can fill the first N of them
	 * for a rating of N.
	 */
	private List<ImageView> storeView = null;
	
	/**
	 * Doctor passed in by the caller; its id is used for the detail request, and it is handed back
	 * as the result when the back button is pressed.
	 */
	private Doctor mDoctor = null;
	/**
	 * Caller tag from the "where" extra. It decides whether the start button is shown and whether
	 * a click on it does anything. It stays empty when the extra is absent.
	 */
	private String mWhere = "";
	/**开始问询 按钮***/
	private Button btnAdd = null;
	private SharedPreferences preferences = null;
	
	private Dialog dlg;	
	/**
	 * Doctor detail parsed from the server response. It stays null until httpHandler succeeds, and
	 * every method that uses it checks for null first.
	 */
	private DoctorWhenViewOut doctorWhenViewOut = null;
	/**
	 * Record from the online doctor search. Its doctor id is used for the detail request only when
	 * no Doctor extra was given.
	 */
	private DoctorWhenFindOnLineOut lastDoctorWhenViewOut = null;
	
	/**
	 * Medical-record id sent with the inquiry request and passed on to the payment screen. Without
	 * it getFlowId stops with a toast.
	 */
	private String recordId;
	
	/**
	 * Avatar options: the default head image is shown while loading, on failure and for an empty
	 * URI. The image is cached in memory and on disk, decoded as RGB_565 and drawn with rounded
	 * corners of radius 100.
	 */
	private DisplayImageOptions options2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_simple_info);
		options2 = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default)
				.showImageOnLoading(R.drawable.user_head_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();

		Intent intent = getIntent();
		if(intent != null) {
			if(intent.hasExtra("doctor")) {
				mDoctor = (Doctor) intent.getSerializableExtra("doctor");
			}
			if(intent.hasExtra("where")){
				mWhere = intent.getStringExtra("where");
			}
			if(intent.hasExtra("doctorWhenFindOnLineOut")) {
				lastDoctorWhenViewOut = (DoctorWhenFindOnLineOut) intent.getSerializableExtra("doctorWhenFindOnLineOut");
			}
			
			if(intent.hasExtra("recordId")) {
				recordId = intent.getStringExtra("recordId");
			}
		}
		
		initTitleBar();
		
		initView();
		
		// The Doctor extra takes priority. The search record is used only when no Doctor was
		// passed, and with neither, no request is sent and the page stays as laid out.
		if(mDoctor != null) {
			showDialog();
			loadData(mDoctor.getDoctorId());
		}else if(lastDoctorWhenViewOut != null) {
			showDialog();
			loadData(String.valueOf(lastDoctorWhenViewOut.getDoctorId()));
		}
		
		// At this point doctorWhenViewOut is still null, because the request above completes
		// later, so this call returns at once. The views are filled when httpHandler calls
		// initData again.
		initData();
	}
	
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				// When the screen was opened with a Doctor, it is returned with RESULT_OK.
				// Otherwise the activity finishes without setting a result.
				if(mDoctor != null) {
					in.putExtra("doctor", mDoctor);
					setResult(RESULT_OK, in);
				}
				
				finish();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.doctor_simple_info_title));
		
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		// INVISIBLE keeps the right button's space in the title bar, so the title stays centred.
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	private void initView() {
		ivHeader = (ImageView) findViewById(R.id.header_img);
		tvName = (TextView) findViewById(R.id.name);
		tvFrom = (TextView) findViewById(R.id.from);
		tvDepartment = (TextView) findViewById(R.id.department);
		tvAskTimes = (TextView) findViewById(R.id.askTimes);
		tvDoctorFee = (TextView) findViewById(R.id.doctorFee);
		tvConsultationFee = (TextView) findViewById(R.id.ConsultationFee);
		tvCommentCount = (TextView) findViewById(R.id.commentCount);
		tvMedicalGood = (TextView) findViewById(R.id.tv_medical_good);
		tvMedicalHonor = (TextView) findViewById(R.id.tv_medical_honor);
		

        ivLove1 = (ImageView) findViewById(R.id.love1);
        ivLove2 = (ImageView) findViewById(R.id.love2);
        ivLove3 = (ImageView) findViewById(R.id.love3);
        ivLove4 = (ImageView) findViewById(R.id.love4);
        ivLove5 = (ImageView) findViewById(R.id.love5);
        
        storeView = new ArrayList<ImageView>();
        storeView.add(ivLove1);
        storeView.add(ivLove2);
        storeView.add(ivLove3);
        storeView.add(ivLove4);
        storeView.add(ivLove5);
		
		btnAdd = (Button) findViewById(R.id.add_btn);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// Only the other-experts caller can start an inquiry here. For every other
					// caller the click is ignored, even if the button is visible.
					if (mWhere.equals("OtherExpertsActivity")) {
						showIosDialog();
					}
			}
		});
	}
	
	private void showIosDialog() {
		// Nothing happens until the doctor detail has loaded, since the fee shown in the dialog
		// comes from it.
		if (doctorWhenViewOut == null) {
			return;
		}
		
		if ( ! TextUtils.isEmpty(String.valueOf(doctorWhenViewOut.getDoctorFee()))) {
			new MyDialog(DoctorSimpleInfoActivity.this).builder()
			.setMsg(
					"诊疗服务须您支付" + doctorWhenViewOut.getDoctorFee()
							+ "元!" + "\n您确认要支付该笔费用吗?").setPositiveButton("确认", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Confirming goes on to create the inquiry. Cancelling only closes the dialog.
					getFlowId();
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

				}
			}).show();
		}
		else {
			IosToast.getInstance().showToast(this, "专家费用为空");
		}
	}

	/**
	 * Builds the inquiry request from the medical record, the doctor's fee and id, and the patient
	 * id stored in preferences. httpHandlerPatientFlow handles the reply. It is reached only from
	 * the confirm button, after showIosDialog has checked that doctorWhenViewOut is set.
	 */
	protected void getFlowId() {
		
		if (recordId == null) {
			IosToast.getInstance().showToast(this, "病历记录为空");
			return;
		}
		
		if (TextUtils.isEmpty(String.valueOf(doctorWhenViewOut.getId()))) {
			IosToast.getInstance().showToast(this, "医生为空");
			return;
		}
		
		String patientId = MyPreference.getInstance(this).getPatientId();
		
		Map<String, String> data= new HashMap<String, String>();
		data.put("inquiry.medicalRecord.recordId", recordId);
		data.put("inquiry.mainDoctor.doctorFee", String.valueOf(doctorWhenViewOut.getDoctorFee()));
		data.put("inquiry.mainDoctor.doctorId",String.valueOf(doctorWhenViewOut.getId()));
		data.put("inquiry.medicalRecord.patient.patientId",patientId );
		
		BillModel.getBillModel(this).askExpertInquiry(httpHandlerPatientFlow, data );
	}
	
	/**
	 * Sends the doctor id under the key doctorWhenDetailIn.id. The reply goes to httpHandler,
	 * which fills the page.
	 */
	private void loadData(String id) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("doctorWhenDetailIn.id", id);
		
		BisunessModel.getBisunessModel(this).getDetailDoctorNew(httpHandler, data);
	}
	
	/**
	 * Handles the reply to the inquiry request. On success it opens the payment screen. Every
	 * other outcome shows a toast and leaves the user on this page.
	 */
	AsyncHttpResponseHandler httpHandlerPatientFlow = new AsyncHttpResponseHandler() {
		
		private final String TAG = "DoctorSimpleInfoActivity";
		
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			if (dlg != null) {
				dlg.dismiss();
			}
			
			if(arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "request get response = " + response);
				if(response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					// The body is a JSON object whose responseCode must equal the HTTP_OK value.
					// returnObject holds the created Inquiry as a JSON string.
					if(responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						Inquiry inquiry = pJson.getOneInquiry(responMap.get("returnObject"));
						Intent intent = new Intent(DoctorSimpleInfoActivity.this, PayConfirmActivity.class);
						
						// The payment screen needs the patient-flow id. Without one, nothing is
						// started and an "order number empty" toast is shown.
						if (inquiry != null && inquiry.getPatientFlow() != null 
				        		&& ! TextUtils.isEmpty(inquiry.getPatientFlow().getPatientFlowId())) {
				        	
							
							intent.putExtra("flowId", inquiry.getPatientFlow().getPatientFlowId());
							intent.putExtra("doctorName", doctorWhenViewOut.getName());
							intent.putExtra("where", "DoctorSimpleInfoActivity");
							intent.putExtra("recordId", recordId);
							
							intent.putExtra("doctorWhenViewOut", doctorWhenViewOut);
							
				        	startActivity(intent);
				        	
				        	// Finishing here removes the profile from the back stack, so going
				        	// back from the payment screen does not return to it.
				        	finish();
				        }
						else {
							IosToast.getInstance().showToast(DoctorSimpleInfoActivity.this, "订单号为空");
						}
						
					}else if(responMap != null) {
						// The server answered with an error code, which HttpStatusEnum turns into
						// a readable message.
						Toast.makeText(DoctorSimpleInfoActivity.this, HttpStatusEnum.getErrorStr(DoctorSimpleInfoActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
					} else {
						Toast.makeText(DoctorSimpleInfoActivity.this, getString(R.string.cash_bill_search_money_err), YHTApp.TOST_TIME).show();
					}
				}
			}else {
				Log.e(TAG, "server not reply and response code =" + arg0);
				Toast.makeText(DoctorSimpleInfoActivity.this, getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME).show();
				if(arg2 != null) {
					Log.i(TAG, "request get response = " + new String(arg2));
				}
			}
		}
		
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			if (dlg != null) {
				dlg.dismiss();
			}
			Log.i(TAG, " server not reply and response code =" + arg0);
			Toast.makeText(DoctorSimpleInfoActivity.this, getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME).show();
			if(arg2 != null) {
				Log.i(TAG, " server not reply and response arg2 =" + new String(arg2));
			}
			
		}
	};
	
	/**
	 * Handles the doctor-detail reply. On success it stores the detail and redraws the page. On
	 * error it shows a toast and leaves the layout defaults in place.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "getDetailDoctor";
		
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// Dismisses the loading dialog opened in onCreate before the reply is checked, so the
			// dialog closes on success and on error alike.
			if (dlg != null) {
				dlg.dismiss();
			}
			if(arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "request get response = " + response);
				if(response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					if(responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
						Log.e(TAG, responMap.get("returnObject"));
						PaserJson pJson = new PaserJson();
						// initData runs only after the field has been set, so the page shows the
						// new detail.
						doctorWhenViewOut = pJson.getDoctorWhenViewOut(responMap.get("returnObject"));
						
						initData();
						
					}else if(responMap != null) {
						Toast.makeText(DoctorSimpleInfoActivity.this, HttpStatusEnum.getErrorStr(DoctorSimpleInfoActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
					} else {
						Toast.makeText(DoctorSimpleInfoActivity.this, getString(R.string.get_doctor_error), YHTApp.TOST_TIME).show();
					}
				}
			}else {
				Log.e(TAG, "server not reply and response code =" + arg0);
				Toast.makeText(DoctorSimpleInfoActivity.this, getString(R.string.get_doctor_error), YHTApp.TOST_TIME).show();
				if(arg2 != null) {
					Log.i(TAG, "request get response = " + new String(arg2));
				}
			}
		}
		
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			if (dlg != null) {
				dlg.dismiss();
			}
			Log.i(TAG, " server not reply and response code =" + arg0);
			Toast.makeText(DoctorSimpleInfoActivity.this, getString(R.string.simbar_err), YHTApp.TOST_TIME).show();
			if(arg2 != null) {
				Log.i(TAG, " server not reply and response arg2 =" + new String(arg2));
			}
		}
	};
	
	private void initData() {

		if (doctorWhenViewOut == null) {
			return;
		}
		
		// Only the three known caller tags change the button. With any other tag the button keeps
		// its layout visibility and text.
		if (mWhere != null) {
			if (mWhere.equals("ContactsActivity")) {
				btnAdd.setVisibility(View.GONE);
			} else if (mWhere.equals("OtherExpertsActivity")) {
				btnAdd.setVisibility(View.VISIBLE);
				btnAdd.setText("开始问询");
			}else if (mWhere.equals("OtherExpertsAdapter")) {
				btnAdd.setVisibility(View.GONE);
			}
		}
		
		ivHeader = (ImageView) findViewById(R.id.header_img);
		
		String headerImg = doctorWhenViewOut.getAvatar();		
		if(!TextUtils.isEmpty(headerImg)) {
			// The avatar is fetched from the "download" endpoint with the stored path as a query
			// parameter. If the path is empty, no image is requested.
			ImageLoader.getInstance().displayImage(MyConfig.getUrlByName("download") + "?path=" + headerImg, ivHeader, options2);
		}
		//name
		StringBuffer nameTitleStr = new StringBuffer();
		nameTitleStr.append(doctorWhenViewOut.getName());
		// The title is appended directly after the name, with no separator. It is skipped when it
		// is null or the literal text "null", which the parsed JSON can hold.
		if(doctorWhenViewOut.getDoctorTitle() != null && ! doctorWhenViewOut.getDoctorTitle().equals("null")){
			nameTitleStr.append(doctorWhenViewOut.getDoctorTitle());
		}
		tvName.setText(nameTitleStr.toString());
		//sex & age
		StringBuffer ageSexStr = new StringBuffer();
		// The sex code "0" maps to male. Any other value, including null, maps to female.
		if(String.valueOf(doctorWhenViewOut.getDoctorSex()).equals("0")) {
			ageSexStr.append(getString(R.string.male)).append("  " + doctorWhenViewOut.getAge());
		} else {
			ageSexStr.append(getString(R.string.female)).append("  " + doctorWhenViewOut.getAge());
		}		
		tvFrom.setText(ageSexStr.toString());
		//hospital & department
		StringBuffer hospStr = new StringBuffer();
		hospStr.append(doctorWhenViewOut.getHospitalName());
		hospStr.append("  " + doctorWhenViewOut.getDepartmentName());
		tvDepartment.setText(hospStr.toString());
		//Response number
		tvAskTimes.setText(String.valueOf(doctorWhenViewOut.getAskedTimes())+"人次");
		//Issues
		tvCommentCount.setText("("+doctorWhenViewOut.getCommentCount()+")");
		//Star
		int store = doctorWhenViewOut.getCommentStore().intValue();
		// The rating is expected to be 0 to 5, because storeView holds five views. For example, a
		// rating of 3 fills love1, love2 and love3 with heart_p. Hearts are only filled here,
		// never cleared.
		for (int i = 0; i < store; i++) {
			storeView.get(i).setBackgroundResource(R.drawable.heart_p);
		}
		// Charge
		tvDoctorFee.setText(String.valueOf(doctorWhenViewOut.getDoctorFee()));
		//Consulting fees
		tvConsultationFee.setText(String.valueOf(doctorWhenViewOut.getConsultationFee()));
		
		// An empty specialty or honor is shown as "not filled in by this doctor" instead of a
		// blank line.
		if(TextUtils.isEmpty(doctorWhenViewOut.getDoctorSpecialty())) {
			tvMedicalGood.setText("该医生未填写");
		} else {
			tvMedicalGood.setText(doctorWhenViewOut.getDoctorSpecialty());
		}
		
		if(TextUtils.isEmpty(doctorWhenViewOut.getDoctorHonor())) {
			tvMedicalHonor.setText("该医生未填写");
		} else {
			tvMedicalHonor.setText(doctorWhenViewOut.getDoctorHonor());
		}
	}
	
	/**
	 * No fragment content is swapped on this screen, so both replaceContentWith overrides do
	 * nothing.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
		
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
		
	}
	
	/**
	 * Only one loading dialog is tracked at a time: any earlier one is dismissed before the new
	 * one is assigned, and both response handlers dismiss it. Touches outside the dialog do not
	 * close it.
	 */
	void showDialog() {
        DialogHelper dh = new DialogHelper(this);
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
        dlg = dh.ShowLoading(R.string.get_ing);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start to Umeng analytics. The matching onPause call ends the session
		// for this activity.
		MobclickAgent.onResume(this); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
