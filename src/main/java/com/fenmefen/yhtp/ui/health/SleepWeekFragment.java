/*
 * Fetches weekly sleep statistics for the patient id stored in preferences and renders them as a
 * pie chart, a summary table and a per-day bar chart. Every load goes through getFirstData, which
 * shows a loading dialog, records the start timestamp in curTime and hands httpHandler to
 * HealthModel. The handler dismisses the dialog, switches between the chart and no-data
 * containers, and calls initChartsView. onStart loads the current time, the arrows move curTime by
 * one day, and the calendar opens a picker whose result is parsed in onActivityResult.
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
import com.fenmefen.yhtp.bean.SleepWeek;
import com.fenmefen.yhtp.model.HealthModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.SelectDateActivity;
import com.fenmefen.yhtp.ui.health.view.HealthBarViewNoMove;
import com.fenmefen.yhtp.ui.health.view.HealthPieChartView;
import com.fenmefen.yhtp.ui.health.view.HealthTableChart;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 睡眠周统计
 */
@SuppressLint("ValidFragment")
public class SleepWeekFragment extends Fragment implements View.OnClickListener {
	/** 日饼图 */
	HealthPieChartView mDayPieView = null;
	HealthBarViewNoMove mDayBarView = null;
	HealthTableChart mTableChart = null;
	TextView mTvDeepTitle = null;
	TextView mTvLightTitle = null;
	TextView mTvPrecent = null;
	TextView mTvHealthDate = null;

	/** 病人id值 */
	private String mPatientId = "";
	/**
	 * Root view kept so the response handler can swap the chart and no-data containers; it is null
	 * until onCreateView runs.
	 */
	RelativeLayout layout = null;
	
