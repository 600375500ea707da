package com.fenmefen.yhtp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.R;

@SuppressLint("ValidFragment")
public class ImagePagerFragment extends Fragment{
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IS_SHOW_STARTBTN = "isShowStartBtn";
	public static final String EXTRA_IMAGE_IDS = "image_ids";
	private static final String STATE_POSITION = "state_position";

	/**
	 * Page selected once the view is built; replaced by the saved value when the fragment is
	 * restored.
	 */
	private int pagerPosition;
	private HackyViewPager mPager;
	private TextView indicator;
	String[] urls;
	String[] ids;
	private TextView start;
	private boolean isShowStartBtn = false;
	/**
	 * Pixel distance between neighbouring dots: the marker width plus the 20 px right margin that
	 * initDot gives each dot. It stays 0 until the first pre-draw pass.
	 */
	private int offset;
	/**
	 * Index of the previously shown page; moveCursorTo and the leave-the-end check both read it
	 * before onPageSelected overwrites it.
	 */
	private int curPos = 0;
	private ImageView curDot;
	private LinearLayout dotContain;
	private static final int TO_THE_END = 0;
	private static final int LEAVE_FROM_END = 1;
	
	/**
	 * Button visibility changes arrive here after a delay: 500 ms to show on reaching the end, 100
	 * ms to hide on leaving it.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == TO_THE_END)
				start.setVisibility(View.VISIBLE);
			else if(msg.what == LEAVE_FROM_END)
				start.setVisibility(View.GONE);
			
		}
		
	};
	
	public ImagePagerFragment() {
	}

	/**
	 * Only this constructor receives data; when the framework recreates the fragment through the
	 * no-arg constructor, the fields come back from the Bundle written in onSaveInstanceState.
	 */
	public ImagePagerFragment(int pagerPosition,String[] urls,String[] ids,boolean isShowStartBtn) {
		this.pagerPosition = pagerPosition;
		this.isShowStartBtn = isShowStartBtn;
		this.urls = urls;
		this.ids = ids;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the item currently in view rather than pagerPosition, so a restore reopens the
		// page the user was on.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
		outState.putBoolean(EXTRA_IS_SHOW_STARTBTN, isShowStartBtn);
		outState.putStringArray(EXTRA_IMAGE_URLS, urls);
		outState.putStringArray(EXTRA_IMAGE_IDS, ids);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Saved values take precedence over whatever the constructor set.
		if(savedInstanceState != null){
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            isShowStartBtn = savedInstanceState.getBoolean(EXTRA_IS_SHOW_STARTBTN);
            urls = savedInstanceState.getStringArray(EXTRA_IMAGE_URLS);
            ids = savedInstanceState.getStringArray(EXTRA_IMAGE_IDS);
		}
		
		FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.fragment_image_detail_pager, container, false);
		
		mPager = (HackyViewPager) layout.findViewById(R.id.pager);
		
		
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getFragmentManager(), urls,ids);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
		
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
		
			@Override
			public void onPageSelected(int pos) {
				
				
				moveCursorTo(pos);
				if(isShowStartBtn){
				// Example with three urls: selecting index 2 posts TO_THE_END; going from 2 back
				// to 1 finds curPos 2 and posts LEAVE_FROM_END; going from 0 to 1 posts nothing.
				if(pos == urls.length - 1)
			
					handler.sendEmptyMessageDelayed(TO_THE_END, 500);
				
				else if(curPos == urls.length - 1)
					
					handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
				}
				curPos = pos;
			}});
		
		dotContain = (LinearLayout) layout.findViewById(R.id.dot_contain);
		curDot = (ImageView) layout.findViewById(R.id.cur_dot);
		curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

			@Override
			public boolean onPreDraw() {
				// Recomputed on every pre-draw; a 30 px wide marker gives an offset of 50.
				offset = curDot.getWidth() + 20;
				
				return true;
			}});
		
		start = (TextView) layout.findViewById(R.id.open);
		start.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Both preferences are written before leaving, so the next start of
				// LoadingActivity sees a non-first run with a matching version and skips this
				// guide.
				MyPreference.getInstance(getActivity()).setIsFirst(false);
				MyPreference.getInstance(getActivity()).setVersion(getCurVersion());
				toLogin();
				
			}});
		
		initDot();
		mPager.setCurrentItem(pagerPosition);
		
		return layout;
	}


	private void toLogin(){
		Intent intent = new Intent().setClass(getActivity(), LoginActivity.class);
		
		startActivity(intent);
		getActivity().finish();
		
	}
	
	

	/**
	 * Returns an empty string when the package lookup fails; the result is stored as the version
	 * to compare against on the next start.
	 */
	private String getCurVersion(){
		String curVersion = "";
		 try {
	            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
	            curVersion = pInfo.versionName;
	        } catch (PackageManager.NameNotFoundException e) {
	            Log.e("update", e.getMessage());
	        }
		return curVersion;
	}	
	
	/**
	 * Adds one inactive dot per url to dotContain; with an empty array it adds none and returns
	 * false.
	 */
	private boolean initDot(){
		boolean success = false;
		
		if(urls.length > 0){
			for(int i = 0 ; i < urls.length; i++){
				ImageView dotView = new ImageView(getActivity());
				dotView.setImageResource(R.drawable.dot1_w);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
				        (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.00f);
				// This 20 px margin is the same 20 that the pre-draw listener adds to the dot
				// width to get offset.
				lp.setMargins(0, 0, 20, 0);
				dotView.setLayoutParams(lp);
				dotContain.addView(dotView);
			}
			success = true;
		}
		
		
		return success;
	}
	
	/**
	 * Slides the marker from curPos * offset to position * offset over 300 ms; with offset 50,
	 * moving from page 1 to page 2 runs from 50 px to 100 px. fillAfter keeps the marker at its
	 * end point, because the animation does not move the view itself.
	 */
	private void moveCursorTo(int position){

		AnimationSet animationSet = new AnimationSet(true);	
		//movement.
		TranslateAnimation tAnim = new TranslateAnimation
		        (offset * curPos, offset * position, 0, 0);
		
		animationSet.addAnimation(tAnim);

		animationSet.setDuration(300);
		animationSet.setFillAfter(true);
		curDot.startAnimation(animationSet);
		
		
	}
	
	/**
	 * Creates one ImageDetailFragment per file name and lets the state adapter drop and rebuild
	 * off-screen pages.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;
		
		public String[] ids;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList,String[] ids) {
			super(fm);
			this.fileList = fileList;
			this.ids = ids;
		}

		@Override
		public int getCount() {
			// A null file list counts as zero pages, not an error.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			
			// ids is indexed in step with fileList, so it must be at least as long.
			String url = "assets://" + fileList[position];
			String id = ids[position];
			return ImageDetailFragment.newInstance(url,id,0);
		}

	}





}
