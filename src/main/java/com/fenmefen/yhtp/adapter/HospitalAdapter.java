package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Hospital;

import java.util.List;

/**
 * 医院列表适配器
 *
 */
public class HospitalAdapter extends BaseAdapter {

	private Context context;
	private List<Hospital> list;
	private LayoutInflater inflater = null;
	/**
	 * true when a tap picks the hospital and returns it; the row then shows no arrow. false when a
	 * tap goes on to another list; the row shows an arrow.
	 */
	private boolean isLastStep = true;

	/**
	 * @param context 上下文对象
	 * @param list 医院，与调用方共用同一个列表
	 * @param isLastStep 点击即选中返回
	 */
	public HospitalAdapter(Context context, List<Hospital> list, boolean isLastStep) {
		this.context = context;
		this.list = list;
		this.isLastStep = isLastStep;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Hospital getItem(int position) {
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
		Hospital hosp = list.get(position);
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

		holder.name.setText(hosp.getHospitalName());
		holder.checkbox.setVisibility(View.GONE);
		holder.arrow.setVisibility(isLastStep ? View.GONE : View.VISIBLE);
		return v;
	}

	static class ViewHolder {
		TextView name;
		CheckBox checkbox;
		ImageView arrow;
	}
}
