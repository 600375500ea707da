/*
 * Start-up screen that chooses between the first-run guide and automatic sign-in. If the app has
 * never been opened, or the stored version name differs from the installed one, it saves device
 * header values and shows ImagePagerFragment over the content. Otherwise, if a previous login
 * succeeded, it tries stored credentials in a fixed order: phone with password, then WeChat, QQ
 * and Weibo ids. If none apply, it falls back to LoginActivity. Each route posts through
 * LoginModel to its own response handler. On success that handler stores the returned Patient and
 * login state in MyPreference and routes by patient status. Every failure path ends in gotoLogin,
 * which also finishes this activity.
 */
package com.fenmefen.yhtp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MD5Util;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.PatientStatus;
import com.fenmefen.common.utils.SysTools;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.model.LoginModel;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class LoadingActivity extends ABaseActivity{

	/**
	 * Filled from preferences only on the auto-login path; the phone handler writes them back on
	 * success.
	 */
	private String mPhone = null;
	private String mPwd = null;
	private boolean mIsFirst = true;
	private boolean isAppUpdated = false;
	
	/**
	 * Handles the phone login reply. It needs HTTP 200, a non-empty body, a responseCode equal to
	 * HTTP_OK's value and a parsable patient; any other result sends the user to LoginActivity.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler(){
		private final String TAG = "login";
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {

			if(responseBody == null || statusCode != 200){
				gotoLogin();
				return;
			}
			
			// Decoded with the platform default charset.
			String response = new String(responseBody);
			if(response == null || response.isEmpty()){
				gotoLogin();
				return;
			}
			
			Map<String,String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			if(responMap == null || !responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())){
				gotoLogin();
				return;
			}
			
			//标记登录成功
			MyPreference.getInstance(LoadingActivity.this).setLoginSuccess(true);
			//保存手机号
			MyPreference.getInstance(LoadingActivity.this).setPhone(mPhone);
			//保存密码
			MyPreference.getInstance(LoadingActivity.this).setPwd(mPwd);
		
			// The login flag, phone and password are already saved at this point, before the
			// patient is parsed.
			PaserJson pJson = new PaserJson();
			Patient patient = pJson.getPatient(responMap.get("returnObject"));
			if(patient != null){
				//保存病人信息
				MyPreference.getInstance(LoadingActivity.this).setPatient(patient);
				//保存病人Id
				MyPreference.getInstance(LoadingActivity.this).setPatientId(patient.getPatientId());
			}

			if(patient == null){
				gotoLogin();
				return;
			}

			//登录成功
			int patientStatus = patient.getPatientStatus();
			// Routing: NEW opens the protocol screen and finishes; FORBIDDEN returns to login; any
			// other status opens MainActivity.
			if(patientStatus == PatientStatus.NEW){ //首次登录
				showProtocal(true);
				finish();
			} else if(patientStatus != PatientStatus.FORBIDDEN){
				//调到主界面
				Intent intent = new Intent().setClass(LoadingActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				gotoLogin();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			gotoLogin();
		}
		
	};
	
	/**
	 * Asset file names of the guide pages, in display order.
	 */
	private String[] imgIds = {"guide_1.png","guide_2.png","guide_3.png"}; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsFirst = MyPreference.getInstance(this).getIsFirst();
		
		setContentView(R.layout.activity_loading);
		
		FrameLayout unLoadLay = (FrameLayout) findViewById(R.id.unload);
		final FrameLayout loadedLay = (FrameLayout) findViewById(R.id.loaded);
		
		String version = MyPreference.getInstance(this).getVersion();
		// Any difference in version name, such as after an upgrade, shows the guide again, just as
		// a first run does.
		isAppUpdated = !version.equals(getCurVersion());
		
		if(mIsFirst || isAppUpdated){
			loadedLay.setVisibility(View.GONE);
			unLoadLay.setVisibility(View.VISIBLE);
			// Device header values are stored only on the guide path.
			savaHttpHeader(this);
			imageBrower(0);
		} else {
			Log.d("Park","LoadingActivity onCreate");
			loadedLay.setVisibility(View.VISIBLE);

			unLoadLay.setVisibility(View.GONE);
			MobclickAgent.updateOnlineConfig(LoadingActivity.this);
			//用户已登录过则自动登录,否则跳转至登录界面
			mPhone = MyPreference.getInstance(LoadingActivity.this).getPhone();
			mPwd = MyPreference.getInstance(LoadingActivity.this).getPwd();
			// The flag is set by the response handlers after a successful login.
			if(MyPreference.getInstance(LoadingActivity.this).getLoginSuccess()){
				autoLogin();
			} else {
				gotoLogin();
			}
		}
	}
	private void savaHttpHeader(Context mContext) {
		MyPreference myPreference = MyPreference.getInstance(mContext);
		myPreference.setUserAgent(SysTools.getUserAgent(mContext));
		myPreference.setIMEI(SysTools.getIMEI(mContext));
		myPreference.setIMSI(SysTools.getIMSI(mContext));
		myPreference.setHandleVersion(SysTools.getOSVersion());
	}
	
	public void showFirstLoadImg(){
		
	}
	
	
	
	/**
	 * Phone login needs both phone and password to be non-empty. Otherwise the stored WeChat, QQ
	 * and Weibo ids are tried in that order, and the first non-empty one is used.
	 */
	private void autoLogin(){
		if (null != mPhone && !mPhone.equals("")
				&& null != mPwd && !mPwd.equals("")){
			//手机号登陆
			loginByPhone();
		} else {
			//微信自动登录
			String wxOpenId =  MyPreference.getInstance(this).getWXOpenId();
			// The WeChat and QQ checks call equals on the stored value, so they depend on the
			// getter returning non-null; the Weibo check uses TextUtils.isEmpty, which also
			// accepts null.
			if (!wxOpenId.equals("")){
				loginByWx(wxOpenId);
			} else {
				//qq自动登陆
				String qqOpenId =  MyPreference.getInstance(this).getQQOpenId();
				if (!qqOpenId.equals("")){
					autoLoginByQQNo(qqOpenId);
				} else {
					//新浪自动登录
					String sinaUid = MyPreference.getInstance(this).getWBUid();
					if(!TextUtils.isEmpty(sinaUid)){
						autoLoginBySina(sinaUid);
					} else {
						gotoLogin();
					}
				}
			}
		}
	}
	public void loginByPhone(){
		

		Map<String,String> data = new HashMap<String, String>();
		data.put("patient.patientTeleno", mPhone);
		// The stored password is hashed with MD5Util before it is sent.
		data.put("patient.patientPassword",MD5Util.MD5(mPwd));

		LoginModel.getLoginModel(this).doLogin(httpHandler, data);
	}
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
		
	}
	@Override
	public void replaceContentWith(ABaseFragment fragment) {
		
	}
	/**
	 * Opens ProtocolActivity with protocalstatus 2004; it does not finish this activity, so the
	 * caller does that.
	 */
	public void showProtocal(boolean isShow) {
		Intent intent = new Intent();
		intent.putExtra("protocalstatus", 2004);
		intent.setClass(this, ProtocolActivity.class);
		startActivity(intent);
	}
	/**
	 * Finishing here means Back from LoginActivity does not return to this screen.
	 */
	private void gotoLogin(){
		Intent intent = new Intent().setClass(LoadingActivity.this, LoginActivity.class);
		startActivity(intent);	
		finish();
	}
	private String getCurVersion(){
		String curVersion = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			curVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("update", e.getMessage());
		}
		return curVersion;
	}
	/**
	 * The guide ids are just the indices "0", "1" and "2". The fragment is placed on
	 * android.R.id.content over the loaded and unloaded layouts and pushed onto the back stack.
	 */
	private void imageBrower(int position) {
		int curPosition = 0;
		String[] ids = new String[imgIds.length];
		for(int i = 0; i < ids.length; i++)
			ids[i] = i + "";
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
		ImagePagerFragment imgFragment = new ImagePagerFragment(curPosition,imgIds,ids,true);
		fragmentTransaction.replace(android.R.id.content, imgFragment);  
		fragmentTransaction.addToBackStack(null); 
		fragmentTransaction.commit();
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the whole activity, even while the guide fragment is on the back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	//QQ
	private void autoLoginByQQNo(String qqNo) {
		// The stored QQ open id is sent as the patient.patientQQ field.
		Map<String, String> data = new HashMap<String, String>();
		data.put("patient.patientQQ", qqNo);
		LoginModel.getLoginModel(this).loginByQQNo(qqLoginHttpHdr, data);
	}

	/**
	 * Uses the same acceptance checks as the phone handler, but saves nothing until a patient has
	 * been parsed. The password is saved as empty, so the next start skips phone login and falls
	 * through to the social ids.
	 */
	AsyncHttpResponseHandler qqLoginHttpHdr = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {

			if (responseBody != null && statusCode == 200) {
				String response = new String(responseBody);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {

						PaserJson pJson = new PaserJson();
						Patient patient = pJson.getPatient(responMap
								.get("returnObject"));

						if (patient != null) {
							// 标记登录成功
							MyPreference.getInstance(LoadingActivity.this)
									.setLoginSuccess(true);
							// 保存手机号
							MyPreference.getInstance(LoadingActivity.this)
									.setPhone(patient.getPatientTeleno());
							// 保存密码
							MyPreference.getInstance(LoadingActivity.this)
									.setPwd("");
							// 保存病人信息
							MyPreference.getInstance(LoadingActivity.this)
									.setPatient(patient);
							// 保存病人Id
							MyPreference.getInstance(LoadingActivity.this)
									.setPatientId(patient.getPatientId());
							// Keeps the id returned by the server, which the next autoLogin reads.
							MyPreference.getInstance(LoadingActivity.this)
									.setQQOpenId(patient.getPatientQQ());

							// 登录成功
							checkLogin();
							return;
						}
					}
				}
			}
			// Reached whenever any of the checks above fails.
			gotoLogin();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			gotoLogin();
		}
	};

	// 微信
	private void loginByWx(String wechatId) {
		Map<String, String> data = new HashMap<String, String>();
		// The stored WeChat open id is sent as patient.patientWechatId.
		data.put("patient.patientWechatId", wechatId);
		LoginModel.getLoginModel(LoadingActivity.this).wxLogin(
				wechartLoginHttpHdr, data);
	}

	/**
	 * Same flow as the QQ handler, except that the WeChat id is stored instead of the QQ id.
	 */
	AsyncHttpResponseHandler wechartLoginHttpHdr = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {

			if (responseBody != null && statusCode == 200) {
				String response = new String(responseBody);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {

						PaserJson pJson = new PaserJson();
						Patient patient = pJson.getPatient(responMap
								.get("returnObject"));

						if (patient != null) {
							// 标记登录成功
							MyPreference.getInstance(LoadingActivity.this)
									.setLoginSuccess(true);
							// 保存手机号
							MyPreference.getInstance(LoadingActivity.this)
									.setPhone(patient.getPatientTeleno());
							// 保存密码
							MyPreference.getInstance(LoadingActivity.this)
									.setPwd("");
							// 保存病人信息
							MyPreference.getInstance(LoadingActivity.this)
									.setPatient(patient);
							// 保存病人Id
							MyPreference.getInstance(LoadingActivity.this)
									.setPatientId(patient.getPatientId());
							MyPreference
									.getInstance(LoadingActivity.this)
									.setWXOpenId(
											patient.getPatientWechatId());
							// 登录成功
							checkLogin();
							return;
						}
					}
				}
			}
			gotoLogin();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			gotoLogin();
		}
	};

	// 新浪
	private void autoLoginBySina(String sinaUid) {
		Map<String, String> data = new HashMap<String, String>();
		// The stored Weibo uid is sent as patient.patientWeibo.
		data.put("patient.patientWeibo", sinaUid);
		LoginModel.getLoginModel(this).loginByWeiBo(weiboLoginHttpHdr, data);
	}

	/**
	 * Same flow as the QQ handler, except that it stores the Weibo uid.
	 */
	AsyncHttpResponseHandler weiboLoginHttpHdr = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {

			if (responseBody != null && statusCode == 200) {
				String response = new String(responseBody);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {

						PaserJson pJson = new PaserJson();
						Patient patient = pJson.getPatient(responMap
								.get("returnObject"));

						if (patient != null) {
							// 标记登录成功
							MyPreference.getInstance(LoadingActivity.this)
									.setLoginSuccess(true);
							// 保存手机号
							MyPreference.getInstance(LoadingActivity.this)
									.setPhone(patient.getPatientTeleno());
							// 保存密码
							MyPreference.getInstance(LoadingActivity.this)
									.setPwd("");
							// 保存病人信息
							MyPreference.getInstance(LoadingActivity.this)
									.setPatient(patient);
							// 保存病人Id
							MyPreference.getInstance(LoadingActivity.this)
									.setPatientId(patient.getPatientId());

							MyPreference
									.getInstance(LoadingActivity.this)
									.setWBUid(patient.getPatientWeibo());

							// 登陆成功
							checkLogin();
							return;
						}
					}
				}
			}
			gotoLogin();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			gotoLogin();
		}

	};

	// 登陆成功
	private void checkLogin() {
		// Reads back the patient that the calling handler has just saved. NEW opens
		// RegisterMoreInfoActivity with isNew set to true; any other status opens MainActivity.
		// This activity is finished in both cases.
		Patient patient = MyPreference.getInstance(this).getPatient();
		int status = patient.getPatientStatus();
		switch (status) {
		case PatientStatus.NEW: // 未完善资料
			gotoSelfInfo();
			finish();
			break;
		default:
			gotoMainActivity();
			break;
		}
	}

	/**
	 * Does not finish this activity; checkLogin does that right after.
	 */
	private void gotoSelfInfo() {
		Intent intent = new Intent();
		intent.setClass(this,RegisterMoreInfoActivity.class);
		intent.putExtra("isNew", true);
		startActivity(intent);
	}

	private void gotoMainActivity() {
		Intent intent = new Intent().setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
}
