/*
 * Hub screen of the health report: it reads the patient id from the launching intent and forwards
 * it as the "patientId" extra to the heart rate, sleep or breathing screen the user taps. The
 * all-data tile only shows a toast, and the title bar's left button finishes the activity.
 */
package com.fenmefen.yhtp.ui.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.dialog.IosToast;

/**
 * 健康报告主页面
 * 
 */
public class HealthActivity extends ABaseActivity implements View.OnClickListener {

	/**
	 * Bundle key under which mContent is saved in onSaveInstanceState and restored in onCreate.
	 */
	private final static String KEY_CONTENT = "TestFragment:Content";

	private String mContent = "";
	/**
	 * Taken from the launching intent; null when that intent has no patientId extra, and passed on
	 * as it is.
	 */
	private String mPatientId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

		if (getIntent() != null) {
			mPatientId = getIntent().getStringExtra("patientId");
		}
		RelativeLayout layHeartRate = (RelativeLayout) findViewById(R.id.heart_lay);
		RelativeLayout laySleep = (RelativeLayout) findViewById(R.id.sleep_lay);
		RelativeLayout layBreath = (RelativeLayout) findViewById(R.id.breath_lay);
		RelativeLayout layAllData = (RelativeLayout) findViewById(R.id.all_data_lay);
		layHeartRate.setOnClickListener(this);
		laySleep.setOnClickListener(this);
		layBreath.setOnClickListener(this);		
		layAllData.setOnClickListener(this);
		
		initTitleBar();
	}

	/**
	 * Shows the left button, which onClick wires to finish, and sets the title; the right button
	 * is INVISIBLE, so it still takes its space.
	 */
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.health_title));
		ImageView right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Both overloads required by ABaseActivity are empty, so this screen swaps in no fragments.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

    @Override
    public void replaceContentWith(ABaseFragment fragment) {

    }

    /**
     * Each health tile starts its screen with the same patientId extra.
     */
    @Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		 case R.id.heart_lay:
			 intent = new Intent();
			intent.putExtra("patientId", mPatientId);
			intent.setClass(this, HeartRateActivity.class);
			startActivity(intent);
			break;
		case R.id.sleep_lay:
			intent = new Intent().setClass(this,
					SleepActivity.class);
			intent.putExtra("patientId", mPatientId);
			startActivity(intent);
			break;
		case R.id.breath_lay:
			intent = new Intent().setClass(this,
					BreathActivity.class);
			intent.putExtra("patientId", mPatientId);
			startActivity(intent);
			break;
		case R.id.all_data_lay:
			IosToast.getInstance().showToast(this, "敬请期待...");
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
