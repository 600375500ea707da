/*
 * Base adapter for the name lists. It reads items straight from the caller's list and inflates or
 * reuses listitem_city rows, caching their three child views in a ViewHolder kept as the row's
 * tag. Subclasses supply only the text through getName and the trailing mark through showMark,
 * which getView calls in that order on every bind.
 */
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

import java.util.List;

/**
 * 名称列表适配器：省份/城市、医院、科室的列表共用 listitem_city 行，行尾为选中框或箭头
 */
abstract class NameListAdapter<T> extends BaseAdapter {

	private List<T> list;
	private LayoutInflater inflater = null;

	/**
	 * @param list 与调用方共用同一个列表
	 */
	NameListAdapter(Context context, List<T> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 行中显示的名称
	 */
	protected abstract String getName(T item);

	/**
	 * 设置行尾的选中框和箭头；复用的行保留上次的状态，所以两者每次都要设置
	 */
	protected abstract void showMark(ViewHolder holder, T item);

	@Override
	public int getCount() {
		// Read from the shared list on every call, so a change the caller makes to the list shows
		// once the list view asks again.
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		T item = list.get(position);
		if (v == null) {
			// Only a new row looks up its children; reused rows get them back from the tag set
			// below.
			v = inflater.inflate(R.layout.listitem_city, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			holder.arrow = (ImageView) v.findViewById(R.id.img);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.name.setText(getName(item));
		showMark(holder, item);
		return v;
	}

	static class ViewHolder {
		TextView name;
		CheckBox checkbox;
		ImageView arrow;
	}
}
