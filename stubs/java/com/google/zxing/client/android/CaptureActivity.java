/*
 * Stand-in for the barcode scanner screen com.google.zxing.client.android.CaptureActivity, which
 * cannot be had (and the scanner is a camera device). Instead of decoding a camera picture, the
 * person types the code into a text field and confirms it with the "确定" button: the activity then
 * finishes with RESULT_OK and the text in the extras "result" and "barcode" (the names the app
 * reads scan results under). Back finishes with RESULT_CANCELED. Its views are built in code, so
 * it needs no resources.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	/**
	 * The ZXing scanner returns its text under the SCAN_RESULT extra. This stub writes only these
	 * two keys.
	 */
	private static final String EXTRA_RESULT = "result";
	private static final String EXTRA_BARCODE = "barcode";

	private EditText mCodeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(this);
		title.setText("扫一扫：请输入二维码内容");
		layout.addView(title);

		mCodeEdit = new EditText(this);
		mCodeEdit.setSingleLine(true);
		mCodeEdit.setHint("二维码内容");
		layout.addView(mCodeEdit, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button confirm = new Button(this);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = mCodeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					mCodeEdit.setError("请输入二维码内容");
					return;
				}
				Intent data = new Intent();
				data.putExtra(EXTRA_RESULT, code);
				data.putExtra(EXTRA_BARCODE, code);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(confirm, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
	}
}
