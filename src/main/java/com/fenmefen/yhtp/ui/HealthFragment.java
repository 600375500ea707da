/*
 * Shows the health report home with heart rate, sleep, breath and all-data rows. onClick sends the
 * first three to their activities with the logged-in patient's id, and shows a toast for the last.
 * The patient id is read once in onCreate, and a content string is carried across recreation
 * through the saved state. Analytics calls are paired in onResume and onPause.
 */
package com.fenmefen.yhtp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.fenmefen.yhtp.ui.health.BreathActivity;
import com.fenmefen.yhtp.ui.health.HeartRateActivity;
import com.fenmefen.yhtp.ui.health.SleepActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 健康报告主页面(主界面第三个tab)，内容同 HealthActivity，不显示返回按钮
 */
public final class HealthFragment extends Fragment implements View.OnClickListener {

	private static final String KEY_CONTENT = "TestFragment:Content";

	/**
	 * Restored in onCreate from the saved Bundle and written back in onSaveInstanceState; it
	 * starts empty.
	 */
	private String mContent = "";
	private String mPatientId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// 当前登录病人
		mPatientId = MyPreference.getInstance(getActivity()).getPatientId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated against the container but not attached to it, because the fragment manager adds
		// the returned view itself.
		View v = inflater.inflate(R.layout.activity_health, container, false);
		RelativeLayout layHeartRate = (RelativeLayout) v.findViewById(R.id.heart_lay);
		RelativeLayout laySleep = (RelativeLayout) v.findViewById(R.id.sleep_lay);
		RelativeLayout layBreath = (RelativeLayout) v.findViewById(R.id.breath_lay);
		RelativeLayout layAllData = (RelativeLayout) v.findViewById(R.id.all_data_lay);
		layHeartRate.setOnClickListener(this);
		laySleep.setOnClickListener(this);
		layBreath.setOnClickListener(this);
		layAllData.setOnClickListener(this);

		initTitleBar(v);
		return v;
	}

	private void initTitleBar(View v) {
		ImageView leftButton = (ImageView) v.findViewById(R.id.left_btn);
		// INVISIBLE rather than GONE keeps the buttons' space, so the title stays where the layout
		// puts it.
		leftButton.setVisibility(View.INVISIBLE);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.health_title));
		ImageView rightButton = (ImageView) v.findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.heart_lay:
			intent = new Intent();
			// All three health activities take the patient id under the key "patientId". The value
			// is whatever onCreate read, so a later change of login is not seen until the fragment
			// is created again.
			intent.putExtra("patientId", mPatientId);
			intent.setClass(getActivity(), HeartRateActivity.class);
			startActivity(intent);
			break;
		case R.id.sleep_lay:
			intent = new Intent().setClass(getActivity(), SleepActivity.class);
			intent.putExtra("patientId", mPatientId);
			startActivity(intent);
			break;
		case R.id.breath_lay:
			intent = new Intent().setClass(getActivity(), BreathActivity.class);
			intent.putExtra("patientId", mPatientId);
			startActivity(intent);
			break;
		case R.id.all_data_lay:
			IosToast.getInstance().showToast(getActivity(), "敬请期待...");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every onResume call here is matched by the onPause call below.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
