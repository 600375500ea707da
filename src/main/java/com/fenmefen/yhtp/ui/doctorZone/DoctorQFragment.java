/*
 * Fragment screen with a title bar whose left button opens or closes a SlideMenu, and a menu panel
 * that can be swapped for a sub-panel. onCreateView inflates the layout and keeps the slide menu
 * and both panels in fields. It routes the lay4 row and the cancel label to the fragment's own
 * onClick, while the title bar's left button goes through switchSlideMenu. mContent is written to
 * the saved-state bundle under KEY_CONTENT and read back when the fragment is recreated.
 */
package com.fenmefen.yhtp.ui.doctorZone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmefen.common.widit.SlideMenu;
import com.fenmefen.yhtp.R;

/**
 * 医pei问
* @ClassName: DoctorQFragment
*
 */
@SuppressLint("NewApi")
public final class DoctorQFragment extends Fragment implements View.OnClickListener {

	private static final String KEY_CONTENT = "TestFragment:Content";
	private String mContent = "";
	private Context context;
	private SlideMenu slideMenu;

	/**
	 * The no-argument constructor leaves context null; the system needs this public form when it
	 * recreates the fragment.
	 */
	public DoctorQFragment(){}
	public DoctorQFragment(Context context) {
		this.context=context;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when a bundle is present and holds the key, so a fresh start keeps the
		// field's initial value.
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
		View layout = inflater.inflate(R.layout.fragment_doctor_q, container,
				false);
		// The slide menu and both panels are kept in fields because onClick and switchSlideMenu
		// act on them after this method returns.
		slideMenu = (SlideMenu) layout.findViewById(R.id.slide_menu);
		
		menu = (FrameLayout) layout.findViewById(R.id.menu);
		LinearLayout lay4 = (LinearLayout) menu.findViewById(R.id.lay4);
		lay4.setOnClickListener(this);
		
		menuSub = (LinearLayout) layout.findViewById(R.id.menu_sub);
		TextView cancel = (TextView) layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		initTitleBar(layout);

		return layout;
	}

	private void initTitleBar(View layout) {
		//顶部
		RelativeLayout layout1=(RelativeLayout) layout.findViewById(R.id.title_top);
		ImageView leftButton=(ImageView) layout.findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchSlideMenu();
				
			}
		});
		TextView title=(TextView) layout.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.doctor_q_title));
		ImageView rightButton=(ImageView) layout.findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}
	/**
	 * 打开或者关闭侧滑菜单
	 */
	private void switchSlideMenu() {
		
		// 手势侧滑效果
		if (slideMenu.isMainScreenShowing()) {
			slideMenu.openMenu();
		} else {
			slideMenu.closeMenu();
		}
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
			// INVISIBLE keeps each panel's space in the layout while changing which one is shown,
			// and invaliate is called on slideMenu after each swap in both cases.
			menu.setVisibility(View.INVISIBLE);
			menuSub.setVisibility(View.VISIBLE);
			slideMenu.invaliate();
			break;
		case R.id.cancel:
			menu.setVisibility(View.VISIBLE);
			menuSub.setVisibility(View.INVISIBLE);
			slideMenu.invaliate();
			break;

		}
	}
}
