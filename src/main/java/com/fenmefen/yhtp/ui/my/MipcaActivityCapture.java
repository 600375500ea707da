/*
 * Acts as an invisible relay with no content view of its own. On first creation it starts the
 * scanner for a result. When the scanner answers, it copies the text into its own result and
 * finishes.
 */
package com.fenmefen.yhtp.ui.my;

import android.content.Intent;
import android.os.Bundle;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.google.zxing.client.android.CaptureActivity;

/**
 * 扫一扫：交给扫描界面识别二维码，再把扫描结果交回调用方。
 * The scanned text goes back with RESULT_OK under the extra "result" (AddFriendActivity reads it
 * as a URI carrying "doctor.doctorId"); a cancelled scan goes back as RESULT_CANCELED.
 */
public class MipcaActivityCapture extends ABaseActivity {

	/**
	 * Used only to match the scanner's reply in onActivityResult.
	 */
	private static final int SCAN_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated screen is already waiting for the scanner it started.
		if (savedInstanceState == null) {
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, SCAN_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCAN_REQUEST_CODE) {
			// An OK reply that carries no intent is passed on as a cancel.
			if (resultCode == RESULT_OK && data != null) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", data.getStringExtra("result"));
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
			} else {
				setResult(RESULT_CANCELED);
			}
			// Finishing on every scanner reply returns the caller straight to its own screen.
			finish();
		}
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}
}
