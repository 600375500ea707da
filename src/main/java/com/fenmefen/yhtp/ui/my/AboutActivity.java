/*
 * About screen: shows the app name and the version cut from the installed version name. Tapping
 * the feedback or user agreement row opens that screen. Clicks from both rows go through onClick,
 * while the back arrow in the title bar has its own listener that only finishes.
 */
package com.fenmefen.yhtp.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.SysTools;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.ProtocolActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于：应用名称与版本号，意见反馈与用户协议入口
 *
 */
public class AboutActivity extends ABaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar();

		TextView appName = (TextView) findViewById(R.id.app_name);
		appName.setText(getResources().getString(R.string.app_name));
		TextView appVersion = (TextView) findViewById(R.id.app_version);
		// The version name is shaped "name_v1.2.20190101" (see VersionCheckUtil); the part after
		// the last "_" is shown, e.g. "v1.2.20190101".
		String version = SysTools.getVersion(this);
		// With no "_" in the name, lastIndexOf gives -1, so the substring starts at 0 and the
		// whole name is shown.
		appVersion.setText(version.substring(version.lastIndexOf("_") + 1));

		LinearLayout feedbackLay = (LinearLayout) findViewById(R.id.feedback_lay);
		feedbackLay.setOnClickListener(this);
		LinearLayout protocalLay = (LinearLayout) findViewById(R.id.protocal);
		protocalLay.setOnClickListener(this);
	}

	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.setting_about));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls through and nothing is done.
		switch (v.getId()) {
		case R.id.feedback_lay:
			Intent feedback = new Intent(this, FeedBackActivity.class);
			// FeedBackActivity shows this extra as its title.
			feedback.putExtra("title", getResources().getString(R.string.feedback_title));
			startActivity(feedback);
			break;
		case R.id.protocal:
			Intent protocal = new Intent(this, ProtocolActivity.class);
			// 1003: the agreement is only read, with no agree or disagree buttons.
			protocal.putExtra("protocalstatus", 1003);
			startActivity(protocal);
			break;
		}
	}

	/**
	 * Empty: this screen shows no fragments.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	/**
	 * Paired with onPause so the analytics library records the time spent on this page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
