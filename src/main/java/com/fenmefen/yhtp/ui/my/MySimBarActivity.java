/*
 * Shows the logged-in patient's name and rounded avatar, then fetches a server image into
 * ivSimbar. onCreate parses the "patient" entry from preferences. Only when that yields a patient
 * does it fill the views and call getData, which sends the patient id through BisunessModel.
 * httpHandler receives the reply and dismisses the loading dialog if one exists. It then either
 * loads the returned path under the host's "/dpc/" prefix or shows an error toast. The left title
 * button finishes the activity.
 */
package com.fenmefen.yhtp.ui.my;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class MySimBarActivity extends ABaseActivity {
	private ImageView ivHeader;
	private ImageView ivSimbar;
	private TextView tvNameSpec;
	private TextView tvCityHosp;
	/**
	 * Built in onCreate before any avatar is displayed.
	 */
	private DisplayImageOptions options;
    private SharedPreferences preferences=null;
    Patient patient;
    /**
     * Created only by showDialog; both handler callbacks dismiss it when it is non-null.
     */
    private Dialog dlg;//弹出进度对话框
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_simbar);
		// Same "setting" preferences file that NewFriendActivity reads; here the "patient" entry is
		// parsed as a Patient.
		preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		initTitleBar();
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.user_head_default)
		.showImageForEmptyUri(R.drawable.user_head_default)
		.showImageOnLoading(R.drawable.user_head_default)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(100))
		.build();
		ivHeader = (ImageView)findViewById(R.id.header_img);
		ivSimbar = (ImageView)findViewById(R.id.simbar);
		tvNameSpec = (TextView)findViewById(R.id.name_spec);
		tvCityHosp = (TextView)findViewById(R.id.city_hosp);
		// When parsing yields null, no name or avatar is set and no request is sent.
		String doctorStr = preferences.getString("patient", "");
		PaserJson pJson = new PaserJson();
		patient = pJson.getPatient(doctorStr);
		
		if(patient!=null){
			//根据个人信息加载头像和姓名
			tvNameSpec.setText(patient.getPatientName());
			// Uses the same "<download>?path=<avatar>" URL form as the settings fragment.
			ImageLoader.getInstance().displayImage(MyConfig.getUrlByName("download")+"?path="+patient.getPatientAvatar(), ivHeader, options);
			
			// Called only inside the null check, because getData reads patient.getPatientId().
			getData();
		}
	}
	
	private void initTitleBar(){
		 ImageView leftButton=(ImageView)findViewById(R.id.left_btn);
		 leftButton.setVisibility(View.VISIBLE);
		 leftButton.setOnClickListener(new View.OnClickListener(){
		
				@Override
				public void onClick(View v) {
					finish();
				}
		    });
		 TextView title=  (TextView)findViewById(R.id.title);
		 title.setText(getResources().getString(R.string.setting_blank_contacts));
		 ImageView rightButton=(ImageView)findViewById(R.id.right_btn);
	     rightButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The patient's id is sent under the key "doctor.doctorId"; the reply goes to httpHandler.
	 */
	private void getData(){
		Map<String,String>  data = new HashMap<String, String>();
		data.put("doctor.doctorId", patient.getPatientId());
		BisunessModel.getBisunessModel(this).getDRCodeDoctor(httpHandler,data);
	}
	
	/**
	 * No-op; this activity does not swap fragments.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
		
	}
	
	/**
	 * 初始化对话框
	 * 用于等待框
	 */
	 void showDialog(){
		// Any previous dialog is dismissed first, so at most one loading dialog is referenced at a
		// time; outside touches do not close it.
		DialogHelper dh = new DialogHelper(this);
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);// 点击其它区域时，对话框并不会消失。
		dlg.show();
	}
	 
	AsyncHttpResponseHandler   httpHandler=new AsyncHttpResponseHandler(){
	    private final String TAG="login";
	    @Override
	    public void onSuccess(int i, Header[] headers, byte[] bytes) {
	    	if(dlg!=null){
	    		dlg.dismiss();
	    		}
	    	
	        // Only status 200 with a body counts as a reply; anything else logs the code and shows
	        // update_error.
	        if(bytes!=null&& i==200){
	            String response=new String(bytes);
	            Log.i(TAG,"login request get response = "+response);
	            // An empty body falls through silently, with no toast.
	            if(response!=null&&!response.isEmpty()){
	                Map<String, String> responMap=JSONUtils.parseKeyAndValueToMap(response);
	                // On success returnObject is a relative path; "q/1.png" becomes
	                // "<hostname>/dpc/q/1.png". It is displayed without the rounded options.
	                if(responMap!=null&&responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())){
	                	String url = responMap.get("returnObject");
	                	ImageLoader.getInstance().displayImage(MyConfig.getConfig("hostname")+"/dpc/"+url, ivSimbar);
	                }else if(responMap!=null){
	                    // TOST_TIME (700) is not one of the Toast LENGTH_ constants; it is
	                    // passed through as given.
	                    Toast.makeText(MySimBarActivity.this, HttpStatusEnum.getErrorStr(MySimBarActivity.this,responMap.get("responseCode")),YHTApp.TOST_TIME).show();
	                }else{
	                    // Reached when the body could not be parsed into a map.
	                    Toast.makeText(MySimBarActivity.this, MySimBarActivity.this.getString(R.string.update_error),YHTApp.TOST_TIME).show();
	                }
	            }
			} else {
				Log.e(TAG, "login server not reply and response code ="
						+ i);
				Toast.makeText(MySimBarActivity.this, MySimBarActivity.this.getString(R.string.update_error),
						YHTApp.TOST_TIME).show();
				if (bytes != null) {
					Log.i(TAG, "login request get response = " + new String(bytes));
				}
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			if(dlg!=null){
				dlg.dismiss();
			}
			Toast.makeText(MySimBarActivity.this, MySimBarActivity.this.getString(R.string.update_error),YHTApp.TOST_TIME).show();
			Log.i(TAG,"response code ="+i);
			if(bytes!=null){
				Log.i(TAG,"response arg2 ="+new String(bytes));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen to MobclickAgent, paired with onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
	}
}
