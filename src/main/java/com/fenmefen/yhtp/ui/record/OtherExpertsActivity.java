/*
 * Shows a pull-to-refresh list of recommended doctors for the stored patient and the department
 * passed in, fetched twenty at a time, and opens a doctor's profile when a row is tapped. onCreate
 * reads ids from preferences and the intent, builds the title bar with a sort popup, then loads
 * the first page. getFirstData and getMoreData send the same fields to one model call, differing
 * only in startIndex and in which handler gets the reply. The first-page handler replaces both the
 * adapter's list and the local doctors copy, while the load-more handler appends to both.
 */
package com.fenmefen.yhtp.ui.record;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.XListView;
import com.daimajia.swipe.XListView.IXListViewListener;
import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.NetUtils;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.OtherExpertsAdapter;
import com.fenmefen.yhtp.bean.delay.DoctorWhenFindOnLineOut;
import com.fenmefen.yhtp.model.OtherExpertsModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.my.DoctorSimpleInfoActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class OtherExpertsActivity extends ABaseActivity{
	private XListView mPullRefreshListView;
	private Context mContext;
	private Dialog dlg;
	private OtherExpertsAdapter expertsAdapter;
	private static final String TAG = "OtherExpertsActivity";
	private Button popBtn1, popBtn2;
	/**
	 * Sort key sent as recommendDoctorIn.orderBy: 0 for the rating button, 1 for the fee button of
	 * the popup.
	 */
	private int orderBy = 0;
    private PopupWindow popupWindow;
    /**
     * Mirrors expertsAdapter.doctors; its size is the startIndex of the next load-more request, so
     * both lists must be changed together.
     */
    private ArrayList<DoctorWhenFindOnLineOut> doctors = new ArrayList<DoctorWhenFindOnLineOut>();
    /**
     * Formats the last-refresh label shown in the list header, for example 14:05:09.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
    /**
     * Stays null when preferences hold no patient id, and that null goes into the request map as
     * is.
     */
    private String patientId = null;
    /**
     * Left at 0 when the intent carries no departmentId extra.
     */
    private int departmentId = 0;
    /**
     * Not used for the query; only forwarded to the doctor profile screen.
     */
    private String recordId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_experts);
		init();
		initTitleBar();
		initListView();
	}
	/**
	 * Sets up both pull gestures, each guarded by a connectivity check, and starts the first-page
	 * load right away without that check.
	 */
	private void initListView() {
		mPullRefreshListView=(XListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setPullRefreshEnable(true);
		mPullRefreshListView.setPullLoadEnable(true);
		expertsAdapter=new OtherExpertsAdapter(mContext);
		mPullRefreshListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Offline: a toast is shown and no request is sent.
				if (NetUtils.getNetConnect(mContext).equals("NO")) {
	    			Toast.makeText(mContext, getResources().getString(R.string.net_error), YHTApp.TOST_TIME).show();
					return;
				}else {
					getFirstData();
				}
				
			}
			
			@Override
			public void onLoadMore() {
				if (NetUtils.getNetConnect(mContext).equals("NO")) {
	    			Toast.makeText(mContext, getResources().getString(R.string.net_error), YHTApp.TOST_TIME).show();
					return;
				}else {
					// Continues from the current end of the list, using doctors.size() as the
					// offset.
					getMoreData();
				}
				
			}
		});
		mPullRefreshListView.setAdapter(expertsAdapter);
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is shifted by one for the list header
				DoctorWhenFindOnLineOut doctorWhenFindOnLineOut=expertsAdapter.doctors.get(position-1);
				// The profile screen receives the tapped doctor, a where tag naming this activity,
				// and the recordId from the incoming intent.
				Intent intent=new Intent().setClass(OtherExpertsActivity.this, DoctorSimpleInfoActivity.class);
				intent.putExtra("doctorWhenFindOnLineOut", doctorWhenFindOnLineOut);
				intent.putExtra("where", "OtherExpertsActivity");
				intent.putExtra("recordId", recordId);
				startActivity(intent);
			}
		});
		getFirstData();
	}
	/**
	 * Hides the left button and turns the right button into a labelled icon that opens the sort
	 * popup.
	 */
	private void initTitleBar() {
		ImageView left_btn=(ImageView) findViewById(R.id.left_btn);
		left_btn.setVisibility(View.INVISIBLE);
		TextView titleString=(TextView) findViewById(R.id.title);;
		titleString.setText(getResources().getString(R.string.record_expert));
		TextView rightButton = (TextView) findViewById(R.id.right_btn);
		rightButton.setText("推荐");
		Drawable drawable = getResources().getDrawable(R.drawable.record_expert_icon);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its natural size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rightButton.setCompoundDrawables(null, null, drawable, null);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the first tap this builds the popup; on later taps it dismisses the existing
				// one, and the next line shows it again under the button.
				getIntentPopupWindow();
            	popupWindow.showAsDropDown(v);
			}
		});
	}
	/**
	 * Guarantees popupWindow is non-null before the caller's showAsDropDown.
	 */
	private void getIntentPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initIntentPopuptWindow();
        }
    }

    /**
     * Built once and then reused; focusable and outside-touchable with a background drawable, so a
     * touch outside the popup closes it.
     */
    protected void initIntentPopuptWindow() {
        View popupWindow_view = LayoutInflater.from(this).inflate(
                R.layout.selecttype_pop, null, false);
        popupWindow = new PopupWindow(popupWindow_view,
               LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_drop_downlist_bg));
        popupWindow.update();
        popBtn1 = (Button) popupWindow_view.findViewById(R.id.selecttype_pop_but1);
        popBtn2 = (Button) popupWindow_view.findViewById(R.id.selecttype_pop_but2);
        popBtn1.setText("好评(从高到低)");
        popBtn2.setText("资费(从高到低)");
        popBtn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if (popupWindow != null) {
					popupWindow.dismiss();
				}
            	// A new sort order restarts at index 0 and replaces the list, because offsets from
            	// the previous order would not line up with the new one.
            	orderBy = 0;
            	getFirstData();
            	
            }
        });
        popBtn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if (popupWindow != null) {
					popupWindow.dismiss();
				}
            	orderBy = 1;
            	getFirstData();

            }
        });
    }
	private void init() {
		mContext=this;
		// Without a stored patient id the field keeps its null default.
		if (MyPreference.getInstance(mContext).getPatientId() != null) {
			patientId = MyPreference.getInstance(mContext).getPatientId();
		}
		if (this.getIntent().hasExtra("departmentId")) {
			departmentId = this.getIntent().getIntExtra("departmentId", 0);
		}
		if (this.getIntent().hasExtra("recordId")) {
			recordId = this.getIntent().getStringExtra("recordId");
		}
	}
	/**
	 * First page: startIndex 0 and pageCnt 20; the reply goes to fistDataHandler, which replaces
	 * the list rather than appending.
	 */
	private void getFirstData(){
		showDialog();
		Log.v("huanghao", "patientId"+patientId+"departmentId"+departmentId+"orderBy"+orderBy);
		Map<String, String> data = new HashMap<String, String>();
		data.put("recommendDoctorIn.patientId", patientId);
		data.put("recommendDoctorIn.departmentId", String.valueOf(departmentId));
		data.put("startIndex", "0");
		data.put("recommendDoctorIn.orderBy", String.valueOf(orderBy));
		data.put("pageCnt", "20");
		
		OtherExpertsModel.getOtherExpertsModel(this).getRecommendDoctorFirst(fistDataHandler, data);
	}
	private void getMoreData(){
		showDialog();
		Map<String, String> data = new HashMap<String, String>();
		Log.v("huanghao", "patientId"+patientId+"departmentId"+departmentId+"doctorsSiZE"+doctors.size()+"orderBy"+orderBy);
		data.put("recommendDoctorIn.patientId", patientId);
		data.put("recommendDoctorIn.departmentId", String.valueOf(departmentId));
		// For example, after two full pages doctors.size() is 40, so this request asks for rows
		// from index 40 on.
		data.put("startIndex", String.valueOf(doctors.size()));
		data.put("recommendDoctorIn.orderBy", String.valueOf(orderBy));
		data.put("pageCnt", "20");
		
		// Same model call as the first page; only the offset and the handler that receives the
		// reply differ.
		OtherExpertsModel.getOtherExpertsModel(this).getRecommendDoctorFirst(httpHandlerMore, data);
	}
	/**
	 * Handles replies to getFirstData; the list is replaced only when responseCode matches
	 * HTTP_OK, and on any other outcome the current rows stay.
	 */
	AsyncHttpResponseHandler fistDataHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] arg1, byte[] arg2) {   
        	  	
            if (dlg != null) {
            	dlg.dismiss();
            }
            // Called before any check, so the refresh header stops spinning on every success path.
            mPullRefreshListView.stopRefresh();
			// A missing body or a status other than 200 ends here with a generic error toast; the
			// body, when present, is only logged.
			if (arg2 == null
					|| statusCode !=200) {
				Log.e(TAG, "server not reply and response code =" + statusCode);
				Toast.makeText(mContext, mContext.getString(R.string.record_error), YHTApp.TOST_TIME).show();
				if (arg2 != null) {
					Log.i(TAG,
							"request get response = " + new String(arg2));

				}
				return;
			}
			String response = new String(arg2);
			Log.i(TAG,"request get response = " + response);
			// An empty body or the literal text null falls through with no list change and no
			// toast.
			if (null != response && !response.isEmpty() && !response.equals("null")) {
			    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
				// Any other responseCode is turned into a message by HttpStatusEnum.getErrorStr; a
				// map that failed to parse gets the generic error.
				if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
					PaserJson pJson = new PaserJson();
					ArrayList<DoctorWhenFindOnLineOut> list = pJson.getDoctorWhenFindOnLineOuts(responMap.get("returnObject"));
					// An empty first page hides the list view; a later non-empty page makes it
					// visible again.
					if (list.size() == 0) {
						mPullRefreshListView.setVisibility(View.GONE);
					}else {
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					// Both lists are cleared and refilled with the same page, so doctors.size()
					// matches the rows shown.
					expertsAdapter.doctors.clear();
					expertsAdapter.doctors.addAll(list);
					doctors.clear();
					doctors.addAll(list);
					// The refresh time label changes only after a successful reply.
					mPullRefreshListView.setRefreshTime(sdf.format(new Date()));
					expertsAdapter.notifyDataSetChanged();
					
				}else if (responMap != null) {
					Toast.makeText(mContext, HttpStatusEnum.getErrorStr(mContext, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.record_error), YHTApp.TOST_TIME).show();
				}
			}
        }                                        
        @Override
        public void onFailure(int statusCode, Header[] arg1, byte[] arg2,  Throwable arg3) {
            if (dlg != null) {
            	dlg.dismiss();
            }
            mPullRefreshListView.stopRefresh();
            Toast.makeText(mContext, mContext.getString(R.string.record_error), YHTApp.TOST_TIME).show();                   	
			Log.i(TAG, "server not reply and response code =" + statusCode);
			if (arg2 != null) {
				Log.i(TAG,
						"server not reply and response arg2 ="
								+ new String(arg2));
			}
        }
	};
	/**
	 * Handles replies to getMoreData; the same checks as the first-page handler, but rows are
	 * appended and visibility is left as it is.
	 */
	AsyncHttpResponseHandler httpHandlerMore = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] arg1, byte[] arg2) {   
        	  	
            if (dlg != null) {
            	dlg.dismiss();
            }
            // stopLoadMore rather than stopRefresh, since this reply ends the footer's load-more
            // state.
            mPullRefreshListView.stopLoadMore();
			if (arg2 == null
					|| statusCode !=200) {
				Log.e(TAG, "server not reply and response code =" + statusCode);
				Toast.makeText(mContext, mContext.getString(R.string.record_error), YHTApp.TOST_TIME).show();
				if (arg2 != null) {
					Log.i(TAG,
							"login request get response = " + new String(arg2));

				}
				return;
			}
			String response = new String(arg2);
			Log.i(TAG,"login request get response = " + response);
			if (null != response && !response.isEmpty() && !response.equals("null")) {
			    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
				if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
					PaserJson pJson = new PaserJson();
					ArrayList<DoctorWhenFindOnLineOut> list = pJson.getDoctorWhenFindOnLineOuts(responMap.get("returnObject"));
					// Appending the same page to both lists keeps doctors.size() in step with the
					// adapter for the next offset.
					expertsAdapter.doctors.addAll(list);
					doctors.addAll(list);
					expertsAdapter.notifyDataSetChanged();
				}else if (responMap != null) {
					Toast.makeText(mContext, HttpStatusEnum.getErrorStr(mContext, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.record_error), YHTApp.TOST_TIME).show();
				}
			}
        }                                        
        @Override
        public void onFailure(int statusCode, Header[] arg1, byte[] arg2,  Throwable arg3) {
            if (dlg != null) {
            	dlg.dismiss();
            }
            mPullRefreshListView.stopLoadMore();
            Toast.makeText(mContext, mContext.getString(R.string.record_error), YHTApp.TOST_TIME).show();                   	
			Log.i(TAG, "server not reply and response code =" + statusCode);
			if (arg2 != null) {
				Log.i(TAG,
						"server not reply and response arg2 ="
								+ new String(arg2));
			}
        }
	};
	 /**
	  * Any dialog still open from an earlier request is dismissed before a new one is made, so dlg
	  * refers only to the latest.
	  */
	 void showDialog() {
			DialogHelper dh = new DialogHelper(this);
			if (dlg != null) {
				dlg.dismiss();
				dlg = null;
			}
			dlg = dh.ShowLoading(R.string.get_ing);
			// Touches outside the dialog do not cancel it, so it stays up until a handler
			// dismisses it.
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();

		}
	/**
	 * Left empty: this screen does not swap fragments.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
		
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
		
	}

}
