/*
 * Lists a patient's medical records as swipeable rows, each showing the doctor's avatar and name,
 * the hospital and department, the visit date and a visit button. Sliding a row open reveals a
 * delete menu; it asks the server to delete the record and drops the record from the list only
 * after the server confirms. The visit button opens a two-choice dialog: one choice creates an
 * inquiry with the same doctor on the server and opens its detail screen, the other opens an
 * other-experts screen. Network results arrive in asynchronous handlers, which report failures
 * with toasts.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.BaseSwipeAdapter;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeItemMangerImpl;
import com.daimajia.swipe.SwipeLayout;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Department;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.bean.Hospital;
import com.fenmefen.yhtp.bean.Inquiry;
import com.fenmefen.yhtp.bean.MedicalRecord;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.model.InquiryModel;
import com.fenmefen.yhtp.model.RecordModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.dialog.MyDialog;
import com.fenmefen.yhtp.ui.my.DoctorSimpleInfoActivity;
import com.fenmefen.yhtp.ui.quiry.InquiryDetailActivity;
import com.fenmefen.yhtp.ui.record.OtherExpertsActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MedicalRecordAdapter extends BaseSwipeAdapter {
	private Context mContext;
	/**
	 * Public so callers can fill or replace the records after using the one-argument constructor,
	 * which starts from an empty list; the two-argument constructor shares the caller's list
	 * instead.
	 */
	public List<MedicalRecord> lists = new ArrayList<MedicalRecord>();
	/**
	 * Avatar display settings: the default head image while loading, on failure and for an empty
	 * address; RGB_565 bitmaps; memory and disk caching; and rounded corners with radius 100.
	 */
	private DisplayImageOptions options2;
	private LayoutInflater mInflater ;
	public MedicalRecordAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		 options2 = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default)
				.showImageOnLoading(R.drawable.user_head_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
	}
	
	/**
	 * Same setup as the other constructor, but rows come from the given list, which later
	 * deletions also shrink.
	 */
	public MedicalRecordAdapter(Context context,List<MedicalRecord> records) {
		this.mContext = context;
		this.lists = records;
		mInflater = LayoutInflater.from(context);
		 options2 = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default)
				.showImageOnLoading(R.drawable.user_head_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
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
        View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_medical_record, parent, false);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.setSwipeEnabled(true);
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        
        // Attached once per inflated row; because the row is rebound to other positions, the
        // position to delete is read only when the menu is tapped.
        v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The swipe library keeps the row's current position in a ValueBox tagged on the
				// layout under R.id.swipe.
				SwipeItemMangerImpl.ValueBox vb = (SwipeItemMangerImpl.ValueBox) swipeLayout.getTag(R.id.swipe);
				deleteRecord(vb.getPosition());
				// The row closes straight away, before the server answers; the record leaves the
				// list only if the deletion succeeds.
				swipeLayout.close();
			}
		});
        
         return v;
	}
	
	@Override
	public void fillValues(int position, View convertView) {
		final MedicalRecord info = lists.get(position);
		ImageView headerImg = (ImageView) convertView.findViewById(R.id.ivHead);
		TextView tvTime = (TextView) convertView.findViewById(R.id.time);
		TextView tvContent = (TextView) convertView.findViewById(R.id.content);
		TextView tvName = (TextView) convertView.findViewById(R.id.name);
		Button btnVisit = (Button)convertView.findViewById(R.id.btn_visit);
		Button btnVisitNo = (Button)convertView.findViewById(R.id.btn_visit_no);
		// When the doctor is null the name view is cleared, so a reused row does not show the
		// last doctor's name.
		Doctor dotor = info.getDoctor();
		if (dotor != null) {
			tvName.setText(dotor.getDoctorName());
		} else {
			tvName.setText("");
		}
		
		// Builds the second line from hospital and department: hospital A and department B give "A
		// B" with two spaces, a hospital alone leaves two trailing spaces, and a department alone
		// shows just its name.
		StringBuffer content = new StringBuffer();
		if(info.getHospital() != null){
			Hospital host = info.getHospital();
			content.append(host.getHospitalName()).append("  ");
		}
		Department dept = info.getDepartment();
		if(dept!=null)
			content.append(dept.getDepartmentName());
		if(info.getDoctor() != null){
			Doctor doc = info.getDoctor();
        	// The avatar address is the configured download URL plus ?path= and the doctor's
        	// avatar path, so base X and avatar a.png give X?path=a.png.
        	ImageLoader.getInstance().displayImage(new StringBuilder(String.valueOf(MyConfig.getUrlByName("download"))).append("?path=").append(doc.getDoctorAvatar()).toString(), headerImg,options2);
		} else {
			// A null address makes the image loader show the empty-address default head, which
			// also replaces any avatar left from the row's previous record.
			ImageLoader.getInstance().displayImage(null, headerImg, options2);
		}
		tvContent.setText(content.toString());
		// The visit date is printed as is, followed by the word for a medical visit.
		tvTime.setText(String.valueOf(info.getMedicalDate()) +"就诊");
	
		// Opens the doctor's brief profile, passing the doctor as a serializable extra named
		// doctor; this extra is null for a record without a doctor.
		headerImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DoctorSimpleInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("doctor", info.getDoctor());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		// The visit button shows only for a record with a non-empty doctor id.
		if(info.getDoctor() != null && info.getDoctor().getDoctorId() != null && !info.getDoctor().getDoctorId().equals("") && info.getDoctor().getDoctorId().length() !=0){
			btnVisit.setVisibility(View.VISIBLE);
			btnVisit.setEnabled(true);
			btnVisitNo.setVisibility(View.GONE);
			// The listener is set on each bind, so it captures this row's record rather than one
			// from an earlier bind.
			btnVisit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showIosDialog(info);
				}
			});
		}else{
			// Without a doctor id, the visit button is hidden and disabled, and the alternate
			// btn_visit_no button is shown instead.
			btnVisit.setVisibility(View.GONE);
			btnVisitNo.setVisibility(View.VISIBLE);
			btnVisit.setEnabled(false);
		}
	}
	
	class ViewHolder
	{
		private ImageView headerImg;
		private TextView tvTime;
		private TextView tvContent;
		private TextView tvName;
		private Button btnVisit;
	}
	/**
	 * 添加咨询
	 * @param record
	 */
	private void addInquiry(final MedicalRecord record){
		// A null record sends nothing. Otherwise record.getDoctor() is dereferenced; the only path
		// here runs from the visit button, which appears only when the doctor and a non-empty
		// doctor id exist.
		if(record != null){
			Map<String, String> data = new HashMap<String, String>();
			data.put("inquiry.medicalRecord.recordId", record.getRecordId());
			data.put("inquiry.mainDoctor.doctorId", record.getDoctor().getDoctorId());
			data.put("inquiry.createBy", "1");
			InquiryModel.getQuiryModel(mContext).addInquiry(new AsyncHttpResponseHandler() {
				private final String TAG = "AddInquiry";

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only an HTTP 200 with a body is parsed. An empty body gives no toast at all,
					// while any other status or a missing body shows the create-inquiry error.
					if (responseBody!=null&& statusCode == 200) {
						String response = new String(responseBody);
						Log.i(TAG, "login request get response = " + response);
						if (response != null && !response.isEmpty()) {
							Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
							// The body's responseCode must match HttpStatusEnum's HTTP_OK value;
							// returnObject then holds the new inquiry for PaserJson to parse.
							if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
								PaserJson pJson = new PaserJson();
								Inquiry inquiry =  pJson.getOneInquiry(responMap.get("returnObject"));
								if(inquiry != null){
									Intent intent = new Intent();
									// Builds the PatientInquiry the detail screen receives. Each
									// id from the server reply is parsed to an int and set only
									// when present, while the doctor's name, avatar and title come
									// from the local record, not the reply.
									PatientInquiry  pInquiry = new PatientInquiry();
									if(inquiry.getMainDoctor() !=null && inquiry.getMainDoctor().getDoctorId()!=null)
										pInquiry.setDoctorId(Integer.parseInt(inquiry.getMainDoctor().getDoctorId()));
									pInquiry.setInquiryId(inquiry.getInquiryId());
									if(inquiry.getMedicalRecord()!=null && inquiry.getMedicalRecord().getRecordId() != null)
										pInquiry.setMedicalRecordId(Integer.parseInt(inquiry.getMedicalRecord().getRecordId()));
									if( inquiry.getPatientFlow()!=null && inquiry.getPatientFlow().getPatient()!= null && inquiry.getPatientFlow().getPatient().getPatientId()!=null)
										pInquiry.setPatientId(Integer.parseInt(inquiry.getPatientFlow().getPatient().getPatientId()));
									if(record.getDoctor()!=null){
										pInquiry.setDoctorName(record.getDoctor().getDoctorName());
										pInquiry.setDoctorAvatar(record.getDoctor().getDoctorAvatar());
										pInquiry.setDoctorTile(record.getDoctor().getDoctorTitle());
									}
									intent.putExtra("inquiry", pInquiry);
									intent.setClass(mContext, InquiryDetailActivity.class);
									mContext.startActivity(intent);
								}else{
									// The toast duration TOST_TIME (700) is passed rather than
									// Toast.LENGTH_SHORT or LENGTH_LONG.
									Toast.makeText(mContext, mContext.getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
								}
							}else if (responMap != null) {
								// Any other response code is turned into its message by
								// HttpStatusEnum.getErrorStr.
								Toast.makeText(mContext, HttpStatusEnum.getErrorStr(mContext, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
							}else{
								Toast.makeText(mContext, mContext.getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
							}
						}
					} else {
						Log.e(TAG, "login server not reply and response code =" + statusCode);
						Toast.makeText(mContext, mContext.getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
						if(responseBody!=null) {
							Log.i(TAG, "login request get response = " + new String(responseBody));
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(mContext, mContext.getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
					Log.i(TAG, "login server not reply and response code =" + statusCode);
					if(responseBody!=null) {
						Log.i(TAG, "login server not reply and response arg2 =" + new String(responseBody));
					}
				}
			}, data);
		}
	}
	
	private void showIosDialog(MedicalRecord info){
		// Copied into a final local so the dialog's anonymous listeners can use it.
		final MedicalRecord mInfo = info;
	    // The dialog asks whether to keep consulting the visiting doctor or to ask other experts.
	    // The positive choice creates an inquiry with that doctor; the negative choice opens the
	    // other-experts screen.
	    new MyDialog(mContext).builder().setMsg("您要继续问询\n该就诊医生还是问询其他专家")
	    .setPositiveButton("就诊医生", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addInquiry(mInfo);
			}
		}).setNegativeButton("其他专家", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,OtherExpertsActivity.class);
				// The department id is added only when the record has a department; the record id
				// is added whenever the record is present.
				if(mInfo!= null){
					if( mInfo.getDepartment()!=null)
						intent.putExtra("departmentId", mInfo.getDepartment().getDepartmentId());
					intent.putExtra("recordId", mInfo.getRecordId());
				}
				mContext.startActivity(intent);
			}
		}).show();
	}
	
	/**
	 * Sends a delete request for the record at position, identified by the patient id stored in
	 * preferences and the record's id. The record is removed locally only after the server
	 * confirms.
	 */
	private void deleteRecord(final int position){
		Map<String, String> data = new HashMap<String, String>();
		String patientId = MyPreference.getInstance(mContext).getPatientId();
		data.put("medicalRecord.patient.patientId", patientId);
		data.put("medicalRecord.recordId", lists.get(position).getRecordId());
		RecordModel.getRecordModel(mContext).deleteMedicalRecord(new AsyncHttpResponseHandler() {
			private final String TAG = "deleteRecord";

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody!=null&& statusCode == 200) {
					String response = new String(responseBody);
					Log.i(TAG, "request get response = " + response);
					if (response != null && !response.isEmpty()) {
						Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
						if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
							// On confirmation, the record is removed from lists at the position
							// captured when the request was sent, and then the list view is
							// refreshed.
							lists.remove(position);
							Toast.makeText(mContext, mContext.getString(R.string.delete_record_ok), YHTApp.TOST_TIME).show();
							MedicalRecordAdapter.this.notifyDataSetChanged();
						}else if (responMap != null) {
							// Other response codes map to a message through HttpStatusEnum. An
							// unparsable body gives the generic delete error, and an empty 200
							// body gives no toast.
							Toast.makeText(mContext, HttpStatusEnum.getErrorStr(mContext, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
						}else{
							Toast.makeText(mContext, mContext.getString(R.string.delete_record_err), YHTApp.TOST_TIME).show();
						}
					}
				} else {
					// Non-200 or bodiless replies show the delete error, and the record stays in
					// the list.
					Log.e(TAG, "server not reply and response code =" + statusCode);
					Toast.makeText(mContext, mContext.getString(R.string.delete_record_err), YHTApp.TOST_TIME).show();
					if(responseBody!=null) {
						Log.i(TAG, "request get response = " + new String(responseBody));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Transport failures likewise keep the record and show the delete error.
				Toast.makeText(mContext, mContext.getString(R.string.delete_record_err), YHTApp.TOST_TIME).show();
				Log.i(TAG, "server not reply and response code =" + statusCode);
				if(responseBody!=null) {
					Log.i(TAG, "server not reply and response arg2 =" + new String(responseBody));
				}
			}
		}, data);
	}
}
