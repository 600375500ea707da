/*
 * Shows a swipeable full-screen gallery. The launching intent supplies image URLs, optional ids
 * and a start index. An adapter turns each position into an ImageDetailFragment in browse mode,
 * and a text indicator shows the current page against the total. The page listener refreshes the
 * indicator on every selection. onSaveInstanceState stores the current page, so a recreated
 * activity reopens on that page instead of the intent's index.
 */
package com.fenmefen.yhtp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.R;

/**
 * 图片浏览：image_urls 图片地址，image_index 先显示的位置，image_ids 各图编号
 */
public class ImagePagerActivity extends ABaseActivity {
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_IDS = "image_ids";
	private static final String STATE_POSITION = "STATE_POSITION";

	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Defaults to page 0 when the extra is absent; a saved position read further down takes
		// precedence.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		String[] ids = getIntent().getStringArrayExtra(EXTRA_IMAGE_IDS);
		// A missing URL array becomes an empty one, so the adapter reports zero pages instead of
		// failing.
		if (urls == null) {
			urls = new String[0];
		}

		mPager = (HackyViewPager) findViewById(R.id.pager);
		final ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls, ids);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				showIndicator(arg0, mAdapter.getCount());
			}

		});
		// Runs after the intent is read, so after recreation the saved page overrides the intent's
		// start index.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(pagerPosition);
		// Reads getCurrentItem rather than pagerPosition because the pager clamps an out-of-range
		// index. For example, index 9 with 3 URLs lands on page 2 and shows 3 of 3.
		showIndicator(mPager.getCurrentItem(), mAdapter.getCount());
	}

	private void showIndicator(int position, int count) {
		// position is zero-based, so the first of 5 pages is formatted with the arguments 1 and 5.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, count));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;
		public String[] ids;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList, String[] ids) {
			super(fm);
			this.fileList = fileList;
			this.ids = ids;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList[position];
			// Ids may be missing or shorter than the URL list; past their end the position itself
			// becomes the id, e.g. position 3 gives "3".
			String id = (ids != null && position < ids.length) ? ids[position] : position + "";
			return ImageDetailFragment.newInstance(url, id, ImageDetailFragment.TYPE_BROWSE);
		}
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}
}
