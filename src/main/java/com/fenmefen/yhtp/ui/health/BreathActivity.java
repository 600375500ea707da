/*
 * Screen with four pages in a ViewPager and a four-button segmented RadioGroup kept in step with
 * them, each page a fragment built with this activity. Checking a button moves the pager, and
 * swiping the pager checks the matching button. Both paths also store the page index in
 * curFragmentId. onActivityResult uses that index to pass results on to one fragment, so both
 * listeners must keep it current.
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

public class BreathActivity extends ABaseActivity implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Its length sets getCount, so it has to match the four cases in getItem; its entries also
	 * supply the page titles.
	 */
	private static final String[] CONTENT = new String[] { "", "", "", "" };
	private GoogleMusicAdapter adapter;
	private RadioGroup segmentText;
	private RadioButton rbtnDay, rbtnWeek, rbtnMonth, rbtnYear;
	private ViewPager pager;
	private int curFragmentId = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hearth_rate);
		//设置头部
		initTitleBar();
		segmentText = (RadioGroup) findViewById(R.id.segment_radio_group);
		rbtnDay = (RadioButton) findViewById(R.id.btn_day);
		rbtnWeek = (RadioButton) findViewById(R.id.btn_week);
		rbtnMonth = (RadioButton) findViewById(R.id.btn_month);
		rbtnYear = (RadioButton) findViewById(R.id.btn_year);
		segmentText.setOnCheckedChangeListener(this);

		adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.viewPaper);
		// A limit of 4 pages on each side is more than the three neighbours any page can have, so
		// all four fragments are created and kept alive.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new XonPageChangeListener());
	}
	/**
	 * 初始化标题头
	 */
	private void initTitleBar() {
		//左键
		ImageView leftButton=(ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.breath_title));
		ImageView rightButton=(ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}
	class GoogleMusicAdapter extends FragmentPagerAdapter {
		FragmentManager fm;
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
			this.fm=fm;
		}

		/**
		 * FragmentPagerAdapter calls this only for a page that has no fragment yet. Positions
		 * outside 0..3 would return null, but getCount keeps requests inside that range.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fg=null;
			switch(position)
			{
			case 0:
				fg=new BreathDayFragment(BreathActivity.this);
				break;
			case 1:
				fg=new BreathWeekFragment(BreathActivity.this);
				break;
			case 2:
				fg=new BreathMonthFragment(BreathActivity.this);
				break;
			case 3:
				fg=new BreathYearFragment(BreathActivity.this);
				break;
			}
			return fg;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the array; for example, position 5 maps to 5 %
			// 4 = 1.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// setCurrentItem fires onPageSelected, which calls setChecked on the button that is
		// already checked. That raises no second check change, so the two listeners do not bounce
		// back and forth.
		if (group == segmentText) {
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
			}
		}
	}
	/**
	 * Both fragment-swap hooks are empty; switching between pages is handled by the pager adapter
	 * instead.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 把结果转交给当前页的fragment
		Fragment f = getSupportFragmentManager().getFragments().get(curFragmentId);
		f.onActivityResult(requestCode, resultCode, data);
	}
	
	private class XonPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) { }

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int position) {
			// Works in reverse to onCheckedChanged: the page swiped to checks its own button and
			// updates curFragmentId.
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
			}
		}
	}
}
