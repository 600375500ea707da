/*
 * Shows a patient's medical records in swipe rows, with swipe gestures switched off. generateView
 * inflates each row, and fillValues binds the record at that position. A row shows the patient's
 * avatar, name and birthday, the visit date, and the treating doctor's hospital and department.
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
import com.fenmefen.yhtp.bean.Department;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.bean.Hospital;
import com.fenmefen.yhtp.bean.MedicalRecord;
import com.fenmefen.yhtp.bean.Patient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 患者病历
 *
 */
public class PatientRecordAdapter extends BaseSwipeAdapter{
	private Context mContext;
	/**
	 * Read directly by getCount, getItem and fillValues.
	 */
	private List<MedicalRecord> list;
	private LayoutInflater inflater = null;
	
	public PatientRecordAdapter(Context context, List<MedicalRecord> list){
		this.list = list;
		mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}
	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_patient_record, parent, false);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.setSwipeEnabled(false);
		
		return v;
	}
	
	/**
	 * 填充列表项信息
	 */
	@Override
	public void fillValues(int position, View convertView) {
		MedicalRecord record = list.get(position);
		// A fresh holder is built on each bind and never stored on the view; it only groups the
		// lookups.
		ViewHolder holder = new ViewHolder();
		holder.headerImg = (ImageView) convertView.findViewById(R.id.header_img);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.hosp = (TextView) convertView.findViewById(R.id.hosp);
		
		Patient patient = record.getPatient();
		if(patient != null){
			// The avatar value is passed to the loader as is, without the download address the
			// other adapters add.
			ImageLoader.getInstance().displayImage(patient.getPatientAvatar(), holder.headerImg);
			// Name and birthday are separated by two spaces.
			holder.name.setText(patient.getPatientName()+"  "+patient.getPatientBirthday());
		}
		
		// The visit date is followed by a fixed suffix.
		holder.time.setText(record.getMedicalDate()+"就诊");
		
		Doctor doctor = record.getDoctor();
		if(doctor != null){
			Hospital hosp = doctor.getHospital();
			Department dept = doctor.getDepartment();
			// Builds "hospital  department"; a missing hospital leaves only the department, and a
			// missing department leaves the hospital followed by two spaces.
			StringBuffer str = new StringBuffer();
			if(hosp != null){
				str.append(hosp.getHospitalName()).append("  ");
			}
			if(dept != null){
				str.append(dept.getDepartmentName());
			}
			holder.hosp.setText(str.toString());
		} else {
			// Cleared so a recycled row does not keep the hospital text of an earlier record.
			holder.hosp.setText("");
		}
	}
	
	static class ViewHolder{
		ImageView headerImg;
		TextView time;
		TextView name;
		TextView hosp;
		
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}
	
}
