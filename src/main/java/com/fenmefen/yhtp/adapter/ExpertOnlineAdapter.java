/*
 * Shows Doctor objects as swipeable rows built from listitem_expert; sliding a row open reveals a
 * menu that removes that doctor from the list. generateView inflates each row once and wires the
 * menu, while fillValues binds name, title, fee, department and hospital for a position. Removal
 * only changes the list handed to the constructor and then refreshes the view; no request is sent.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.BaseSwipeAdapter;
import com.daimajia.swipe.SwipeItemMangerImpl;
import com.daimajia.swipe.SwipeLayout;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Doctor;

import java.util.List;

/**
 * 医生在线列表适配器类
 *
 */
public class ExpertOnlineAdapter extends BaseSwipeAdapter {
	
	private Context mContext;
	/**
	 * The same list object the caller passed in, so removals from the swipe menu also show up in
	 * the caller's list.
	 */
	private List<Doctor> list;
	private LayoutInflater mInflater = null;
	
	/**
	 * 构造方法
	 * @param context 上下文对象
	 * @param list 医生在线列表
	 */
	public ExpertOnlineAdapter(Context context, List<Doctor> list) {
		this.list = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Doctor getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

	@Override
	public View generateView(int position, ViewGroup parent) {
		 View v = mInflater.inflate(R.layout.listitem_expert, parent, false);
         final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

         //开启swipe
         swipeLayout.setSwipeEnabled(true);
         
        // The menu listener is attached once per inflated row, but the row is later rebound to
        // other positions, so it cannot rely on generateView's position argument.
        v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The current position is read at click time from the ValueBox that the swipe
				// library keeps as the layout's tag under R.id.swipe.
				SwipeItemMangerImpl.ValueBox vb = (SwipeItemMangerImpl.ValueBox) swipeLayout.getTag(R.id.swipe);
				list.remove(vb.getPosition());
				// The row is closed before notifyDataSetChanged rebinds rows to the shorter list;
				// removing position 2 of 5 leaves 4 items, with the former item 3 now at position
				// 2.
				swipeLayout.close();
				ExpertOnlineAdapter.this.notifyDataSetChanged();
			}
		});
        
         return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		final Doctor doctor = list.get(position);
		final ViewHolder holder = new ViewHolder();
		holder.headerImg = (ImageView) convertView.findViewById(R.id.header_img);
		holder.tvName = (TextView) convertView.findViewById(R.id.name);
		holder.tvSpec = (TextView) convertView.findViewById(R.id.spec);
		holder.tvDept = (TextView) convertView.findViewById(R.id.dept);
		holder.tvFee = (TextView) convertView.findViewById(R.id.fee);
		holder.tvHosp = (TextView) convertView.findViewById(R.id.hosp);
		
		//头像点击事件
		holder.headerImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// A background is set in both cases, so a recycled row drops the previous doctor's
		// selected look.
		if (doctor.isSelect()) {
			convertView.setBackgroundResource(R.color.app_backgound);
		} else {
			convertView.setBackgroundResource(R.drawable.listitem_contacts_selector);
		}
		
		//刷新布局
		holder.tvName.setText(doctor.getDoctorName());
		holder.tvSpec.setText(doctor.getDoctorTitle());
		holder.tvFee.setText("￥"+doctor.getDoctorFee());
		// When department or hospital is null the text is cleared on a reused row.
		if (doctor.getDepartment()!=null) {
			holder.tvDept.setText(doctor.getDepartment().getDepartmentName());
		} else {
			holder.tvDept.setText("");
		}
		if (doctor.getHospital() !=null) {
			holder.tvHosp.setText(doctor.getHospital().getHospitalName());
		} else {
			holder.tvHosp.setText("");
		}
		
	}
	
	/**
	 * 专家在线界面中缓存类
	 */
	static class ViewHolder {
		ImageView headerImg;
		TextView tvName;
		TextView tvSpec;
		TextView tvDept;
		TextView tvFee;
		TextView tvHosp;
	}
}
