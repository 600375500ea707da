/*
 * Hosts four heart-rate fragments, for day, week, month and year, in a ViewPager and keeps a
 * segmented RadioGroup in step with it. A tap on a radio button moves the pager, and a page swipe
 * checks the matching button. Both paths update curFragmentId, which onActivityResult uses to pass
 * results to the fragment on screen.
 */
package com.fenmefen.yhtp.ui.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.R;

public class HeartRateActivity extends ABaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private FragmentManager mFragManager;

	private GoogleMusicAdapter adapter;
	/**
	 * Four empty strings fix the page count at four and give every page an empty title.
	 */
	private static final String[] CONTENT = new String[] { "", "", "",
			"" };

	private RadioGroup segmentText;
	private RadioButton rbtnDay;
	private RadioButton rbtnWeek;
	private RadioButton rbtnMonth;
	private RadioButton rbtnYear;

	private ViewPager pager;

	private String mPatientId = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_hearth_rate);
		initTitleBar();
		segmentText = (RadioGroup) findViewById(R.id.segment_radio_group);
		rbtnDay = (RadioButton) findViewById(R.id.btn_day);
		rbtnWeek = (RadioButton) findViewById(R.id.btn_week);
		rbtnMonth = (RadioButton) findViewById(R.id.btn_month);
		rbtnYear = (RadioButton) findViewById(R.id.btn_year);
		segmentText.setOnCheckedChangeListener(this);

		mFragManager = getSupportFragmentManager();
		adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.viewPaper);
		// A limit of four keeps all four fragments alive, so their views and loaded data stay in
		// place when the user switches pages.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new XonPageChangeListener());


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
		title.setText(getResources().getString(R.string.heart_title));

		ImageView right = (ImageView) findViewById(R.id.right_btn);
		right.setVisibility(View.INVISIBLE);


	}

	/**
	 * Left empty; pages here are switched by the ViewPager, not by these calls.
	 */
	@Override
	public void replaceContentWith(ABaseFragment paramABaseFragment) {

	}

	@Override
	public void replaceContentWith(int containerViewId, ABaseFragment fragment) {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// When a swipe checks a button, this handler runs again, but the setCurrentItem call then
		// targets the page already shown.
		if(group == segmentText){
			switch (checkedId) {
			case R.id.btn_day:
				curFragmentId = 0;
				pager.setCurrentItem(0);
				break;
			case R.id.btn_week:
				curFragmentId = 1;
				pager.setCurrentItem(1);
				break;
			case R.id.btn_month:
				curFragmentId = 2;
				pager.setCurrentItem(2);
				break;
			case R.id.btn_year:
				curFragmentId = 3;
				pager.setCurrentItem(3);
				break;
			default:
				break;
			}
		}

	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		FragmentManager fm;

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fg = null;

			switch (position) {
			case 0:
				fg = new HeartDayFragment(HeartRateActivity.this);
				break;
			case 1:
				fg = new HeartWeekFragment(HeartRateActivity.this);
				break;
			case 2:
				fg = new HeartMonthFragment(HeartRateActivity.this);
				break;
			case 3:
				fg = new HeartYearFragment(HeartRateActivity.this);
				break;
			default:
				break;
			}

			return fg;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	private class XonPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				curFragmentId = 0;
				rbtnDay.setChecked(true);
				break;
			case 1:
				curFragmentId = 1;
				rbtnWeek.setChecked(true);
				break;
			case 2:
				curFragmentId = 2;
				rbtnMonth.setChecked(true);
				break;
			case 3:
				curFragmentId = 3;
				rbtnYear.setChecked(true);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Index of the page on screen, written by both listeners and read in onActivityResult.
	 */
	private int curFragmentId = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// forward the result to the fragment of the current page
		Fragment f = getSupportFragmentManager().getFragments()
				.get(curFragmentId);
		f.onActivityResult(requestCode, resultCode, data);
	}

}
