/*
 * Lists 科室 by name in the shared row. The check box is always hidden, and the arrow appears only
 * when isLastStep is false.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.view.View;

import com.fenmefen.yhtp.bean.Department;

import java.util.List;

/**
 * 科室列表适配器
 *
 */
public class DepatmentAdapter extends NameListAdapter<Department> {

	/**
	 * true when a tap picks the 科室 and returns it; the row then shows no arrow. false when a
	 * tap goes on to another list; the row shows an arrow.
	 */
	private boolean isLastStep = true;

	/**
	 * @param context 上下文对象
	 * @param list 科室，与调用方共用同一个列表
	 * @param isLastStep 点击即选中返回
	 */
	public DepatmentAdapter(Context context, List<Department> list, boolean isLastStep) {
		super(context, list);
		// Fixed for the adapter's lifetime; every row follows it on its next getView.
		this.isLastStep = isLastStep;
	}

	@Override
	protected String getName(Department dept) {
		return dept.getDepartmentName();
	}

	@Override
	protected void showMark(ViewHolder holder, Department dept) {
		holder.checkbox.setVisibility(View.GONE);
		// E.g. with isLastStep true, a row shows the department name alone, with neither box nor
		// arrow.
		holder.arrow.setVisibility(isLastStep ? View.GONE : View.VISIBLE);
	}
}
