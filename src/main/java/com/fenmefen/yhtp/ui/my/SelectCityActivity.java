/*
 * Lists the sub-cities of the province passed as "pro", sorted by the converted first character of
 * each name. With "data" equal to "city", taps toggle one selection and the right title button
 * returns that city and the province with result code 22. Otherwise a tap opens
 * SelectHospitalActivity (request 3), and the hospital it sends back is passed on with result code
 * 2. The list field is shared by the adapter, the click handlers and the confirm button.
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

public class SelectCityActivity extends ABaseActivity
{

	/**
	 * Filled once in onCreate; the adapter and the click handlers all index this same instance.
	 */
	List<City> list = new ArrayList<City>();
	CityAdapter adapter;
	private String getData = "";
	private City pro;
	private CharacterParser characterParser = new CharacterParser();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pro);
		// The "pro" extra must be present, because its city code is read below without a null
		// check.
		getData = getIntent().getStringExtra("data");
		pro = (City) getIntent().getSerializableExtra("pro");
		initTitleBar();

		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listview);

		if (getData != null && getData.equals("city"))
			adapter = new CityAdapter(this, list, true);
		else adapter = new CityAdapter(this, list, false);
		listView.setAdapter(adapter);

		String cityCode = pro.getCityCode();
		DataBaseManager dbm = DataBaseManager.getInstance(this);
		List<City> citys = dbm.getSubCity(cityCode);
		// Sorted before adding, so the adapter's first refresh already shows the ordered list.
		Collections.sort(citys, new CityComparator());
		list.addAll(citys);

		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// the pull-to-refresh list puts a header row at position 0
				City city = list.get(position - 1);
				// Tapping a selected city clears it and leaves none selected. Tapping another
				// selects it and clears the rest, so at most one city is selected at a time.
				if (getData != null && getData.equals("city"))
				{
					if (city.getIsSelect())
					{
						city.setIsSelect(false);
					}
					else
					{
						city.setIsSelect(true);
						for (City city1 : list)
						{
							if (!city1.getCityId().equals(city.getCityId()))
							{
								city1.setIsSelect(false);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				else
				{
					Intent intent = new Intent().setClass(SelectCityActivity.this, SelectHospitalActivity.class);
					intent.putExtra("cityId", city.getCityId());
					startActivityForResult(intent, 3);
				}
			}
		});
		// Pull-to-refresh is turned off, so the list works as a plain list.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	private void initTitleBar()
	{
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);

		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.setting_city_title));

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		// Hidden by default; only "city" mode shows it as a confirm button.
		rightButton.setVisibility(View.INVISIBLE);

		if (getData != null && getData.equals("city"))
		{
			rightButton.setImageResource(R.drawable.top_commit_but);

			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// If nothing is selected, city stays null and the result still carries a null
					// "city" next to "pro".
					City city = null;
					for (City result : list)
					{
						if (result.getIsSelect())
						{
							city = result;
							break;
						}
					}

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("city", city);
					bundle.putSerializable("pro", pro);
					intent.putExtras(bundle);
					setResult(22, intent);
					finish();
				}
			});
		}
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment)
	{
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment)
	{
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the hospital request is handled, and only when an intent came back. Backing out of
		// SelectHospitalActivity with no data leaves this screen open.
		if (requestCode == 3 && data != null)
		{
			Hospital hosp = (Hospital) data.getSerializableExtra("hosp");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("hosp", hosp);
			intent.putExtras(bundle);
			setResult(2, intent);
			finish();
		}

	}

	/**
	 * Two cities compare equal when either is null or their first characters convert to the same
	 * string, so the sort order among them is whatever the list already had.
	 */
	public class CityComparator implements Comparator<City>
	{
		@Override
		public int compare(City city1, City city2)
		{
			int i = 0;

			if (city1 != null && city2 != null)
			{
				String cityName1 = characterParser.convert(city1.getCityName().substring(0, 1));
				String cityName2 = characterParser.convert(city2.getCityName().substring(0, 1));
				i = cityName1.compareTo(cityName2);
			}

			return i;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The Umeng analytics calls are paired with onPause so this screen's session is timed.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		MobclickAgent.onPause(this);
	}
}
