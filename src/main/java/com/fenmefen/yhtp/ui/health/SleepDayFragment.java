/*
 * Shows one day of sleep statistics for the patient id read from preferences: a deep-versus-light
 * pie chart, hour and efficiency texts, and a summary table. onStart loads today, the previous and
 * next buttons move curTime by one day, and the calendar button opens SelectDateActivity, whose
 * result picks the day in onActivityResult. Every load goes through getFirstData, which shows the
 * loading dialog and sends the request with httpHandler. The handler closes that dialog, switches
 * between the chart panel and the no-data panel, and fills the views through initChartsView.
 */
package com.fenmefen.yhtp.ui.health;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.utils.DateUtil;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Sleep;
import com.fenmefen.yhtp.bean.SleepDay;
import com.fenmefen.yhtp.model.HealthModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.SelectDateActivity;
import com.fenmefen.yhtp.ui.health.view.HealthPieChartView;
import com.fenmefen.yhtp.ui.health.view.HealthTableChart;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The lint check is suppressed because of the Context constructor. When the framework recreates
 * the fragment it uses the no-argument constructor, so onCreate has to fill in context and the
 * patient id.
 */
@SuppressLint("ValidFragment")
public class SleepDayFragment extends Fragment implements View.OnClickListener {

	HealthPieChartView mDayPieView = null;
	FrameLayout mBarLay = null;
	HealthTableChart mTableChart = null;
	TextView mTvDeepTitle = null;
	TextView mTvLightTitle = null;
	TextView mTvPrecent = null;;
	TextView mTvHealthDate = null;
	/**
	 * Sent as the patient key with every request. It stays empty until the constructor or onCreate
	 * reads the preference.
	 */
	private String mPatientId ="";
	RelativeLayout layout = null;
	/**
	 * The one loading dialog, shared by showDialog, both handler callbacks and onPause.
	 */
	private Dialog dlg = null;
	private Context context;
	
