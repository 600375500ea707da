/*
 * Lists the fixed public account names in a plain ListView below a title bar whose back arrow
 * finishes the screen. Rows have no click listener, so the list is read-only.
 */
package com.fenmefen.yhtp.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 公众号列表：添加好友页的公众号入口，列出与通讯录头部相同的公众号
 *
 */
public class PublicAccountActivity extends ABaseActivity {

	/**
	 * The same public accounts that the contacts screen shows in its header.
	 */
	private static final String[] ACCOUNTS = new String[] { "示例机构甲公众号", "示例机构乙公众号" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_account);
		initTitleBar();

		ListView listView = (ListView) findViewById(R.id.listview);
		// ArrayAdapter inflates listitem_public_acount for each row and writes each array string
		// into its R.id.name TextView, in array order.
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem_public_acount,
				R.id.name, ACCOUNTS));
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
		title.setText(getResources().getString(R.string.contacts_gzh));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		// Hidden but still taking up space, so the title keeps its place.
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	/**
	 * Paired with onPause so the analytics library records visits to this page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
