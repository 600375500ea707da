/*
 * Shows a list of other doctors in swipe-capable rows with their avatar, title, department,
 * hospital, fee, specialty and a five-heart rating. generateView inflates a row and switches swipe
 * gestures off, and the library then calls fillValues to bind the doctor at that position. The
 * public doctors list starts empty, and this class only reads it.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.BaseSwipeAdapter;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.delay.DoctorWhenFindOnLineOut;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他专家
 */
public class OtherExpertsAdapter extends BaseSwipeAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Read by getCount, getItem, getItemId and fillValues.
	 */
	public List<DoctorWhenFindOnLineOut> doctors = new ArrayList<DoctorWhenFindOnLineOut>();
	private DisplayImageOptions options2;
	
	public OtherExpertsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Avatars show the default head while loading, on failure or for an empty URI, are cached
		// in memory and on disk, and are drawn with rounded corners of radius 100.
		options2 = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.user_head_default)
        .showImageForEmptyUri(R.drawable.user_head_default)
        .showImageOnLoading(R.drawable.user_head_default)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new RoundedBitmapDisplayer(100))
        .build();
	}
	
	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the doctor's own id as the row id.
		return doctors.get(position).getDoctorId();
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}
	
	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_otherexperts_item, parent, false);
		final SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		// Swipe gestures are off, so a drag cannot open the row.
		swipeLayout.setSwipeEnabled(false);
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});

		// A click on the menu area closes the swipe layout.
		v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				swipeLayout.close();
			}
		});

		return v;
	}
	
	/**
	 * 填充列表项信息
	 */
	@Override
	public void fillValues(int position, View convertView) {
		// Looks up every child view on each bind instead of caching them in a holder.
		DoctorWhenFindOnLineOut doctor = doctors.get(position);
		ImageView headerImg = (ImageView) convertView.findViewById(R.id.ivHead);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_expertname);
		TextView tvPosition = (TextView) convertView.findViewById(R.id.tv_expertpostion);
		TextView tvDepartment = (TextView) convertView.findViewById(R.id.tv_department);
		TextView tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
		TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
		ImageView ivLove1 = (ImageView) convertView.findViewById(R.id.love1);
		ImageView ivLove2 = (ImageView) convertView.findViewById(R.id.love2);
		ImageView ivLove3 = (ImageView) convertView.findViewById(R.id.love3);
		ImageView ivLove4 = (ImageView) convertView.findViewById(R.id.love4);
		ImageView ivLove5 = (ImageView) convertView.findViewById(R.id.love5);
		
		// The five hearts are kept in display order, so index i is heart number i+1.
		List<ImageView> storeView = new ArrayList<ImageView>();
		storeView.add(ivLove1);
		storeView.add(ivLove2);
		storeView.add(ivLove3);
		storeView.add(ivLove4);
		storeView.add(ivLove5);
		
		if(doctor != null){
			// The avatar goes through the "download" address with "?path=" and uses the rounded
			// options built in the constructor.
			ImageLoader.getInstance().displayImage(MyConfig.getUrlByName("download")+"?path="+doctor.getDoctorAvatar(), headerImg, options2);
			tvName.setText(doctor.getDoctorName());
			tvPosition.setText(doctor.getDoctorTitle());
			tvDepartment.setText(doctor.getDepartmentName());
			tvHospital.setText(doctor.getHospitalName());
			// The fee is shown after a yen sign and a space; for example, 50 gives "￥ 50".
			tvPrice.setText("￥ "+doctor.getConsultationFee());
			// A doctor with no specialty gets the fixed "not filled in" text after the same label.
			if (TextUtils.isEmpty(doctor.getDoctorSpecialty())) {
				tvDescription.setText("擅长：该医生未填写");
			}else{
				tvDescription.setText("擅长："+doctor.getDoctorSpecialty());
			}
			// intValue drops any fraction, so a score of 3.7 lights three hearts. A score of 0 or
			// below lights none.
			int store = doctor.getCommentStore().intValue();
			// Hearts are first reset to the unlit heart of the layout, so a recycled row keeps no
			// lit hearts from an earlier doctor.
			for (ImageView heart : storeView) {
				heart.setBackgroundResource(R.drawable.heart_n);
			}
			// Lights the first store hearts; for example, a store of 3 sets love1 to love3 to
			// heart_p and leaves love4 and love5 unlit.
			for(int i=0;i<store;i++){
				storeView.get(i).setBackgroundResource(R.drawable.heart_p);
			}
		}
	}
}
