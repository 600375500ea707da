/*
 * Fragment screen that lists share records in a ListView inside a SlideHolder, with a title bar
 * button that toggles the holder and a menu panel that can be swapped for a sub-panel.
 * onCreateView builds sample data, binds it through ShareToAdapter, makes every row open
 * DoctorZoneDetailActivity, and routes lay4 and cancel to onClick. The context field must be set
 * before the adapter and the row-click Intent use it, and onCreateView ensures this by falling
 * back to the host activity. mContent round-trips through the saved-state bundle under
 * KEY_CONTENT.
 */
package com.fenmefen.yhtp.ui.doctorZone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmefen.common.widit.SlideHolder;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.adapter.ShareToAdapter;
import com.fenmefen.yhtp.bean.ShareRecordImageModel;
import com.fenmefen.yhtp.bean.ShareRecordModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 医户圈
 * @ClassName: DoctorZoneFragment
 *
 */
@SuppressLint("NewApi")
public final class DoctorZoneFragment extends Fragment implements View.OnClickListener {

	private static final String KEY_CONTENT = "TestFragment:Content";
	private String mContent = "";
	private Activity context;
	private SlideHolder mSlideHolder;
	
	private ListView listview;
	/**
	 * Backing list handed to the adapter; it is created once per fragment instance and filled by
	 * initListData.
	 */
	private LinkedList<ShareRecordModel> shareList = new LinkedList<ShareRecordModel>();

	public DoctorZoneFragment(){}
	/**
	 * context is used for the adapter and the detail Intent; with the empty constructor it is
	 * taken from the host activity in onCreateView.
	 */
	public DoctorZoneFragment(Activity context) {
		this.context=context;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	private FrameLayout menu;
	private LinearLayout menuSub;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_doctor_zone, container,
				false);
		
		listview = (ListView) layout.findViewById(R.id.listview);
		//初始化数据
		initListData();
		// Covers the no-argument constructor, which the system uses when recreating the fragment;
		// getActivity is available here because onCreateView runs while the fragment is attached.
		if (context == null) {
			context = getActivity();
		}
		ShareToAdapter adapter = new ShareToAdapter(context, shareList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The clicked position is not passed on, so every row opens the same detail screen
			// with an Intent that has no extras.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(context,DoctorZoneDetailActivity.class);
				startActivity(intent);
			}
		});
		
		mSlideHolder = (SlideHolder) layout.findViewById(R.id.slideHolder);
		
		menu = (FrameLayout) layout.findViewById(R.id.menu);
		LinearLayout lay4 = (LinearLayout) menu.findViewById(R.id.lay4);
		lay4.setOnClickListener(this);
		
		menuSub = (LinearLayout) layout.findViewById(R.id.menu_sub);
		TextView cancel = (TextView) layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		initTitleBar(layout);

		return layout;
	}
	
	/**
	 * Appends ten records, each holding four blank image models. Because it appends rather than
	 * resets, a second onCreateView on the same instance leaves 20 records in shareList.
	 */
	private void initListData() {
		for(int i=0;i<10;i++){
			ShareRecordModel mod = new ShareRecordModel();
			
			List<ShareRecordImageModel> list = new ArrayList<ShareRecordImageModel>();
			list.add(new ShareRecordImageModel());
			list.add(new ShareRecordImageModel());
			list.add(new ShareRecordImageModel());
			list.add(new ShareRecordImageModel());
			mod.setImages(list);
			
			shareList.add(mod);
		}
		
	}
	
	private void initTitleBar(View layout) {
		//顶部
		RelativeLayout layout1=(RelativeLayout) layout.findViewById(R.id.title_top);
		ImageView leftButton=(ImageView) layout.findViewById(R.id.left_btn);
		// The left button gets the more-style selector image and toggles mSlideHolder instead of
		// closing the screen.
		leftButton.setImageResource(R.drawable.btn_top_more_selector);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideHolder.toggle();
			}
		});
		TextView title=(TextView) layout.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.doctor_q_title));
		ImageView rightButton=(ImageView) layout.findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay4:
			// GONE removes the hidden panel from the layout, so the visible panel can take its
			// space.
			menu.setVisibility(View.GONE);
			menuSub.setVisibility(View.VISIBLE);
			break;
		case R.id.cancel:
			menu.setVisibility(View.VISIBLE);
			menuSub.setVisibility(View.GONE);
			break;

		}
	}
}
