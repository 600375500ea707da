package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmefen.yhtp.City;
import com.fenmefen.yhtp.R;

import java.util.List;

/**
 * 省份、城市列表适配器
 *
 */
public class CityAdapter extends BaseAdapter {

	private Context context;
	private List<City> list;
	private LayoutInflater inflater = null;
	/**
	 * true when a tap picks the city on this screen: the row shows a check box with the city's
	 * select state. false when a tap goes on to the next list: the row shows an arrow instead.
	 */
	private boolean isViewCheckBox = false;

	/**
	 * @param context 上下文对象
	 * @param list 省份或城市，与调用方共用同一个列表
	 * @param isViewCheckBox 是否显示选中框
	 */
	public CityAdapter(Context context, List<City> list, boolean isViewCheckBox) {
		this.context = context;
		this.list = list;
		this.isViewCheckBox = isViewCheckBox;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public City getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		City city = list.get(position);
		if (v == null) {
			v = inflater.inflate(R.layout.listitem_city, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			holder.arrow = (ImageView) v.findViewById(R.id.img);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.name.setText(city.getCityName());
		// Both views are set on every bind, since a recycled row keeps the state of its last use.
		if (isViewCheckBox) {
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.checkbox.setChecked(city.getIsSelect());
			holder.arrow.setVisibility(View.GONE);
		} else {
			holder.checkbox.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
		}
		return v;
	}

	static class ViewHolder {
		TextView name;
		CheckBox checkbox;
		ImageView arrow;
	}
}
