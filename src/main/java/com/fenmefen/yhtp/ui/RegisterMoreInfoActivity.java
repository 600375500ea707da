/*
 * Collects a user's name, gender and birthday, then submits them in one of two modes chosen by
 * whether the launching intent carries an "isNew" extra. Without the extra, onCreate reads the
 * phone, code and pwd passed in by the previous step, and commit sends a registration through
 * LoginModel. On success the phone and pwd go back to the caller and the activity finishes. With
 * the extra, the Patient stored in MyPreference is edited and sent through BisunessModel, and
 * success saves it and opens MainActivity. The birthday comes back from SelectDateActivity, and
 * one loading dialog is shared by both requests.
 */
package com.fenmefen.yhtp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MD5Util;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.NetUtils;
import com.fenmefen.common.utils.PatientStatus;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.model.LoginModel;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 注册
 */
public class RegisterMoreInfoActivity extends ABaseActivity implements View.OnClickListener {
	private EditText tvName;
	private TextView tvBirthday;
	private RadioButton rBtnMale,rBtnFemale;
	private Button btnCommit;
	/**
	 * Result code handed to setResult after a successful registration, so the caller can tell this
	 * outcome apart from a plain back press.
	 */
	private static final int REGISTCODE = 1100;
    /**
     * Set only when the intent has no "isNew" extra; in update mode they stay null and only the
     * registration branch reads them.
     */
    private String phone,code,pwd;
    /**
     * Loaded from preferences at commit time in update mode only, so it is null in registration
     * mode and the update handler checks for that.
     */
    private Patient patient;
    private String gender;
    /**
     * At most one loading dialog exists at a time: showDialog replaces it and every handler
     * callback dismisses it.
     */
    private Dialog dlg;
    private Calendar c = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_more_info);
		// Only the presence of "isNew" matters, never its value; initTitleBar and onClick test it
		// the same way, so the three places must change together.
		if (!getIntent().hasExtra("isNew")) {
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		pwd = getIntent().getStringExtra("pwd");
		}
		this.tvName = (EditText) findViewById(R.id.name);
		this.tvBirthday = (TextView) findViewById(R.id.birthday);
		this.rBtnMale = (RadioButton) findViewById(R.id.button_male);
		this.rBtnFemale = (RadioButton) findViewById(R.id.button_female);
		btnCommit = (Button) findViewById(R.id.btn_commit);	
		this.initTitleBar();

		btnCommit.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// 判断标题栏的返回按钮
		RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.title_top);
		titleLay.setBackgroundColor(this.getResources().getColor(R.color.alpa_black));

		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		// The title-bar back button shows only in registration mode, so a user completing their
		// profile has no title-bar way out.
		if (!getIntent().hasExtra("isNew")) {
			leftButton.setVisibility(View.VISIBLE);
		} else {
			leftButton.setVisibility(View.INVISIBLE);
		}
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterMoreInfoActivity.this.finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(this.getResources().getString(R.string.register_more_title));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Both overrides are required by ABaseActivity and are left empty because this screen swaps no
	 * fragments.
	 */
	@Override
	public void replaceContentWith(int content_layout, ABaseFragment nextView) {

	}

	@Override
	public void replaceContentWith(ABaseFragment nextView) {

	}
	
	/**
	 * Response handler for update mode; it runs on the outcome of updateSelfInfoPatient.
	 */
	AsyncHttpResponseHandler httpHandlerUpdateInfo = new AsyncHttpResponseHandler() {
		private final String TAG = "updateSelfInfoPatient";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (dlg != null) {
				dlg.dismiss();
			}
			// Only HTTP 200 with a body counts as a reply; any other status or a null body falls
			// to the error toast below.
			if (responseBody != null && statusCode == 200) {
				String response = new String(responseBody);
				Log.i(TAG, "login request get response = " + response);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					// Server-level success is decided by the JSON "responseCode" field matching
					// HTTP_OK's value, independent of the HTTP status.
					if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
						Toast.makeText(RegisterMoreInfoActivity.this,RegisterMoreInfoActivity.this.getResources().getString(R.string.update_data_success), YHTApp.TOST_TIME).show();
						// The name, sex and birthday were already set on this object in onClick,
						// so this save persists them only when the server accepted the update.
						if (patient != null) {
							patient.setPatientStatus(PatientStatus.NOT_ACTIVATED);
						    MyPreference.getInstance(RegisterMoreInfoActivity.this).setPatient(patient);
						}
						Intent intent = new Intent().setClass(RegisterMoreInfoActivity.this, MainActivity.class);
						RegisterMoreInfoActivity.this.startActivity(intent);
						RegisterMoreInfoActivity.this.finish();
					} else {
						// A null map means the body could not be parsed and gets the generic
						// error; otherwise the server's code is turned into a message.
						if (responMap != null) {
							Toast.makeText(RegisterMoreInfoActivity.this,
									HttpStatusEnum.getErrorStr(RegisterMoreInfoActivity.this,responMap.get("responseCode")), YHTApp.TOST_TIME).show();
						} else {
							Toast.makeText(RegisterMoreInfoActivity.this,getString(R.string.update_data_error), YHTApp.TOST_TIME).show();
						}
					}
				}
			} else {
				Log.e(TAG, "login server not reply and response code =" + statusCode);
				Toast.makeText(RegisterMoreInfoActivity.this,getString(R.string.update_data_error), YHTApp.TOST_TIME).show();
				if (responseBody != null){
					Log.i(TAG, "login request get response = " + new String(responseBody));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] arg1, byte[] arg2, Throwable arg3) {
			if (dlg != null) {
				dlg.dismiss();
			}
			Toast.makeText(RegisterMoreInfoActivity.this, RegisterMoreInfoActivity.this.getString(R.string.update_data_error), YHTApp.TOST_TIME).show();
			Log.i(TAG, "response code =" + statusCode);
			if (arg2 != null) {
				Log.i(TAG, "response arg2 =" + new String(arg2));
			}
		}
	};
	
	
	/**
	 * Response handler for registration mode, reached from LoginModel.register.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "register";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (dlg != null) {
				dlg.dismiss();
			}
			if (responseBody != null && statusCode == 200) {
				String response = new String(responseBody);
				Log.i(TAG, "login request get response = " + response);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
						Toast.makeText(RegisterMoreInfoActivity.this, RegisterMoreInfoActivity.this.getString(R.string.register_success), YHTApp.TOST_TIME).show();
						// The launching intent is reused as result data, so the caller gets its
						// original extras back with phone and pwd set, enough to log in directly.
						Intent intent = RegisterMoreInfoActivity.this.getIntent();
						intent.putExtra("phone", phone);
						intent.putExtra("pwd", pwd);
						RegisterMoreInfoActivity.this.setResult(REGISTCODE, intent);
						RegisterMoreInfoActivity.this.finish();
					} else {
						if (responMap != null) {
							Toast.makeText(RegisterMoreInfoActivity.this,HttpStatusEnum.getErrorStr(RegisterMoreInfoActivity.this,responMap.get("responseCode")), YHTApp.TOST_TIME).show();
						} else {
							Toast.makeText(RegisterMoreInfoActivity.this, RegisterMoreInfoActivity.this.getString(R.string.register_code_error), YHTApp.TOST_TIME).show();
						}
					}
				}
			} else {
				Log.e(TAG, "server not reply and response code =" + statusCode);
				Toast.makeText(RegisterMoreInfoActivity.this,RegisterMoreInfoActivity.this.getString(R.string.register_error), YHTApp.TOST_TIME).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] arg1, byte[] arg2, Throwable arg3) {
			if (dlg != null) {
				dlg.dismiss();
			}
			Toast.makeText(RegisterMoreInfoActivity.this, RegisterMoreInfoActivity.this.getString(R.string.register_error), YHTApp.TOST_TIME).show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// NetUtils reports no connectivity as the string "NO"; nothing is sent in that case.
			if (NetUtils.getNetConnect(this).equals("NO")) {
				Toast.makeText(this, getResources().getString(R.string.net_error), YHTApp.TOST_TIME).show();
			} else {
				// Checks run name first, then birthday, showing one hint at a time; gender needs
				// no check because an unchecked male button means female.
				if (TextUtils.isEmpty(tvName.getText())) {
					Toast.makeText(this, getResources().getString(R.string.register_name_hint), YHTApp.TOST_TIME).show();
				} else {
					if (TextUtils.isEmpty(tvBirthday.getText())) {
						Toast.makeText(this, getResources().getString(R.string.register_birth_hint), YHTApp.TOST_TIME).show();
					} else {
						if (!getIntent().hasExtra("isNew")) {
							// The same fields go into both the map and the query string, and both
							// are handed to register. Example: name "Li", male, birthday
							// "1990-01-02" gives
							// "code=…&patient.patientPassword=<md5>&patient.patientTeleno=…&patient.patientName=Li&patient.patientSex=0&patient.patientBirthday=1990-01-02".
							StringBuffer paramStr = new StringBuffer();
							Map<String, String> data = new HashMap<String, String>();
							data.put("code", code);
							// The password is sent only as its MD5 digest, and the same digest
							// appears in the query string.
							data.put("patient.patientPassword", MD5Util.MD5(pwd));
							data.put("patient.patientTeleno",phone);
							data.put("patient.patientName", tvName.getText().toString().trim());
							paramStr.append("code=" + code);
							paramStr.append("&patient.patientPassword=" + MD5Util.MD5(pwd));
							paramStr.append("&patient.patientTeleno=" + phone);
							paramStr.append("&patient.patientName=" + tvName.getText().toString().trim());
							// Sex is encoded as "0" for male and "1" for any other state,
							// including neither button checked.
							if (this.rBtnMale.isChecked()){
								data.put("patient.patientSex", "0");
								paramStr.append("&patient.patientSex=0");
							}else{
								data.put("patient.patientSex", "1");
								paramStr.append("&patient.patientSex=1");
							}
							data.put("patient.patientBirthday", tvBirthday.getText().toString().trim());
							paramStr.append("&patient.patientBirthday=" + tvBirthday.getText().toString().trim());
							showDialog();
							LoginModel.getLoginModel(this).register( httpHandler, data, paramStr.toString());
						} else {
							MyPreference myPreference = MyPreference.getInstance(RegisterMoreInfoActivity.this);
							patient = myPreference.getPatient();
							// With no stored patient the click just logs and returns: no toast and
							// no dialog, so the user sees nothing happen.
							if (patient == null) {
								Log.e("RegisterMoreInfoActivity", "patient is null");
								return;
							}
							Map<String,String> data = new HashMap<String,String>();
							// The id comes from the preference's own getter rather than from the
							// loaded patient object.
							data.put("patient.patientId",  myPreference.getPatientId());
							data.put("patient.patientName", tvName.getText().toString().trim());
							// The in-memory patient is edited before the response arrives; if the
							// request fails these edits are not written back by the handler.
							patient.setPatientName(tvName.getText().toString().trim());
							if (this.rBtnMale.isChecked()){
								data.put("patient.patientSex", "0");
								patient.setPatientSex("0");
							}else{
								data.put("patient.patientSex", "1");
								patient.setPatientSex("1");
							}
							data.put("patient.patientBirthday", tvBirthday.getText().toString().trim());
							patient.setPatientBirthday(tvBirthday.getText().toString().trim());
							showDialog();
							BisunessModel.getBisunessModel(this).updateSelfInfoPatient(httpHandlerUpdateInfo, data);

						}
					}
				}
			}

			break;
			
		// The date picker result returns through onActivityResult with request code 100.
		case R.id.birthday:
			Intent intent = new Intent(this,SelectDateActivity.class);
			startActivityForResult(intent, 100);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Dismisses any previous dialog before creating a new one, so repeated taps on commit never
	 * stack loading dialogs; outside touches cannot cancel it.
	 */
	void showDialog() {
		DialogHelper dh = new DialogHelper(this);
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.register_ing);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any return from request 100 that carries data updates the
		// field; a missing "dateStr" extra leaves it empty, which the commit check then rejects.
		if (requestCode == 100 && data != null ){
			String dataStr = data.getStringExtra("dateStr");
			tvBirthday.setText(dataStr);
		}
	}
    
    /**
     * Paired with onPause so MobclickAgent records when this screen starts and stops being
     * visible.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
