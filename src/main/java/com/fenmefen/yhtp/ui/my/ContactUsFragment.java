/*
 * Shows the fixed contact page inflated from its layout. The fragment holds no state and binds no
 * listeners, so all content and link behaviour come from the layout.
 */
package com.fenmefen.yhtp.ui.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmefen.yhtp.R;

/**
 * 使用帮助第三页：联系我们。公司名称与网址都写在布局里，网址可点击打开。
 *
 */
public class ContactUsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false since the pager adds the returned view itself.
		return inflater.inflate(R.layout.fragment_contact_us, container, false);
	}
}
