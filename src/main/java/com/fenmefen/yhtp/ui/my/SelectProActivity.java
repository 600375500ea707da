/*
 * Lists provinces from the local database, sorted by the CharacterParser form of each name's first
 * character, and opens SelectCityActivity for the tapped province. The "data" extra picks the
 * flow. "city" uses request code 22 and expects the chosen province and city back; anything else
 * uses code 2 and expects a hospital back. Either reply is re-wrapped, returned with result code
 * 200, and this screen then closes.
 */
package com.fenmefen.yhtp.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.CharacterParser;
import com.fenmefen.yhtp.City;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.adapter.CityAdapter;
import com.fenmefen.yhtp.bean.Hospital;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 省份
 * 
 */
public class SelectProActivity extends ABaseActivity {

	CityAdapter adapter;
	List<City> citys = new ArrayList<City>();
	List<City> list = new ArrayList<City>();
	/**
	 * The flow selector from the launching intent, forwarded unchanged to SelectCityActivity. It
	 * may be null, which selects the hospital flow.
	 */
	private String getData = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pro);

		getData = getIntent().getStringExtra("data");

		initTitleBar();

		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new CityAdapter(this, list, false);
		listView.setAdapter(adapter);

		// load the provinces, sorted by the first letter of their names
		DataBaseManager dbm = DataBaseManager.getInstance(this);

		List<City> pros = dbm.getPro();

		// Sorting happens before the items reach the adapter's list, so the first
		// notifyDataSetChanged already shows them in order.
		Collections.sort(pros, new CityComparator());
		list.addAll(pros);

		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Item positions run one ahead of the list index, hence pos - 1.
				City city = list.get(pos - 1);

				Intent intent = new Intent().setClass(SelectProActivity.this,
						SelectCityActivity.class);
				intent.putExtra("pro", city);
				intent.putExtra("data", getData);
				if (getData != null && getData.equals("city")) {
					startActivityForResult(intent, 22);
				} else {
					startActivityForResult(intent, 2);
				}

			}

		});

		// Pulling is disabled, so the widget serves only as a plain list.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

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
		title.setText(getResources().getString(R.string.setting_pro_title));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);

	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null data intent are checked, not the child's result
		// code. Any reply that carries data is forwarded, with the same extras, under result code
		// 200.
		if (requestCode == 2 && data != null) {

			Hospital hosp = (Hospital) data.getSerializableExtra("hosp");

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("hosp", hosp);
			intent.putExtras(bundle);

			setResult(200, intent);
			finish();
		}
		if (requestCode == 22 && data != null) {

			City pro = (City) data.getSerializableExtra("pro");
			City city = (City) data.getSerializableExtra("city");

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("pro", pro);
			bundle.putSerializable("city", city);

			intent.putExtras(bundle);

			setResult(200, intent);
			finish();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are both reported to the analytics agent so that each visit to this
		// screen is paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private CharacterParser characterParser = new CharacterParser();

	/**
	 * Orders cities only by the converted first character of their names, and a null city ties
	 * with everything. Collections.sort is stable, so names with the same converted first
	 * character keep their database order.
	 */
	public class CityComparator implements Comparator<City> {

		@Override
		public int compare(City city1, City city2) {
			int compare = 0;

			if (city1 != null && city2 != null) {
				String cityName1 = characterParser.convert(city1.getCityName()
						.substring(0, 1));
				String cityName2 = characterParser.convert(city2.getCityName()
						.substring(0, 1));
				compare = cityName1.compareTo(cityName2);
			}
			return compare;
		}
	}

}