	/**
	 * Holds the one loading dialog; showDialog dismisses any earlier one before creating another.
	 */
	private Dialog dlg = null;
	 private Context context;
	/**
	 * Epoch milliseconds of the last requested start time, or -1 when parsing failed; the previous
	 * and next arrows step from this value.
	 */
	private long curTime=0;
	/**
	 * Set when the calendar opens so that the onStart on return from the picker does not reload
	 * today over the chosen date; the picked date is loaded in onActivityResult instead.
	 */
	private boolean mPickingDate = false;
	public SleepWeekFragment() {
		
	}
	/**
	 * Reads the patient id at construction; an instance made with the no-argument constructor gets
	 * it in onCreate instead.
	 */
	public SleepWeekFragment(Context context) {
		this.context=context;
    	// 病人id
    	mPatientId = MyPreference.getInstance(context).getPatientId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A context is only missing when the no-argument constructor was used, so the host
		// activity supplies it.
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

		mDayPieView = (HealthPieChartView) layout
				.findViewById(R.id.heart_day_pie);
		mTableChart = (HealthTableChart) layout.findViewById(R.id.health_table);
		mDayBarView = (HealthBarViewNoMove) layout
				.findViewById(R.id.health_bar);

		mTvDeepTitle = (TextView) layout.findViewById(R.id.deepTitle);
		mTvLightTitle = (TextView) layout.findViewById(R.id.lightTitle);
		mTvPrecent = (TextView) layout.findViewById(R.id.sleepPrecent);

		TextView tv = (TextView)layout.findViewById(R.id.no_data_msg);
		// The shared no-data message is replaced with text for this weekly view.
		tv.setText("未查询到该病患的睡眠周统计数据");
		
		mTvHealthDate = (TextView) layout.findViewById(R.id.health_date_text);
		
		ImageView preBtn = (ImageView) layout.findViewById(R.id.health_pre);
		ImageView nextBtn = (ImageView) layout.findViewById(R.id.health_next);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		ImageView calendarBtn = (ImageView) layout.findViewById(R.id.calendar);
		calendarBtn.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Consumes the flag once, so only the return from the date picker skips the reload.
		if (mPickingDate) {
			mPickingDate = false;
			return;
		}
		Date now = new Date();
		mTvHealthDate.setText(DateUtil.date2Str(now,"yyyy-MM-dd"));
		// The request takes the timestamp as a decimal string of epoch milliseconds.
		getFirstData(String.valueOf(now.getTime()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Sums deep and light sleep over all days for the pie and the percentages, and keeps per-day
	 * values and labels for the bar chart. The table instead uses the overall Sleep totals.
	 * Returns without touching any view when either argument is null.
	 */
	private void initChartsView(List<SleepWeek> list, Sleep sleep) {
		if (list==null || sleep==null )
			return;
		double deepSleep = 0;
		double lightSleep = 0;
		
		List<String> labels = new ArrayList<String>();
		List<Double> deepDatas = new ArrayList<Double>();
		List<Double> lightDatas = new ArrayList<Double>();
		
		for (int i = 0; i < list.size(); i++) {
			//饼图
				deepSleep += list.get(i).getDeepSleep();
				lightSleep += list.get(i).getLightSleep();
			
			deepDatas.add(list.get(i).getDeepSleep());
			lightDatas.add(list.get(i).getLightSleep());
			labels.add(list.get(i).getDateName());
		}
		
		// ----------------------睡眠状态统计Start-------------------------------
		mDayPieView.setCount(lightSleep, deepSleep);
		mDayPieView.chartRender();
		Log.e("mDayPieView", "invalidate");
		mDayPieView.invalidate();
		DecimalFormat precentDf = new DecimalFormat("#.##");
		// Values are divided by 3600, so seconds are shown as hours; for example deep 7200 and
		// light 10800 display as 2 and 3.
		mTvDeepTitle.setText("深度睡眠：" + precentDf.format(deepSleep / 3600));
		mTvLightTitle.setText("浅度睡眠：" + precentDf.format(lightSleep / 3600));
		// Deep sleep as a share of all sleep; with the numbers above, 7200 / 18000 * 100 gives
		// "40%".
		double precent = deepSleep/(deepSleep+lightSleep) * 100;
		String precentStr = precentDf.format(precent);
		mTvPrecent.setText("睡眠效率：" + precentStr + "%");
		// ----------------------睡眠状态统计End-------------------------------


		// ----------------------睡眠综合结果Start-------------------------------
		mTableChart.initView(2, 4);
		String[] tableRow = new String[] { "睡眠时长", "睡眠次数", "离床次数", "体动次数" };
		// Built from the Sleep totals, not from the list sums, and shown with at most one decimal;
		// 12600 seconds displays as "3.5小时".
		double sleepTime = (sleep.getDeepSleep()+sleep.getLightSleep()) / 3600.0;
		DecimalFormat df = new DecimalFormat("#.#");
		String sleepTimeStr = df.format(sleepTime);
		String[] datas = new String[] { sleepTimeStr+ "小时",
				String.valueOf(sleep.getSleepNum()),
				String.valueOf(sleep.getGetupNum()),
				String.valueOf(sleep.getMotionNum()) };
		mTableChart.setDataSet(tableRow, datas);
		mTableChart.invalidate();

		// ----------------------睡眠综合结果End---------------------------------

		// ----------------------周睡眠统计Start-------------------------------
		List<List<Double>> barDataSet = new LinkedList<List<Double>>();
		// Deep values form the first series and light values the second, in the same day order as
		// labels.
		barDataSet.add(deepDatas);
		barDataSet.add(lightDatas);

		mDayBarView.setDataSet(labels, barDataSet);
		mDayBarView.chartRender();
		mDayBarView.invalidate();

		// ----------------------周睡眠统计End-------------------------------
	}


    void showDialog(){
    	DialogHelper dh=new DialogHelper(context);
		if(dlg!=null)
		{
			dlg.dismiss();
			dlg=null;
		}
    	dlg=dh.ShowLoading(R.string.login_ing_en);
    	dlg.setCanceledOnTouchOutside(false);
    	dlg.show();
    	
    }
	/****************************************************************
	 * Function: getFirstData
	 * Description: 初次加载睡眠统计
	 * Input: 开始时间 
	 * Return: void 
	 ****************************************************************/
	private void getFirstData(String startTime) {
		// The dialog stays open until onSuccess or onFailure dismisses it, or until onPause does.
		showDialog();
		try{
			// A start time that is not a number leaves curTime at -1, and later arrow presses step
			// from that value.
			curTime = Long.parseLong(startTime);
		}
		catch(Exception e){
			curTime = -1;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("inquiry.medicalRecord.patient.patientId", mPatientId);
		data.put("startTime", startTime);
		// The result arrives asynchronously in httpHandler.
		HealthModel.getHealthModel(getActivity()).getSleepByWeek(httpHandler, data);
	}

	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "getHeartbeatByDate";

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Dismissed before the response is checked, so the dialog closes whatever the outcome.
			if(dlg!=null && dlg.isShowing()){
				dlg.dismiss();
			}
			// Only a status of 200 with a body is parsed; any other reply is just logged.
			if (responseBody != null && statusCode == 200) {
				String response = new String(responseBody);
				Log.i(TAG, "request get response = " + response);
				if (response == null || response.isEmpty()) {
					return;
				}
				Map<String, String> responMap = JSONUtils
						.parseKeyAndValueToMap(response);
				if (responMap != null) {
					// Only a responseCode equal to HTTP_OK continues. returnObject is itself
					// parsed as JSON holding dateList and sleep.
					if (responMap.get("responseCode").equals(
							HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						Map<String, String> sleepMap = JSONUtils
								.parseKeyAndValueToMap(responMap
										.get("returnObject"));
						List<SleepWeek> sleepWeekList = pJson
								.getSleepWeekList(sleepMap.get("dateList"));
						Sleep sleep = pJson.getSleep(sleepMap.get("sleep"));
						// Charts are shown only for a non-empty list together with a sleep object;
						// otherwise the no-data container is shown. When layout is null the early
						// return is skipped and initChartsView still runs, and its own check stops
						// it only for a null list or sleep.
						if (sleepWeekList != null && sleepWeekList.size() != 0 && sleep != null) {
							if(layout!=null){
								LinearLayout chartViewLay= (LinearLayout)layout.findViewById(R.id.chartviews_lay);
								RelativeLayout noDataLay= (RelativeLayout)layout.findViewById(R.id.no_data_lay);
								chartViewLay.setVisibility(View.VISIBLE);
								noDataLay.setVisibility(View.GONE);
							}
						}else{
							if(layout!=null){
								LinearLayout chartViewLay= (LinearLayout)layout.findViewById(R.id.chartviews_lay);
								RelativeLayout noDataLay= (RelativeLayout)layout.findViewById(R.id.no_data_lay);
								chartViewLay.setVisibility(View.GONE);
								noDataLay.setVisibility(View.VISIBLE);
								return;
							}
						}
						initChartsView(sleepWeekList, sleep);
					}
				}

			} else {
				Log.e(TAG, "server not reply and response code ="
						+ statusCode);
				if (responseBody != null) {
					Log.i(TAG, "request get response = "
							+ new String(responseBody));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// A failed request shows the no-data container when the view exists, and only logs
			// when it does not.
			if(dlg!=null && dlg.isShowing()){
				dlg.dismiss();
			}
			if(layout!=null){
				LinearLayout chartViewLay= (LinearLayout)layout.findViewById(R.id.chartviews_lay);
				RelativeLayout noDataLay= (RelativeLayout)layout.findViewById(R.id.no_data_lay);
				chartViewLay.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
			}
			else{
				Log.i(TAG, "server not reply and response code =" + statusCode);
				if (responseBody != null) {
					Log.i(TAG, "server not reply and response arg2 =" + new String(responseBody));
				}
			}
		}

	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar:
		{
			showDialog();
			// Set before the picker activity starts, so the onStart that follows its return sees
			// it.
			mPickingDate = true;
			Intent intent = new Intent(context,SelectDateActivity.class);
			// onActivityResult does not check this request code or the result code.
			startActivityForResult(intent,100);
		}
			break;
		case R.id.health_next:
			// One day is 86,400,000 ms, which fits in an int before it is added to the long. The
			// label changes before the request goes out.
			curTime += 1000 * 60 * 60 * 24;
			Date nextDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(nextDate,"yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			break;
		case R.id.health_pre:
			curTime -= 1000 * 60 * 60 * 24;
			Date preDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(preDate,"yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			break;
		default:
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Keeps the loading dialog from staying on screen while the fragment is paused, for
		// example while the picker is open.
		if(dlg!=null&&dlg.isShowing())
		{
			dlg.dismiss();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// A picker closed without data reloads nothing and keeps the current label.
		if(data==null)
			return;
		
		String dataStr = data.getStringExtra("dateStr");
		mTvHealthDate.setText(dataStr);
		// Expects the yyyy-MM-dd format. Any field that is missing keeps this month (day 1), and a
		// field that is not a number abandons the reload.
		String[] times=dataStr.split("-");		
		Date date=new Date();
		// The day is set to 1 before the month changes so that, for example, today being the 31st
		// cannot push a 30-day month into the next month.
		date.setDate(1);
		try{
		  for(int i=0;i<times.length;i++)
	        {
			if(i==0)
			date.setYear(Integer.parseInt(times[i])-1900);
			if(i==1)
			date.setMonth(Integer.parseInt((times[i]))-1);
			if(i==2)
			date.setDate(Integer.parseInt(times[i]));
	        }
		}
		catch(Exception e){
			return;
		}
		// Clears hours, minutes and seconds so the request starts at local midnight of the picked
		// day.
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		// getFirstData also updates curTime, so later arrow presses step from the picked date.
		getFirstData(String.valueOf(date.getTime()));
	
	}
}
