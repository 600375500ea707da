/*
 * Lets the user pick a day no later than today and returns it to the caller as a yyyy-MM-dd
 * string. onCreate sets the picker to today and wires the buttons. onClick then either checks the
 * date and returns it with RESULT_OK, or just finishes, so the caller gets the default
 * RESULT_CANCELED with no data.
 */
package com.fenmefen.yhtp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * 选择日期，确定后以 dateStr(yyyy-MM-dd) 返回；取消或返回时不带数据
 */
public class SelectDateActivity extends ABaseActivity implements View.OnClickListener {

	/**
	 * Read only when the done button is pressed; its year, month and day make up the whole result.
	 */
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_date);
		datePicker = (DatePicker) findViewById(R.id.calendar);
		Calendar c = Calendar.getInstance();
		// Starts on the current day. No change listener is passed, since the value is read only on
		// confirm.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);

		Button btnDone = (Button) findViewById(R.id.done_btn);
		Button btnCancel = (Button) findViewById(R.id.cancel_btn);
		btnDone.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		initTitleBar();
	}

	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.select_date_hint));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done_btn:
			Calendar selected = Calendar.getInstance();
			// Midnight of the picked day. Today becomes 00:00:00 today, which is before now and
			// passes; tomorrow's midnight is after now and is rejected.
			selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
			// 不能选今天以后的日期
			if (selected.after(Calendar.getInstance())) {
				Toast.makeText(this, getString(R.string.select_right_date), YHTApp.TOST_TIME).show();
				return;
			}
			// DatePicker months count from 0, hence the + 1: month index 2 and day 5 give "-03-05"
			// with zero padding.
			String dateStr = String.format("%04d-%02d-%02d", datePicker.getYear(),
					datePicker.getMonth() + 1, datePicker.getDayOfMonth());
			Intent intent = new Intent();
			intent.putExtra("dateStr", dateStr);
			setResult(RESULT_OK, intent);
			finish();
			break;
		// Both close without a result, so the back arrow in the title bar acts as cancel.
		case R.id.cancel_btn:
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	/**
	 * Paired with onPause so the analytics library can time each visit to this page.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
