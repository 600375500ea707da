/*
 * Shows a help screen with three pages in a NoScrollViewPager that can be changed only through a
 * segmented RadioGroup. onCreate links the radio group to onCheckedChanged, which moves the pager
 * to page 0, 1 or 2. GoogleMusicAdapter creates the pages: an image pager over imgIds, an FAQ
 * fragment and a contact fragment. The contact fragment is also kept in the static bf3 field.
 */
package com.fenmefen.yhtp.ui.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.widit.NoScrollViewPager;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.ImagePagerFragment;

public class UsageActivity extends ABaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private NoScrollViewPager pager;
	private GoogleMusicAdapter adapter;
	private RadioGroup segmentText;
	private RadioButton rbtn1;
	private RadioButton rbtn2;
	private RadioButton rbtn3;
	/**
	 * Its length of three sets the page count, and its empty strings make every page title empty.
	 */
	private static final String[] CONTENT = new String[] { "", "", "" };
	/**
	 * Eleven image file names are shown on the first page in this order.
	 */
	private String[] imgIds = new String[] { "opt_img_1.png",
			"opt_img_2.png", "opt_img_3.png", "opt_img_4.png",
			"opt_img_5.png", "opt_img_6.png",
			"opt_img_7.png", "opt_img_8.png", "opt_img_9.png", "opt_img_10.png", "opt_img_11.png" };
	/**
	 * Set to the ContactUsFragment when the adapter builds page 2, and null before that.
	 */
	public static Fragment	bf3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usage);
		initTitleBar();
		segmentText = (RadioGroup) findViewById(R.id.segment_radio_group);
		rbtn1 = (RadioButton) findViewById(R.id.button1);

		rbtn2 = (RadioButton) findViewById(R.id.button2);

		rbtn3 = (RadioButton) findViewById(R.id.button3);

		segmentText.setOnCheckedChangeListener(this);
		adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		pager = (NoScrollViewPager) findViewById(R.id.viewPaper);
		// With swiping turned off, the radio buttons are the only way to change pages.
		pager.setNoScroll(true);
		// Because there are three pages, a limit of 3 keeps every page alive once it is built, so
		// switching tabs does not rebuild them.
		pager.setOffscreenPageLimit(3); // 设置viewpager要保存的数量
		pager.setAdapter(adapter);
		fiterLay = (LinearLayout) findViewById(R.id.fiter_lay);
	}

	private LinearLayout fiterLay;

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
		title.setText("使用帮助");

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// button1 to button3 map to pages 0 to 2; any other id leaves the pager where it is.
		if (group == segmentText) {
			if (checkedId == R.id.button1) {
				pager.setCurrentItem(0);
			} else if (checkedId == R.id.button2) {
				pager.setCurrentItem(1);
			} else if (checkedId == R.id.button3) {
				pager.setCurrentItem(2);
			}
		}
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment f) {

	}

	@Override
	public void replaceContentWith(ABaseFragment f) {

	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {

		FragmentManager fm;

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 2 return null, but getCount keeps the pager within that
			// range.
			Fragment fg = null;
			switch (position) {
			case 0:
				// Builds the index strings "0" to "10", one for each entry in imgIds, to pass with
				// the file names.
				String[] ids = new String[imgIds.length];
				for (int i = 0; i < imgIds.length; i++) {
					ids[i] = i + "";
				}
				
				fg = new ImagePagerFragment(0,imgIds,ids,false);
				break;
			case 1:
				fg = new FAQFragment();
				break;
			case 2:
				fg = new ContactUsFragment();
				bf3 = fg;
				break;
			default:
				break;
			}
			return fg;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside CONTENT; for example, position 4 maps to index
			// 1.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	private class XonPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Maps a selected page back to its radio button, the reverse of onCheckedChanged.
			switch (arg0) {
			case 0:
				rbtn1.setChecked(true);
				break;
			case 1:
				rbtn2.setChecked(true);
				break;
			case 2:
				rbtn3.setChecked(true);
				break;
			default:
				break;
			}

		}

	}

}
