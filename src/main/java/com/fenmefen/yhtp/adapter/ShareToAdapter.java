/*
 * Feeds a ListView with shared records, one row each, where every row holds a GridView of that
 * record's images. getView inflates a row once, keeps its GridView in a ViewHolder set as the
 * row's tag for reuse, and then binds the record at the given position. The list given to the
 * constructor is read directly, so changes to it show after notifyDataSetChanged.
 */
package com.fenmefen.yhtp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.ShareRecordModel;

import java.util.List;

/**
 * 医户圈分享列表适配器，每条分享的图片以网格显示
 *
 */
public class ShareToAdapter extends BaseAdapter {

	/**
	 * Passed on to every ShareImageAdapter that the rows create.
	 */
	private Activity context;
	private List<ShareRecordModel> list;
	private LayoutInflater inflater = null;

	/**
	 * @param context 上下文对象，图片网格按其屏幕宽度计算大小
	 * @param list 分享记录
	 */
	public ShareToAdapter(Activity context, List<ShareRecordModel> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShareRecordModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so an id does not follow its record when rows
		// move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		ShareRecordModel mod = list.get(position);
		if (v == null) {
			v = inflater.inflate(R.layout.listitem_share, null);
			holder = new ViewHolder();
			holder.gridView = (GridView) v.findViewById(R.id.gridView);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Each bind gets its own image adapter, since a recycled row may show another record.
		holder.gridView.setAdapter(new ShareImageAdapter(context, mod.getImages()));
		// The grid only shows the pictures: a disabled, non-clickable grid leaves the touch to the
		// list row, whose tap opens the record.
		holder.gridView.setEnabled(false);
		holder.gridView.setClickable(false);
		holder.gridView.setFocusable(false);
		return v;
	}

	static class ViewHolder {
		GridView gridView;
	}
}
