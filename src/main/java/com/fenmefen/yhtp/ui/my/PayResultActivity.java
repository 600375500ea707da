/*
 * Shows the outcome of a payment from intent extras and, after a successful payment reached from
 * DoctorSimpleInfoActivity, lets the user create an inquiry. onCreate reads the extras into fields
 * that addInquiry and httpHandler read later. The button either finishes or calls addInquiry,
 * which posts the record and doctor ids. httpHandler then parses the reply, builds a
 * PatientInquiry, opens InquiryDetailActivity and closes this screen.
 */
package com.fenmefen.yhtp.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Inquiry;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.bean.delay.DoctorWhenViewOut;
import com.fenmefen.yhtp.model.InquiryModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.fenmefen.yhtp.ui.quiry.InquiryDetailActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class PayResultActivity extends ABaseActivity
{
	/**
	 * Stays false when the "is_success" extra is absent, so the failure texts are shown.
	 */
	private boolean isSuccess = false;
	/**
	 * Remains null unless the caller passes "where"; the button label and the click path both test
	 * it.
	 */
	private String mwhere;
	private String recordId ;
	private DoctorWhenViewOut doctorWhenViewOut;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_result);

		isSuccess = getIntent().getBooleanExtra("is_success", false);

		if (getIntent().hasExtra("where"))
		{
			mwhere = getIntent().getStringExtra("where");
		}
		if (getIntent().hasExtra("recordId"))
		{
			recordId = getIntent().getStringExtra("recordId");
		}
		
		if (getIntent().hasExtra("doctorWhenViewOut"))
		{
			doctorWhenViewOut = (DoctorWhenViewOut) getIntent().getSerializableExtra("doctorWhenViewOut");
		}

		TextView message = (TextView) findViewById(R.id.tv_message_text);
		TextView result = (TextView) findViewById(R.id.tv_pay_result);
		ImageView view = (ImageView) findViewById(R.id.img_pay_result);
		Button btnResult = (Button) findViewById(R.id.btn_pay_result);
		if (isSuccess)
		{
			message.setText(getResources().getString(R.string.pay_result_message));
			result.setText(getResources().getString(R.string.pay_success));
		}
		else
		{
			message.setText(getResources().getString(R.string.pay_result_message_fail));
			result.setText(getResources().getString(R.string.pay_result_wait));
		}
		// Only the label depends on mwhere being non-null, while the click handler also needs the
		// exact value "DoctorSimpleInfoActivity", so any other non-null value changes the label
		// yet the button still just finishes.
		if (mwhere != null && isSuccess)
		{
			btnResult.setText("开始问询");
		}

		btnResult.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mwhere != null && mwhere.equals("DoctorSimpleInfoActivity") && isSuccess)
				{
					addInquiry();
				}
				else
				{
					finish();
				}
			}
		});
	}

	/**
	 * Both overrides are empty; this screen swaps no fragments.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment)
	{

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment)
	{

	}

	/**
	 * Stops with a toast when recordId or the doctor is missing, otherwise sends a form map with
	 * dotted field keys and createBy fixed at "1". The reply arrives asynchronously in
	 * httpHandler.
	 */
	protected void addInquiry()
	{
		if(TextUtils.isEmpty(recordId))
		{
			IosToast.getInstance().showToast(this, "记录为空");
			return;
		}
		if(doctorWhenViewOut==null||TextUtils.isEmpty(String.valueOf(doctorWhenViewOut.getId())))
		{
			IosToast.getInstance().showToast(this, "医生为空");
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("inquiry.medicalRecord.recordId", recordId);
		data.put("inquiry.mainDoctor.doctorId", String.valueOf(doctorWhenViewOut.getId()));
		data.put("inquiry.createBy", "1");
		InquiryModel.getQuiryModel(this).addInquiry(httpHandler, data);
	}

	/**
	 * Built when the activity is constructed, so addInquiry can hand it to InquiryModel at any
	 * time after onCreate.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler()
	{
		private final String TAG = "AddInquiry";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
		{
			// The body is parsed only for status 200 with a non-null body; any other status falls
			// through to the log-and-toast branch.
			if (arg2 != null && arg0 == 200)
			{
				String response = new String(arg2);
				Log.i(TAG, "login request get response = " + response);

				if (response == null || response.isEmpty())
					return;
				Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
				// A responseCode other than HTTP_OK's value is turned into a localized message by
				// HttpStatusEnum; an unparseable body gives the generic create-inquiry error.
				if (responMap == null || !responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue()))
				{
					if (responMap != null)
					{
						Toast.makeText(PayResultActivity.this, HttpStatusEnum.getErrorStr(PayResultActivity.this, responMap.get("responseCode")),
								YHTApp.TOST_TIME).show();
					}
					else
					{
						Toast.makeText(PayResultActivity.this, getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
					}
					return;
				}
				PaserJson pJson = new PaserJson();
				Inquiry inquiry = pJson.getOneInquiry(responMap.get("returnObject"));
				if (inquiry != null)
				{
					Intent intent = new Intent();
					PatientInquiry pInquiry = new PatientInquiry();
					// Inquiry holds ids as strings but PatientInquiry takes ints, so each id is
					// parsed only when every link in its chain is non-null; otherwise that field
					// keeps its default.
					if (inquiry.getMainDoctor() != null && inquiry.getMainDoctor().getDoctorId() != null)
					{
						pInquiry.setDoctorId(Integer.parseInt(inquiry.getMainDoctor().getDoctorId()));
					}
					pInquiry.setInquiryId(inquiry.getInquiryId());
					if (inquiry.getMedicalRecord() != null && inquiry.getMedicalRecord().getRecordId() != null)
					{
						pInquiry.setMedicalRecordId(Integer.parseInt(inquiry.getMedicalRecord().getRecordId()));
					}
					if (inquiry.getPatientFlow() != null)
					{
						if (inquiry.getPatientFlow().getPatient() != null)
						{
							if (inquiry.getPatientFlow().getPatient().getPatientId() != null)
							{
								pInquiry.setPatientId(Integer.parseInt(inquiry.getPatientFlow().getPatient().getPatientId()));
							}
						}
					}
					// Name, avatar and title come from the doctor passed in the extras, not from
					// the server reply.
					if (doctorWhenViewOut != null)
					{
						pInquiry.setDoctorName(doctorWhenViewOut.getName());
						pInquiry.setDoctorAvatar(doctorWhenViewOut.getAvatar());
						pInquiry.setDoctorTile(doctorWhenViewOut.getDoctorTitle());
					}
					intent.putExtra("inquiry", pInquiry);
					intent.setClass(PayResultActivity.this, InquiryDetailActivity.class);
					startActivity(intent);
					// Finishing here removes the pay result screen, so Back from the inquiry
					// detail does not return to it.
					finish();
				}
				else
				{
					Toast.makeText(PayResultActivity.this, getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
				}
			}
			else
			{
				Log.e(TAG, "login server not reply and response code =" + arg0);
				Toast.makeText(PayResultActivity.this, getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
				if (arg2 != null)
					Log.i(TAG, "login request get response = " + new String(arg2));
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
		{
			// Network or server errors show the same generic message as a failed parse.
			Toast.makeText(PayResultActivity.this, getString(R.string.create_inquiry_error), YHTApp.TOST_TIME).show();
			Log.i(TAG, "login server not reply and response code =" + arg0);
			if (arg2 != null)
				Log.i(TAG, "login server not reply and response arg2 =" + new String(arg2));
		}
	};
}
