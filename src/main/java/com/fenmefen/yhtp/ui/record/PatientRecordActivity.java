/*
 * Shows one patient's medical records in a pull-to-refresh list, with a header of that patient's
 * details above it. The patient id comes from the launching intent. getData asks for the first
 * page through httpHandler, which replaces the list and fills the header from the first record's
 * patient. getMoreData asks for the next page through httpHandlerMore, which appends to the list.
 * The page size is 20, and the start index is the number of records already held. Tapping a row
 * opens MedicalRecordActivity with that record.
 */
package com.fenmefen.yhtp.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.XListView;
import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.PatientRecordAdapter;
import com.fenmefen.yhtp.bean.MedicalRecord;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.model.RecordModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class PatientRecordActivity extends ABaseActivity {
	
	private String              mPatientId;
	private XListView           listView;
	private PatientRecordAdapter  adapter;
    /**
     * This is the same list instance that is handed to the adapter, so the handlers change it in
     * place and then call notifyDataSetChanged. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private ArrayList<MedicalRecord> recordList =new ArrayList<MedicalRecord>();
    /**
     * Taken from the first record of a non-empty page. It stays null until such a page arrives,
     * and getMoreData sends nothing while it is null.
     */
    private Patient             patient;
    private ImageView           ivHeader;
    private TextView            tvName;
    private TextView            tvGenderAge;
    private TextView            tvArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_patient_simple_info);
        if(getIntent()!=null){
        	// If the extra is absent, mPatientId stays null and getData returns without sending a
        	// request.
        	mPatientId=getIntent().getStringExtra("patientId");
        }
		initTitleBar();
		
		listView=(XListView)findViewById(R.id.listview);
		adapter=new PatientRecordAdapter(this, recordList);
		listView.setAdapter(adapter);
		
		ivHeader=(ImageView)findViewById(R.id.header_img);
		tvName=(TextView)findViewById(R.id.name);
		tvGenderAge=(TextView)findViewById(R.id.gender_age);
		tvArea=(TextView)findViewById(R.id.area);

		// Pulling down reloads the first page, and reaching the end of the list requests the next
		// page.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getData();
			}
			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position is offset by one for the list header
				MedicalRecord record=recordList.get(position-1);
				Intent intent=new Intent().setClass(PatientRecordActivity.this, MedicalRecordActivity.class);
				// Passing the record as an extra needs MedicalRecord to be Serializable or
				// Parcelable for this putExtra overload to compile.
				intent.putExtra("record", record);
				startActivity(intent);
			}
		});
		// getData only sends the request. The records and the header are filled later, when
		// httpHandler receives the response.
		getData();
		if(recordList.size()>0)
		   patient=recordList.get(0).getPatient();
		initData();
	}
	
	private void initData(){
		if(patient!=null){
			ImageLoader.getInstance().displayImage(patient.getPatientAvatar(), ivHeader);
			tvName.setText(patient.getPatientName());
			// Sex and birthday are shown as received, joined by two spaces.
			tvGenderAge.setText(patient.getPatientSex()+"  "+patient.getPatientBirthday());
			// City is optional. Without it, the area view keeps whatever text the layout gives it.
			if(patient.getCity()!=null)
			    tvArea.setText(patient.getCity().getCityName());
		}
	}

	/**
	 * Overrides the base class hook with no action, as does the overload below.
	 */
	@Override
	public void replaceContentWith(int paramInt, ABaseFragment paramABaseFragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment paramABaseFragment) {
		
	}
	/**
	 * Handles the first-page response. The refresh indicator is stopped before any check, so it
	 * ends on every outcome.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "create_record";

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			listView.stopRefresh();
			Toast.makeText(PatientRecordActivity.this, getString(R.string.get_patient_record_error), YHTApp.TOST_TIME).show();

			Log.i(TAG, "login server not reply and response code =" + statusCode);
			if (responseBody != null) {
				Log.i(TAG, "login server not reply and response arg2 ="
						+ new String(responseBody));
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] paramArrayOfHeader,
				byte[] paramArrayOfByte) {
			listView.stopRefresh();
			// A missing body or any status other than 200 is treated as a failure, and no records
			// are changed.
			if ((paramArrayOfByte == null) || (statusCode != 200)) {
				Log.e(TAG, "login server not reply and response code ="
						+ statusCode);
				Toast.makeText(PatientRecordActivity.this, getString(R.string.get_patient_record_error), YHTApp.TOST_TIME).show();
				if (paramArrayOfByte != null) {
					Log.i(TAG, "login request get response = "
							+ new String(paramArrayOfByte));
				}
				return;
			}

			String strResponse = new String(paramArrayOfByte);
			Log.i(TAG, "login request get response = " + strResponse);

			if (strResponse == null || strResponse.isEmpty()) {
				
				return;
			}

			// The body is parsed into a flat map of strings. "responseCode" must equal the HTTP_OK
			// value, and "returnObject" holds the records JSON for PaserJson.
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(strResponse);

			if (responMap == null
					|| !responMap.get("responseCode").equals(
							HttpStatusEnum.HTTP_OK.getValue())) {
				if (responMap != null) {
					// A server error code is turned into a readable message through
					// HttpStatusEnum.
					Toast.makeText(PatientRecordActivity.this, HttpStatusEnum.getErrorStr(PatientRecordActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
				}else{
					Toast.makeText(PatientRecordActivity.this, getString(R.string.get_patient_record_error), YHTApp.TOST_TIME).show();
				}
				
				return;
			}
			PaserJson pJson=new PaserJson();
			ArrayList<MedicalRecord> list=pJson.getMedicalRecords(responMap.get("returnObject"));
			// Clearing and then refilling replaces the contents while keeping the list instance
			// the adapter holds.
			recordList.clear();
			recordList.addAll(list);
			adapter.notifyDataSetChanged();
			// the patient header can only be filled once the records have arrived
			if(recordList.size()>0){
				patient=recordList.get(0).getPatient();
				initData();
			}

		}

	};
	/**
	 * Handles the next-page response. It stops the load-more indicator and appends records without
	 * touching the header.
	 */
	AsyncHttpResponseHandler httpHandlerMore = new AsyncHttpResponseHandler() {
		private final String TAG = "create_record";

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			listView.stopLoadMore();
			Toast.makeText(PatientRecordActivity.this, getString(R.string.get_patient_record_error), YHTApp.TOST_TIME).show();

			Log.i(TAG, "login server not reply and response code =" + statusCode);
			if (responseBody != null) {
				Log.i(TAG, "login server not reply and response arg2 ="
						+ new String(responseBody));
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] paramArrayOfHeader,
				byte[] paramArrayOfByte) {
			listView.stopLoadMore();
			if ((paramArrayOfByte == null) || (statusCode != 200)) {
				Log.e(TAG, "login server not reply and response code ="
						+ statusCode);
				Toast.makeText(PatientRecordActivity.this, getString(R.string.get_patient_record_error), YHTApp.TOST_TIME).show();
				if (paramArrayOfByte != null) {
					Log.i(TAG, "login request get response = "
							+ new String(paramArrayOfByte));
				}
				return;
			}

			String strResponse = new String(paramArrayOfByte);
			Log.i(TAG, "login request get response = " + strResponse);

			if (strResponse == null || strResponse.isEmpty()) {
				
				return;
			}

			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(strResponse);

			if (responMap == null
					|| !responMap.get("responseCode").equals(
							HttpStatusEnum.HTTP_OK.getValue())) {
				if (responMap != null) {
					Toast.makeText(PatientRecordActivity.this, HttpStatusEnum.getErrorStr(PatientRecordActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
				}else{
					Toast.makeText(PatientRecordActivity.this, getString(R.string.get_patient_record_error), YHTApp.TOST_TIME).show();
				}
				
				return;
			}
			PaserJson pJson=new PaserJson();
			ArrayList<MedicalRecord> list=pJson.getMedicalRecords(responMap.get("returnObject"));
			// There is no clear here, so the list grows. After two full pages it holds 40 records,
			// and the next getMoreData starts at index 40.
			recordList.addAll(list);
			adapter.notifyDataSetChanged();

		}

	};
	
	private void getData() {
		// Without a patient id there is nothing to request. An empty string counts as missing,
		// just like null.
		if(mPatientId==null||mPatientId.equals("")){
			return;
		}
		Map<String,String> data=new HashMap<String,String>();
		data.put("medicalRecord.patient.patientId", mPatientId);
		// A refresh always starts at index 0 and asks for 20 records.
		data.put("startIndex", "0");
		data.put("pageCnt", "20");

		RecordModel.getRecordModel(PatientRecordActivity.this).getByPatientMedicalRecord(httpHandler, data);

	}
	
	private void getMoreData() {
		// The id is taken from the loaded patient rather than from mPatientId, so loading more
		// works only after a non-empty first page.
		if(patient==null){
			return;
		}
		Map<String,String> data=new HashMap<String,String>();
		data.put("medicalRecord.patient.patientId", patient.getPatientId());
		// The start index is the current record count. With 20 records loaded, this asks for 20
		// more starting at index 20.
		data.put("startIndex", recordList.size()+"");
		data.put("pageCnt", "20");

		RecordModel.getRecordModel(PatientRecordActivity.this).getByPatientMedicalRecord(httpHandlerMore, data);

	}
	

	/**
	 * Sets up the title bar: the left button closes the screen, the title text is set, and the
	 * right button is hidden.
	 */
	private void initTitleBar() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_top);
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.patient_record_title));

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		// INVISIBLE keeps the button's space in the layout, so the title's position does not
		// shift.
		rightButton.setVisibility(View.INVISIBLE);

	}

}
