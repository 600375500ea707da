/*
 * Feeds a list view with one row per Contact, showing the doctor that each contact points to
 * through getContactTo. generateView inflates a row from listitem_expert and turns its swipe
 * layout off, so rows never slide open. fillValues binds a position's doctor into that row. The
 * contact list is held by reference, and every count, item lookup and bind reads it directly.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.BaseSwipeAdapter;
import com.daimajia.swipe.SwipeLayout;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Contact;
import com.fenmefen.yhtp.bean.Doctor;

import java.util.List;

/**
 * 医生专家适配器类
 *
 */
public class ExpertAdapter extends BaseSwipeAdapter {
	
	private Context context;
	/**
	 * Backing list, the same object the caller passed in; getCount, getItem and fillValues all
	 * index it by row position.
	 */
	private List<Contact> list;
	private LayoutInflater mInflater = null;
	
	/**
	 * 医生专家适配器构造方法
	 * @param context 上下文对象
	 * @param list 数据内容
	 */
	public ExpertAdapter(Context context, List<Contact> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Contact getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it shifts when items before it are added or removed.
		return position;
	}

	@Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

	@Override
	public View generateView(int position, ViewGroup parent) {
		 View v = mInflater.inflate(R.layout.listitem_expert, parent, false);
         // Every row uses the same swipe layout id, taken from getSwipeLayoutResourceId.
         final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

         //no swipe
         swipeLayout.setSwipeEnabled(false);

         return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		Doctor doctor = list.get(position).getContactTo();
		final ViewHolder holder = new ViewHolder();
		holder.headerImg = (ImageView) convertView.findViewById(R.id.header_img);
		holder.tvName = (TextView) convertView.findViewById(R.id.name);
		holder.tvSpec = (TextView) convertView.findViewById(R.id.spec);
		holder.tvDept = (TextView) convertView.findViewById(R.id.dept);
		holder.tvFee = (TextView) convertView.findViewById(R.id.fee);
		holder.tvHosp = (TextView) convertView.findViewById(R.id.hosp);
		
		//点击头像事件
		holder.headerImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// Both branches set a background, so a reused row never keeps the previous doctor's
		// selection look: selected doctors get the plain app background colour, and others get the
		// contacts selector drawable.
		if (doctor.isSelect()) {
			convertView.setBackgroundResource(R.color.app_backgound);
		} else {
			convertView.setBackgroundResource(R.drawable.listitem_contacts_selector);
		}
		
		//刷新布局数据
		holder.tvName.setText(doctor.getDoctorName());
		holder.tvSpec.setText(doctor.getDoctorTitle());
		// The fee is shown after a yuan sign, so a fee of 50 reads ￥50.
		holder.tvFee.setText("￥"+doctor.getDoctorFee());
		// Department and hospital are optional; when null the text view is cleared, so a
		// reused row does not keep the previous doctor's value.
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
	 * 界面刷新的View缓存类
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
