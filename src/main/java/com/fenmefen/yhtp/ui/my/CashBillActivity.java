/*
 * Shows three tabs of bill lists in a ViewPager, each a BillListFragment with position 0, 1 or 2,
 * kept in step with a three-button RadioGroup. Swiping checks the matching button, and checking a
 * button moves the pager. The third button toggles a filter panel. Its pay and push buttons call
 * refesh with type 0 or 3 on the third fragment held in the static bf3, then hide the panel and
 * relabel the button. Resume and pause are also reported to the analytics library.
 */
package com.fenmefen.yhtp.ui.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.R;
import com.umeng.analytics.MobclickAgent;

public class CashBillActivity extends ABaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Only its length is used for counting: getCount returns it, so there are three pages.
	 */
	private static final String[] CONTENT = new String[] { "", "", "" };

	private ViewPager pager;
	private GoogleMusicAdapter adapter;
	/**
	 * The third tab's fragment, captured when the pager creates it, so the pay and push buttons
	 * can call refesh on it. It stays null until the pager has created or restored page 2.
	 */
	public static Fragment bf3;

	private RadioGroup segmentText;
	private RadioButton rbtn1, rbtn2, rbtn3;
	private LinearLayout fiterLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bill);
		initTitleBar();

		segmentText = (RadioGroup) findViewById(R.id.segment_radio_group);
		rbtn1 = (RadioButton) findViewById(R.id.button1);
		rbtn2 = (RadioButton) findViewById(R.id.button2);
		rbtn3 = (RadioButton) findViewById(R.id.button3);
		segmentText.setOnCheckedChangeListener(this);

		adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.viewPaper);
		// With three pages, a limit of 3 keeps every page's fragment alive. Each keeps its loaded
		// list, and bf3 keeps pointing at a live fragment.
		pager.setOffscreenPageLimit(3);

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new XonPageChangeListener());
		fiterLay = (LinearLayout) findViewById(R.id.fiter_lay);
		// This fires on every tap, even when the button is already checked, so tapping the third
		// tab repeatedly shows and hides the filter panel.
		rbtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fiterLay.getVisibility() == View.GONE)
					fiterLay.setVisibility(View.VISIBLE);
				else
					fiterLay.setVisibility(View.GONE);
			}
		});
		Button buttonPay = (Button) findViewById(R.id.button_pay);
		Button buttonPush = (Button) findViewById(R.id.button_push);
		buttonPay.setOnClickListener(this);
		buttonPush.setOnClickListener(this);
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
		title.setText(getResources().getString(R.string.cash_bill));
		ImageView rightBtn = (ImageView) findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Creates each page's fragment the first time the pager needs it.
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
				fragment = new BillListFragment(0);
				break;
			case 1:
				fragment = new BillListFragment(1);
				break;
			case 2:
				fragment = new BillListFragment(2);
				// getItem runs only when the pager first creates this page; instantiateItem also
				// takes the page when the pager restores it.
				bf3 = fragment;
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// On a restore the superclass returns the fragment the manager already holds, without
			// calling getItem. Capturing it here keeps bf3 current.
			Object item = super.instantiateItem(container, position);
			if (position == 2) {
				bf3 = (Fragment) item;
			}
			return item;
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
			// Checking a button fires onCheckedChanged, which calls setCurrentItem with the page
			// already shown.
			switch (position) {
			case 0:
				rbtn1.setChecked(true);
				break;
			case 1:
				rbtn2.setChecked(true);
				break;
			case 2:
				rbtn3.setChecked(true);
				break;
			}
		}
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The first two tabs hide the filter panel. The third leaves it as the third button's
		// click listener set it.
		if (group == segmentText) {
			if (checkedId == R.id.button1) {
				pager.setCurrentItem(0);
				fiterLay.setVisibility(View.GONE);
			} else if (checkedId == R.id.button2) {
				pager.setCurrentItem(1);
				fiterLay.setVisibility(View.GONE);
			} else if (checkedId == R.id.button3) {
				pager.setCurrentItem(2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_pay:
			// Type 0 makes the third fragment reload with patientFlowType "0", and the tab label
			// is changed to name that filter.
			if (bf3 != null) {
				((BillListFragment) bf3).refesh(0);
				fiterLay.setVisibility(View.GONE);
				rbtn3.setText("付费");
			}
			break;
		case R.id.button_push:
			((BillListFragment) bf3).refesh(3);
			fiterLay.setVisibility(View.GONE);
			rbtn3.setText("充值");
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onResume is paired with the onPause below so the analytics library can time the
		// visit.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
