/*
 * Shows the settings page: it inflates the layout, shows the patient's avatar as a rounded image
 * and sends a tap on each of the eight setting rows to its own activity. A preference listener is
 * registered in onCreate and unregistered in onDestroy. While it is registered, a change to the
 * "patient" entry reloads the avatar through initHeader. mContent is carried across recreation
 * through the saved-state bundle, and resume and pause are reported to MobclickAgent analytics.
 */
package com.fenmefen.yhtp.ui.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Patient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人设置页面的fragment
 */
public final class MyFragment extends Fragment implements View.OnClickListener {

    private static final String KEY_CONTENT = "TestFragment:Content";
    private String mContent = ""; 
    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     * Only the "patient" key triggers work; changes to other keys are ignored.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if(key.equals("patient")){
				// initHeader draws into ivHeader, which is assigned in onCreateView.
				initHeader();
			}
			
		}
    };

    private ImageView ivHeader;
    
	/**
	 * Loading, a failed load and an empty URI all show the default head drawable. RGB_565 uses 2
	 * bytes per pixel instead of 4 for ARGB_8888. Images are cached in memory and on disk, and
	 * drawn with a corner radius of 100.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.user_head_default)
	.showImageForEmptyUri(R.drawable.user_head_default)
	.showImageOnLoading(R.drawable.user_head_default)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.displayer(new RoundedBitmapDisplayer(100))
	.build();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContent is restored only when the bundle holds the key; otherwise it keeps its ""
        // default.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        //注册监听
        MyPreference.getInstance(getActivity()).registerListener(mListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_my, container, false);
		LinearLayout settingLay1 = (LinearLayout) v
				.findViewById(R.id.setting_lay1);
		LinearLayout settingLay4 = (LinearLayout) v
				.findViewById(R.id.setting_lay4);
		LinearLayout settingLay5 = (LinearLayout) v
				.findViewById(R.id.setting_lay5);
		LinearLayout settingLay6 = (LinearLayout) v
				.findViewById(R.id.setting_lay6);
		LinearLayout settingLay7 = (LinearLayout) v
				.findViewById(R.id.setting_lay7);
		LinearLayout settingLay8 = (LinearLayout) v
				.findViewById(R.id.setting_lay8);
		ivHeader = (ImageView) v.findViewById(R.id.ivHeader);
		// Called after ivHeader is assigned, because initHeader displays into it.
		initHeader();
		
		settingLay1.setOnClickListener(this);
		// Rows 2 and 3 are wired without locals; all eight rows share this fragment's onClick.
		v.findViewById(R.id.setting_lay2).setOnClickListener(this);
		v.findViewById(R.id.setting_lay3).setOnClickListener(this);
		settingLay4.setOnClickListener(this);
		settingLay5.setOnClickListener(this);
		settingLay6.setOnClickListener(this);
		settingLay7.setOnClickListener(this);
		settingLay8.setOnClickListener(this);
		initTitleBar(v);
        return v;
    }
    
    /**
     * Builds the avatar URL from the configured "download" base, for example
     * "<download>?path=a.png" for the avatar "a.png". When the avatar is null, nothing is loaded
     * and the view keeps whatever the layout shows.
     */
    private void initHeader() {
		Patient patient = MyPreference.getInstance(getActivity()).getPatient();
		if(patient.getPatientAvatar()!=null){
			String url = MyConfig.getUrlByName("download")+"?path="+patient.getPatientAvatar();
			ImageLoader.getInstance().displayImage(url, ivHeader, options);
		}
	}
    
    /**
     * Hides both side buttons, so only the title shows on this page.
     */
    private void initTitleBar(View v){
		 ImageView leftButton=(ImageView)v.findViewById(R.id.left_btn);
		 leftButton.setVisibility(View.INVISIBLE);
		 TextView title=  (TextView)v.findViewById(R.id.title);
		 title.setText(getResources().getString(R.string.setting_title));
		 ImageView rightButton=(ImageView)v.findViewById(R.id.right_btn);
		 rightButton.setVisibility(View.INVISIBLE);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written back under KEY_CONTENT so that onCreate can restore it.
        outState.putString(KEY_CONTENT, mContent);
    }

	@Override
	public void onClick(View v) {
		// Each row id opens exactly one activity; a view id not listed here does nothing.
		switch(v.getId()){
		case R.id.setting_lay1:
			Intent dinfo = new Intent().setClass(getActivity(),ModifyDinfoActivity.class);
			startActivity(dinfo);
			break;
		case R.id.setting_lay2:
			startActivity(new Intent().setClass(getActivity(),MySimBarActivity.class));
			break;
		case R.id.setting_lay3:
			startActivity(new Intent().setClass(getActivity(),ContactsActivity.class));
			break;
		case R.id.setting_lay7:
			Intent update = new Intent().setClass(getActivity(),UpdateActivity.class);
			startActivity(update);
			break;
		case R.id.setting_lay8:
			Intent about = new Intent().setClass(getActivity(),AboutActivity.class);
			startActivity(about);
			break;
		case R.id.setting_lay4:
			Intent contacts_blank = new Intent().setClass(getActivity(),ContactsBlankActivity.class);
			startActivity(contacts_blank);
			break;
		case R.id.setting_lay5:
			Intent get_cash = new Intent().setClass(getActivity(),GetCashActivity.class);
			startActivity(get_cash);
			break;
		case R.id.setting_lay6:
			Intent use = new Intent().setClass(getActivity(),UsageActivity.class);
			startActivity(use);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. Result 299 is expected to carry a "barcode"
		// extra, which is shown in a long toast; any other result is ignored.
		switch(resultCode){
		case 299:
			String code = data.getStringExtra("barcode");
			Toast.makeText(getActivity(),code ,Toast.LENGTH_LONG).show();
			break;
		}
	}
	 
	@Override
	public void onDestroy(){
		super.onDestroy(); 
		//取消注册监听
		MyPreference.getInstance(getActivity()).unregisterListener(mListener);
	}
	
    @Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics session covers the visible
		// time.
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
	}

}
