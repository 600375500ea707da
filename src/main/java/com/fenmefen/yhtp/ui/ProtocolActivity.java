/*
 * Shows the user agreement from a bundled HTML page and, depending on the integer status passed in
 * the "protocalstatus" extra, routes agree, disagree or back. Status 1003 (the default) shows the
 * page read-only and back simply closes it. Other statuses show the agree and disagree buttons.
 * Agreeing either starts phone registration for a result or opens RegisterMoreInfoActivity.
 * Disagreeing either finishes the screen or clears stored login data and returns to LoginActivity.
 * Back and the title bar's left button first step back through WebView history before falling
 * through to disAgreeOrBack.
 */
package com.fenmefen.yhtp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.widit.CustomWebView;
import com.fenmefen.yhtp.R;

public class ProtocolActivity extends ABaseActivity implements View.OnClickListener {

	private CustomWebView protocalWebView;

	/**
	 * Chosen by the caller's extra; only 1000, 1001, 1002, 1003, 1005 and 2004 trigger any action
	 * in disAgreeOrBack or onClick.
	 */
	private int mProtocalStatus = 1003;

	// 从注册页面返回回来
	private static final int REGISTCODE = 1100;
	TextView mDisagreeBtn = null;
	TextView mAgreeBtn = null;
	LinearLayout btnLay = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocal);
		if (getIntent() != null) {
			mProtocalStatus = getIntent().getIntExtra("protocalstatus", 1003);
		}

		initTitleBar();

		btnLay = (LinearLayout) findViewById(R.id.btn_lay);
		// Under status 1003 the agree and disagree buttons are hidden, so only back and the left
		// button can leave the page.
		if (mProtocalStatus != 1003) {
			btnLay.setVisibility(View.VISIBLE);
		} else {
			btnLay.setVisibility(View.GONE);
		}

		mDisagreeBtn = (TextView) findViewById(R.id.disagree);
		mAgreeBtn = (TextView) findViewById(R.id.agree);
		mAgreeBtn.setOnClickListener(this);
		mAgreeBtn.setEnabled(true);
		mAgreeBtn.setClickable(true);
		mAgreeBtn.setTextColor(getResources().getColor(R.color.green_text));
		mDisagreeBtn.setOnClickListener(this);

		protocalWebView = (CustomWebView) findViewById(R.id.wv_protocal);
		protocalWebView.setClickable(true);
		protocalWebView.getSettings().setLoadWithOverviewMode(true);
		protocalWebView.getSettings().setUseWideViewPort(true);
		protocalWebView.getSettings().setSupportZoom(false);
		protocalWebView.getSettings().setBuiltInZoomControls(false);
		protocalWebView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes the page read from the source on each load rather than from the
		// WebView cache.
		protocalWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		protocalWebView.getSettings().setDomStorageEnabled(true);
		protocalWebView.getSettings().setDatabaseEnabled(true);

		// Returning true after loading the URL in the same view keeps links inside this WebView
		// and builds the history that back and the left button walk.
		protocalWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		protocalWebView.loadUrl("file:///android_asset/protocal.html");

		// 关闭WebView中长按事件 ，屏蔽网页链接文字选取功能
		protocalWebView.setFocusable(true);
		protocalWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		protocalWebView
				.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {
					public void onSChanged(int l, int t, int oldl, int oldt) {}
				});

	}

	/**
	 * Back goes one page back in the WebView while it has history. Otherwise disAgreeOrBack runs,
	 * and the key still passes to super.onKeyDown afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& protocalWebView.canGoBack()) {
			protocalWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			disAgreeOrBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initTitleBar() {

		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ProtocolActivity.this.protocalWebView.canGoBack()) {
					ProtocolActivity.this.protocalWebView.goBack();
				} else {
					disAgreeOrBack();
				}
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.user_protacal));

		TextView rightButton = (TextView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);

	}

	/**
	 * Values not listed here, such as an unknown status, do nothing, so the screen stays open.
	 */
	private void disAgreeOrBack() {
		switch (mProtocalStatus) {
		case 1000:// 手机注册回来
			finish();
			break;
		case 1001:
		case 1005:
			// Clears the stored WeChat open id and refresh token before returning to login.
			MyPreference.getInstance(ProtocolActivity.this).removeWXOpenId();
			MyPreference.getInstance(ProtocolActivity.this).setWxRefreshToken(
					"");
			Intent intent = new Intent();
			intent.setClass(ProtocolActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case 1002:
			// Clears only the stored QQ open id before returning to login.
			MyPreference.getInstance(ProtocolActivity.this).removeQQOpenId();
			Intent mintent = new Intent();
			mintent.setClass(ProtocolActivity.this, LoginActivity.class);
			startActivity(mintent);
			finish();
			break;
		case 1003:
			finish();
			break;
		case 2004:
			Intent intent1 = new Intent();
			intent1.setClass(ProtocolActivity.this, LoginActivity.class);
			startActivity(intent1);
			finish();
			break;
		}
	}

	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.disagree:
			disAgreeOrBack();
			break;
		case R.id.agree:
			// Under 1003, or an unlisted status, agree does nothing; under 1000 the screen stays
			// open until the registration result arrives in onActivityResult.
			if (mProtocalStatus == 1000) {
				gotoPhoneRegister();
			} else if (mProtocalStatus == 1001) {
				gotoSelfActivity();
				finish();
			} else if (mProtocalStatus == 1002) {
				gotoSelfActivity();
				finish();
			} else if (mProtocalStatus == 2004) {
				gotoSelfActivity();
				finish();
			} else if (mProtocalStatus == 1005) {
				gotoSelfActivity();
				finish();
			}
			break;
		}
	}

	private void gotoPhoneRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		// Request code 1100 lets onActivityResult recognise the return from registration.
		startActivityForResult(intent, REGISTCODE);
	}

	private void gotoSelfActivity() {
		Intent intent = new Intent();
		intent.setClass(ProtocolActivity.this, RegisterMoreInfoActivity.class);
		// RegisterMoreInfoActivity receives the isNew flag set to true.
		intent.putExtra("isNew", true);
		startActivity(intent);
	}

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration's phone and pwd are copied onto this screen's own intent and returned to
		// the caller with result code 1100. A null data intent leaves the agreement page open.
		switch (requestCode) {
		case REGISTCODE:
			if (data != null) {
				String phone = data.getStringExtra("phone");
				String pwd = data.getStringExtra("pwd");

				Intent intent = getIntent();
				intent.putExtra("phone", phone);
				intent.putExtra("pwd", pwd);
				setResult(REGISTCODE, intent);
				// 手机注册回来 然后关闭协议页
				finish();
			}
			break;

		default:
			break;

		}

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

}