	public SleepDayFragment(Context context){
		this.context = context;
		mPatientId = MyPreference.getInstance(context).getPatientId();
	}
	public SleepDayFragment(){}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the no-argument constructor was used, so the hosting activity serves as the
		// context.
		if (context == null) {
			context = getActivity();
			mPatientId = MyPreference.getInstance(context).getPatientId();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_sleep,
				container, false);
		mDayPieView = (HealthPieChartView) layout.findViewById(R.id.heart_day_pie);
		mTableChart = (HealthTableChart)layout.findViewById(R.id.health_table);
		mBarLay = (FrameLayout)layout.findViewById(R.id.bar_lay);
		// The bar area is always hidden in this day view.
		mBarLay.setVisibility(View.GONE);
		mTvDeepTitle = (TextView)layout.findViewById(R.id.deepTitle);
		mTvLightTitle = (TextView)layout.findViewById(R.id.lightTitle);
		mTvPrecent = (TextView)layout.findViewById(R.id.sleepPrecent);
		TextView noDataText = (TextView)layout.findViewById(R.id.no_data_msg);
		noDataText.setText("未查询到该病患的睡眠日统计数据");
		mTvHealthDate = (TextView)layout.findViewById(R.id.health_date_text);
		ImageView preBtn = (ImageView)layout.findViewById(R.id.health_pre);
		ImageView nextBtn = (ImageView)layout.findViewById(R.id.health_next);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		ImageView calendarBtn = (ImageView)layout.findViewById(R.id.calendar);
		calendarBtn.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set by the calendar button, so returning from the picker does not reload today.
		// onActivityResult then loads the picked day, and if the picker returns no data the day
		// already shown stays.
		if (mPickingDate) {
			mPickingDate = false;
			return;
		}
		Date now = new Date();
		mTvHealthDate.setText(DateUtil.date2Str(now, 
				"yyyy-MM-dd"));
		// The epoch milliseconds go as a string, and getFirstData parses them back into curTime.
		getFirstData(String.valueOf(now.getTime()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

		private final String TAG = "getHeartbeatByDate";

		@Override
		public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {

			if (dlg != null && dlg.isShowing())
			dlg.dismiss();
			
			// Only a 200 reply with a body is parsed. Any other reply is only logged, and the
			// panels keep their current state.
			if (responseBody != null && statusCode == 200) {
				String response = new String(responseBody);
				Log.i(TAG, "request get response = " + response);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					// returnObject is parsed a second time to reach its originList (the
					// per-segment records) and sleep (the day summary).
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						// 解析结果
						PaserJson pJson = new PaserJson();
						Map<String, String> heartDayMap = JSONUtils
								.parseKeyAndValueToMap(responMap
										.get("returnObject"));
						List<SleepDay> sleepDayList = pJson
								.getSleepDayList(heartDayMap.get("originList"));
						
						Sleep sleep = pJson
								.getSleep(heartDayMap.get("sleep"));
						
						// An empty list or a missing summary shows the no-data panel and returns
						// before any chart is drawn.
						if (sleepDayList == null||sleepDayList.size()==0||sleep == null) {
							if (layout != null) {
								LinearLayout chartViewLay = (LinearLayout) layout
										.findViewById(R.id.chartviews_lay);
								RelativeLayout noDataLay = (RelativeLayout) layout
										.findViewById(R.id.no_data_lay);
								chartViewLay.setVisibility(View.GONE);
								noDataLay.setVisibility(View.VISIBLE);
								return;
							}
						} else {
							if (layout != null) {
								LinearLayout chartViewLay = (LinearLayout) layout
										.findViewById(R.id.chartviews_lay);
								RelativeLayout noDataLay = (RelativeLayout) layout
										.findViewById(R.id.no_data_lay);
								chartViewLay.setVisibility(View.VISIBLE);
								noDataLay.setVisibility(View.GONE);
							}
						}
						
						initChartsView(sleepDayList,sleep);
					}
				}
			} else {
				Log.e(TAG, "server not reply and response code ="+statusCode);
				if (responseBody != null) {
					Log.i(TAG,"request get response = "+new String(responseBody));
				}
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] arg1, byte[] responseBody,
				Throwable arg3) {
			
			if (dlg != null && dlg.isShowing())
				dlg.dismiss();
			
			// A failed request shows the no-data panel whenever the view exists, and it only logs
			// when the view does not.
			if (layout != null) {
				LinearLayout chartViewLay = (LinearLayout) layout
						.findViewById(R.id.chartviews_lay);
				RelativeLayout noDataLay = (RelativeLayout) layout
						.findViewById(R.id.no_data_lay);
				chartViewLay.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
			}else{
				Log.i(TAG, "server not reply and response code ="+statusCode);
				if (responseBody != null) {
					Log.i(TAG,"server not reply and response arg2 ="+new String(responseBody));
				}
			}
			
		}
	};

	/**
	 * Deep and light seconds are summed over all segments. For example, deep segments of 5400 s
	 * and 1800 s give 7200 s, shown as "2", and light 10800 s is shown as "3". Efficiency is then
	 * 7200 / 18000 * 100 = 40, shown as "40%". The "#.##" pattern drops trailing zeros.
	 */
	private void initChartsView(List<SleepDay> list,Sleep sleep) {
		
		double deepSleep = 0, lightSleep = 0; 
		  for(int i=0;i<list.size();i++){
			  deepSleep += list.get(i).getDeepSleep();
			  lightSleep += list.get(i).getLightSleep();
		  }
		mDayPieView.setCount(lightSleep, deepSleep);
		mDayPieView.chartRender();
		Log.e("mDayPieView", "invalidate");
		mDayPieView.invalidate();
		DecimalFormat precentDf = new DecimalFormat("#.##");
		mTvDeepTitle.setText("深度睡眠："+precentDf.format(deepSleep/3600));
		mTvLightTitle.setText("浅度睡眠："+precentDf.format(lightSleep/3600));
		double precent = deepSleep / (deepSleep+lightSleep)*100 ;
		String precentStr = precentDf.format(precent);
		mTvPrecent.setText("睡眠效率："+precentStr + "%");
		
		mTableChart.initView(2, 4);
		String[] labels = { "睡眠时长", "睡眠次数", "离床次数", "体动次数" };
		// Total duration comes from the summary object, not from the summed list. It is shown in
		// hours to one decimal, so 27000 s gives "7.5".
		double sleepTime = (sleep.getDeepSleep()+sleep.getLightSleep())/3600.0;
		DecimalFormat df = new DecimalFormat("#.#");
		String sleepTimeStr = df.format(sleepTime);
		String[] datas = { sleepTimeStr + "小时",
				String.valueOf(sleep.getSleepNum()), String.valueOf(sleep.getGetupNum()),
				String.valueOf(sleep.getMotionNum())};
		mTableChart.setDataSet(labels, datas);
		mTableChart.invalidate();
		
	}

	/**
	 * Any earlier dialog is dismissed before a new one is made, so dlg only ever tracks one
	 * dialog.
	 */
	void showDialog() {
		DialogHelper dh = new DialogHelper(context);
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	
	private long curTime = 0;
	private boolean mPickingDate = false;
	private void getFirstData(String startTime) {
		showDialog();
		try {
			// curTime is the base that the previous and next buttons shift. It becomes -1 if the
			// string does not parse.
			curTime = Long.parseLong(startTime);
		} catch (Exception e) {
			curTime = -1;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("inquiry.medicalRecord.patient.patientId", mPatientId);
		data.put("startTime", startTime);
		HealthModel.getHealthModel(getActivity()).getSleepByDate(httpHandler,data);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_next:
			
			// One day is 86,400,000 ms, which fits in an int. The raw timestamp keeps its time of
			// day, so a load at 14:30 moves to 14:30 on the next day.
			curTime += (1000*60*60*24);
			Date nextDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(nextDate, 
					"yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));

			break;
		case R.id.health_pre:
			
			curTime -= (1000*60*60*24);
			Date preDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(preDate, 
					"yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));

			break;
		case R.id.calendar:
			showDialog();
			Intent intent = new Intent(context,SelectDateActivity.class);
			mPickingDate = true;
			// onActivityResult does not check this request code, so any result that carries data
			// is treated as a picked date.
			startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is closed when the fragment pauses, so it does not stay on screen over
		// another activity.
		if(dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			String dataStr = data.getStringExtra("dateStr");
			mTvHealthDate.setText(dataStr);
			// The parts are read positionally. Part 0 is the year (minus 1900, as Date.setYear
			// expects), part 1 is the month (zero-based, hence minus 1), and part 2 is the day of
			// month. Any non-numeric part ends the method without loading.
			String times[] = dataStr.split("-");
			Date date = new Date();
			// Day 1 first, so setting the year or month cannot roll into the next month.
			date.setDate(1);
			try{
				for (int i = 0; i < times.length; i++) {
				
					if (i == 0) {
						
							date.setYear(Integer.parseInt(times[i])-1900);
						
					}
					if (i == 1) {
						date.setMonth(Integer.parseInt(times[i]) - 1);
					}
					if (i == 2) {
						
							date.setDate(Integer.parseInt(times[i]));
					}
				}
			}catch(Exception e){
				return;
			}
			// The request uses that day's local midnight as its start. The deprecated Date setters
			// work in the default time zone.
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			getFirstData(String.valueOf(date.getTime()));
	    }
	}
}
