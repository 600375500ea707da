/*
 * Lists 医院 by name in the shared row. No check box is ever shown, and an arrow marks rows only
 * when isLastStep is false.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.view.View;

import com.fenmefen.yhtp.bean.Hospital;

import java.util.List;

/**
 * 医院列表适配器
 *
 */
public class HospitalAdapter extends NameListAdapter<Hospital> {

	/**
	 * true when a tap picks the 医院 and returns it; the row then shows no arrow. false when a
	 * tap goes on to another list; the row shows an arrow.
	 */
	private boolean isLastStep = true;

	/**
	 * @param context 上下文对象
	 * @param list 医院，与调用方共用同一个列表
	 * @param isLastStep 点击即选中返回
	 */
	public HospitalAdapter(Context context, List<Hospital> list, boolean isLastStep) {
		super(context, list);
		this.isLastStep = isLastStep;
	}

	@Override
	protected String getName(Hospital hosp) {
		return hosp.getHospitalName();
	}

	@Override
	protected void showMark(ViewHolder holder, Hospital hosp) {
		holder.checkbox.setVisibility(View.GONE);
		// E.g. with isLastStep true, a row shows the hospital name alone, with neither box nor
		// arrow.
		holder.arrow.setVisibility(isLastStep ? View.GONE : View.VISIBLE);
	}
}
