/*
 * Hosts the app's four tab pages in a pager that cannot be swiped. It also shows a first-run
 * overlay, starts the push service and checks for a newer release. Checking a radio button moves
 * the pager in onCheckedChanged, and selecting a page checks the matching button in
 * XonPageChangeListener, so the two stay in step. One second after creation a handler message
 * calls findNewVersion, whose reply handler compares the installed version name with the server's
 * and may open the update dialog. The adapter keeps a reference to the page-1 fragment so the
 * first-run button can call into it.
 */
package com.fenmefen.yhtp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.jauker.widget.BadgeView;
import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.SysTools;
import com.fenmefen.common.utils.VersionCheckUtil;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.common.widit.MyRadioButton;
import com.fenmefen.common.widit.NoScrollViewPager;
import com.fenmefen.common.widit.SegmentedRadioGroup;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Version;
import com.fenmefen.yhtp.model.FeedModel;
import com.fenmefen.yhtp.service.PushServicePatient;
import com.fenmefen.yhtp.ui.my.MyFragment;
import com.fenmefen.yhtp.ui.quiry.QuiryFragment;
import com.fenmefen.yhtp.ui.record.MedicalRecordFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class MainActivity extends ABaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Holds the most recently created instance, assigned in each onCreate, so code elsewhere can
	 * reach the running screen.
	 */
	public static MainActivity mainActivity;
	/**
	 * The array's length (four) sets the page count in getCount, and its entries supply the page
	 * titles.
	 */
	private static final String[] CONTENT = new String[] { "", "", "", "" };
	private static final String TAG = "MainActivity";
	NoScrollViewPager pager;
	GoogleMusicAdapter adapter;
	SegmentedRadioGroup segmentText;
	Button numBt1;
	MyRadioButton rbtn1;
	MyRadioButton rbtn2;
	MyRadioButton rbtn3;
	MyRadioButton rbtn4;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mExitTime;
	private BadgeView badgeTab1;
	Button btnNext;
	/**
	 * The page-1 fragment, assigned by the adapter in getItem and instantiateItem; it stays null
	 * until page 1 has been created or restored.
	 */
	private MedicalRecordFragment recordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mainActivity = this;
		segmentText = (SegmentedRadioGroup) findViewById(R.id.segment_radio_group);
		numBt1 = (Button) findViewById(R.id.bt);

		String version = MyPreference.getInstance(MainActivity.this)
				.getVersion();
		// True whenever the stored version name differs from the installed one, so the overlay
		// comes back after an upgrade just as on the first launch.
		isAppUpdated = !version.equals(getCurVersion());

		if (MyPreference.getInstance(this).getIsFirstMain() || isAppUpdated) {
			findViewById(R.id.rel_first).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rel_first).setVisibility(View.GONE);
		}

		// An empty listener still makes the overlay clickable, so it takes taps that would
		// otherwise reach the pager and tabs beneath it.
		findViewById(R.id.rel_first).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btnNext = (Button) findViewById(R.id.btn_go_first);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnNext.setVisibility(View.GONE);
				findViewById(R.id.btn_go_two).setVisibility(View.VISIBLE);
				// Switching to page 1 before calling into recordFragment matters: that field is
				// only set once the adapter has created or restored page 1, and it stays null until then.
				pager.setCurrentItem(1);
				recordFragment.initFristLoad();
			}
		});

		rbtn1 = (MyRadioButton) findViewById(R.id.button_one);
		rbtn2 = (MyRadioButton) findViewById(R.id.button_two);
		rbtn3 = (MyRadioButton) findViewById(R.id.button_three);
		rbtn4 = (MyRadioButton) findViewById(R.id.button_four);
		segmentText.setOnCheckedChangeListener(this);

		badgeTab1 = new BadgeView(this);
		badgeTab1.setTargetView(numBt1);

		int num = 0;

		if (num > 0) {
			badgeTab1.setText(num + "");
			badgeTab1.setVisibility(View.VISIBLE);
		} else {
			if (badgeTab1.isShown()) {
				badgeTab1.setVisibility(View.GONE);
			}
		}

		adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		pager = (NoScrollViewPager) findViewById(R.id.viewPaper);
		pager.setNoScroll(true);
		// With four pages, a limit of four keeps every page alive, so switching tabs never
		// destroys a fragment or clears recordFragment.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new XonPageChangeListener());

		// run() is called directly rather than on a new Thread, so the service check and start
		// happen synchronously on the main thread during onCreate.
		new StartServiceThread().run();
		// Any message delivered to this handler starts a version check; the message's what value
		// is not read.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				findNewVersion();
			}

		};
		// Delays the update check by one second, which lets the first layout and the pager finish
		// before the network request goes out.
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	// 取出当前的版本号
	private String getCurVersion() {
		// Stays empty if the package lookup fails, and isAppUpdated then becomes true unless the
		// stored version is also empty.
		String curVersion = "";
		PackageManager packageManager = getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = packageManager.getPackageInfo(getPackageName(), 0);
			curVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("update", e.getMessage());
		}
		return curVersion;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each checked id maps to the page with the same index, 0 to 3; ids outside the four
		// buttons leave the pager where it is.
		if (group == segmentText) {
			if (checkedId == R.id.button_one) {
				pager.setCurrentItem(0);
			} else if (checkedId == R.id.button_two) {
				pager.setCurrentItem(1);
			} else if (checkedId == R.id.button_three) {
				pager.setCurrentItem(2);
			} else if (checkedId == R.id.button_four) {
				pager.setCurrentItem(3);
			}
		}
	}

	/**
	 * Builds the four tab fragments by position and keeps recordFragment pointing at whichever
	 * instance currently occupies page 1.
	 */
	class GoogleMusicAdapter extends FragmentPagerAdapter {

		FragmentManager fm;

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new QuiryFragment();
				break;
			case 1:
				fragment = new MedicalRecordFragment();
				recordFragment = (MedicalRecordFragment) fragment;
				break;
			case 2:
				fragment = new HealthFragment();
				break;
			case 3:
				fragment = new MyFragment();
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore, super returns the fragment already held by the FragmentManager
			// without calling getItem, so recordFragment is reassigned here.
			Object item = super.instantiateItem(container, position);
			if (position == 1) {
				recordFragment = (MedicalRecordFragment) item;
			}
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the array's bounds; with four entries, position
			// 5 reads entry 1.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 1500 ms close the screen: a press at 10000 ms sets mExitTime to
		// 10000 and shows the toast, and a press at 11000 ms (1000 ms later) calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 1500) {
				Toast.makeText(this, R.string.string_again_out,
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	/**
	 * Starts PushServicePatient only if SysTools finds no running service under its canonical
	 * class name, so reopening the screen does not start it twice.
	 */
	class StartServiceThread implements Runnable {

		@Override
		public void run() {
			boolean isRunning = SysTools.isServiceRunning(
					getApplicationContext(), PushServicePatient.class
							.getCanonicalName());
			Log.d(TAG, "PushServicePatient isRunning = " + isRunning);
			if (!isRunning) {
				PushServicePatient.actionStart(getApplicationContext(),
						"打开应用，开启PushServicePatient");
			}
		}
	}

	private class XonPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				rbtn1.setChecked(true);
				break;
			case 1:
				rbtn2.setChecked(true);
				break;
			case 2:
				rbtn3.setChecked(true);
				break;
			case 3:
				rbtn4.setChecked(true);
				break;
			}
		}
	}

	/**
	 * The last parsed server version, and the update dialog currently shown, if any.
	 */
	private Version version = null;
	private Dialog dlg = null;
	private boolean isAppUpdated = false;

	/**
	 * Sends the os and type parameters, both "1", to the update endpoint; the reply arrives in
	 * httpListener.
	 */
	private void findNewVersion() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("version.os", "1");
		data.put("version.type", "1");
		FeedModel.getFeedModel(this).checkUpdate(httpListener, data);
	}

	AsyncHttpResponseHandler httpListener = new AsyncHttpResponseHandler() {

		private final String TAG = "UpdateVersion";

		// Goes on only when the status is 200 and there is a body; any other status is logged,
		// together with the body when one exists.
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, TAG + " request get response = " + response);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null) {
						// The business code inside the JSON must equal HttpStatusEnum.HTTP_OK's
						// value; otherwise the reply is ignored.
						if (responMap.get("responseCode").equals(
								HttpStatusEnum.HTTP_OK.getValue())) {

							PaserJson pJson = new PaserJson();
							// An absent or empty returnObject, or the literal text "null", means
							// no version info, so no dialog is shown.
							if (responMap.get("returnObject") != null
									&& !TextUtils.isEmpty(responMap
											.get("returnObject"))
									&& !responMap.get("returnObject").equals(
											"null")) {
								version = pJson.getVersion(responMap
										.get("returnObject"));
								PackageManager manager = getPackageManager();

								// If the package lookup fails, currentVersionName stays "" when it
								// is passed to checkVersion.
								int versionCode = 0;
								String currentVersionName = "";
								try {
									PackageInfo info = manager.getPackageInfo(
											getPackageName(), 0);
									versionCode = info.versionCode;
									currentVersionName = info.versionName;
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								// The dialog opens only when VersionCheckUtil.checkVersion returns
								// true for the installed name compared with the server's version.
								if (VersionCheckUtil.checkVersion(
										currentVersionName,
										version.getVersion())) {
									showDialog(version.getMessage(),
											version.getForceUpgrade());
								}
							}
						}
					}
				}
			} else {
				Log.e(TAG, TAG + " server not reply and response code ="
						+ arg0);
				if (arg2 != null) {
					String response = new String(arg2);
					Log.i(TAG, TAG + " request get response = " + response);
				}
			}
		}

		// A failed request is only logged; no retry is made and no dialog is shown.
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			Log.i(TAG, TAG + " server not reply and response code =" + arg0);
			if (arg2 != null) {
				Log.i(TAG, TAG + " server not reply and response arg2 ="
						+ new String(arg2));
			}
		}
	};

	void showDialog(final String apkUrl, final String forceUpgrade) {
		// a reply that comes after the screen was closed shows no dialog
		if (isFinishing()) {
			return;
		}

		DialogHelper dh = new DialogHelper(this);
		// Dismisses any earlier update dialog first, so repeated replies never stack dialogs.
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowDeleteCommon2(R.string.dialog_title_new_version,
				R.string.dialog_title_new_version_hint, R.string.queding,
				R.string.cancel, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 跳转到服务器给的apk下载路径
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						// The first argument is parsed as the URI for the VIEW intent.
						Uri content_url = Uri.parse(apkUrl);
						intent.setData(content_url);
						startActivity(intent);
						// When forceUpgrade is "1", either button also closes this screen, so the
						// app cannot be used without leaving for the download.
						if (forceUpgrade.equals("1")) {
							MainActivity.this.finish();
						}
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();

						if (forceUpgrade.equals("1")) {
							MainActivity.this.finish();
						}
					}
				});
		// Outside taps and the back key cannot dismiss the dialog, so only its two buttons close
		// it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
	}
}
