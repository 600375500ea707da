/*
 * Shows the app name and installed version, then asks the server for version info and offers an
 * update dialog when the server's version is newer. onCreate fills the labels and sends the
 * request through FeedModel.checkUpdate. The reply arrives in httpListener, which parses the
 * response code and returnObject into the shared version field. It then compares the installed
 * versionName with the server's version using VersionCheckUtil. A newer version leads to
 * showDialog, whose buttons open an address in a viewer and, when forceUpgrade is "1", call
 * exitApp to close MainActivity and this screen.
 */
package com.fenmefen.yhtp.ui.my;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.SysTools;
import com.fenmefen.common.utils.VersionCheckUtil;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Version;
import com.fenmefen.yhtp.model.FeedModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.MainActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

//检查更新
public class UpdateActivity extends ABaseActivity {
	/**
	 * Holds the one update dialog at a time; showDialog dismisses any earlier one before building
	 * a new one.
	 */
	private Dialog dlg;
	/**
	 * Stays null until a successful reply carries a non-empty returnObject that getVersion parses.
	 */
	private Version version = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		TextView tvAppName = (TextView) findViewById(R.id.app_name);
		TextView tvVersion = (TextView) findViewById(R.id.app_version);
		String version = SysTools.getVersion(this);

		// The version string must contain "V": substring keeps everything from the first "V" on,
		// so "abc V1.2" shows "V1.2", but with no "V" indexOf gives -1 and substring throws.
		int positon = version.indexOf("V");
		String versionName = version.substring(positon);
		tvAppName.setText(getResources().getString(R.string.app_name));
		tvVersion.setText(versionName);
		initTitleBar();
		// The reply is handled later in httpListener, after the screen is already on display.
		findNewVersion();

	}

	// 初始化actionbar
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = ((TextView) findViewById(R.id.title));
		title.setText(getResources().getString(R.string.setting_update));

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * forceUpgrade must be non-null because both buttons call equals on it; with "1" either button
	 * also calls exitApp, otherwise confirm opens apkUrl and closes this screen while cancel only
	 * dismisses the dialog.
	 */
	void showDialog(final String apkUrl, final String forceUpgrade) {
		// a reply that comes after the screen was closed shows no dialog
		if (isFinishing()) {
			return;
		}
		DialogHelper dh = new DialogHelper(this);
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh
				.ShowDeleteCommon2(
						R.string.dialog_title_new_version,
						R.string.dialog_title_new_version_hint,
						R.string.queding,
						R.string.cancel,
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(apkUrl);
								intent.setData(content_url);
								startActivity(intent);
								finish();
								if (forceUpgrade.equals("1")) {
									// 退出
									exitApp();
								}
							}
						}, new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.dismiss();
								if (forceUpgrade.equals("1")) {
									// 退出
									exitApp();
								}
							}
						});
		// Turning off outside touches and back-key cancel leaves the two buttons as the only way
		// out, so the force-upgrade exit cannot be skipped.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment f) {

	}

	@Override
	public void replaceContentWith(ABaseFragment f) {

	}

	// 请求版本信息
	private void findNewVersion() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("version.os", "1");
		data.put("version.type", "1");

		FeedModel.getFeedModel(this).checkUpdate(httpListener, data);
	}

	/**
	 * The handler is called back on this activity, so its toasts and dialog use
	 * UpdateActivity.this and write the shared version field.
	 */
	AsyncHttpResponseHandler httpListener = new AsyncHttpResponseHandler() {
		private final String TAG = "UpdateVersion";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// Only a 200 status with a body is parsed; anything else falls through to the "server
			// not reply" branch.
			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "UpdateVersion request get response = " + response);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					// The map must contain responseCode, since equals is called on its value.
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						// A missing or empty returnObject, or the literal text "null", is treated
						// as "already the latest version".
						if (responMap.get("returnObject") != null
								&& !TextUtils.isEmpty(responMap
										.get("returnObject"))
								&& !responMap.get("returnObject").equals("null")) {
							version = pJson.getVersion(responMap
									.get("returnObject"));
							// 获取当前版本号
							PackageManager manager = getPackageManager();
							// Stays "" if the package lookup fails, and that value is still passed
							// to checkVersion.
							String appVersion = "";
							try {
								PackageInfo info = manager.getPackageInfo(
										getPackageName(), 0);
								int i = info.versionCode;
								appVersion = info.versionName;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

							// A true result opens the dialog, and the parsed Version's message is
							// passed as the address the confirm button opens.
							boolean bVersion = VersionCheckUtil.checkVersion(
									appVersion, version.getVersion());
							if (bVersion) {
								showDialog(version.getMessage(),
										version.getForceUpgrade());
							} else {
								Toast.makeText(UpdateActivity.this, "当前已经是最新版本",
										YHTApp.TOST_TIME).show();
							}

						} else {
							Toast.makeText(UpdateActivity.this, "当前已经是最新版本",
									YHTApp.TOST_TIME).show();
							return;
						}

					} else {
						// A known response code is shown through HttpStatusEnum.getErrorStr; an
						// unparsable reply gets the generic update error.
						if (responMap != null)
							Toast.makeText(
									UpdateActivity.this,
									HttpStatusEnum.getErrorStr(
											UpdateActivity.this,
											responMap.get("responseCode")), YHTApp.TOST_TIME)
									.show();
						else
							Toast.makeText(
									UpdateActivity.this,
									UpdateActivity.this
											.getString(R.string.setting_update_err),
									YHTApp.TOST_TIME).show();
					}
				}
			} else { // server not reply
				Log.e(TAG, "UpdateVersion server not reply and response code ="
						+ arg0);

				Toast.makeText(UpdateActivity.this,
						UpdateActivity.this
								.getString(R.string.setting_feedback_err), YHTApp.TOST_TIME)
						.show();
				if (arg2 != null) {
					Log.i(TAG, "UpdateVersion request get response = "
							+ new String(arg2));
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			// Network or HTTP failures show the update error and log the status plus any body.
			Toast.makeText(
					UpdateActivity.this,
					UpdateActivity.this.getString(R.string.setting_update_err),
					YHTApp.TOST_TIME).show();
			Log.i(TAG, "UpdateVersion server not reply and response code ="
					+ arg0);
			if (arg2 != null) {
				Log.i(TAG, "UpdateVersion server not reply and response arg2 ="
						+ new String(arg2));
			}
		}

	};

	/** 监听功能键 **/
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && version != null) {
				if (version.getForceUpgrade().equals("1")) {
					return false;
				}
			}
			return true;
		}
	};

	public void onResume() {
		super.onResume();
		// The Umeng analytics resume and pause calls are paired so each visit to this screen is
		// counted as a session.
		MobclickAgent.onResume(this);
	}

	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 退出
	private void exitApp() {
		// Depends on the static MainActivity.mainActivity reference being set, since finish is
		// called on it directly.
		MainActivity.mainActivity.finish();
		finish();
	}

}
