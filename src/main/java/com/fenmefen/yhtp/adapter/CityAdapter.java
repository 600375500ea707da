/*
 * Shows province or city names in the shared name-list row. Each adapter fixes whether rows end in
 * a check box bound to City.isSelect or in an arrow.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.view.View;

import com.fenmefen.yhtp.City;

import java.util.List;

/**
 * 省份、城市列表适配器
 *
 */
public class CityAdapter extends NameListAdapter<City> {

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
		super(context, list);
		this.isViewCheckBox = isViewCheckBox;
	}

	@Override
	protected String getName(City city) {
		return city.getCityName();
	}

	@Override
	protected void showMark(ViewHolder holder, City city) {
		if (isViewCheckBox) {
			holder.checkbox.setVisibility(View.VISIBLE);
			// The box only shows isSelect at bind time; this adapter never writes a check-box
			// change back to the City.
			holder.checkbox.setChecked(city.getIsSelect());
			holder.arrow.setVisibility(View.GONE);
		} else {
			holder.checkbox.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
		}
	}
}
