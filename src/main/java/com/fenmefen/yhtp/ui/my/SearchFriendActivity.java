/*
 * Shows the friend search layout; the cancel text in its title bar just closes the screen.
 */
package com.fenmefen.yhtp.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.R;

public class SearchFriendActivity extends ABaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		initTitleBar();
	}

	private void initTitleBar()
	{
		TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Both fragment overrides are empty; this screen swaps no fragments.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment)
	{
		
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment)
	{
		
	}
	
}
