/*
 * Shows one day of heart-rate statistics for the patient whose id is read from preferences: a pie
 * chart, a line chart of hourly maximum, minimum and average, a bar chart of hourly abnormal
 * counts, and a summary table. getFirstData stores the requested instant in curTime and sends the
 * request through HealthModel. httpHandler parses the JSON reply, switches between the chart panel
 * and the no-data panel, and passes the hourly list and the day summary to initChartsView. The day
 * comes from onStart (today), the previous and next buttons (curTime shifted by one day), or the
 * date picker's result. mPickingDate stops onStart from overwriting the picked day.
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
import com.fenmefen.yhtp.bean.HeartBeat;
import com.fenmefen.yhtp.bean.HeartbeatHour;
import com.fenmefen.yhtp.model.HealthModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.SelectDateActivity;
import com.fenmefen.yhtp.ui.health.view.HealthBarViewNoMove;
import com.fenmefen.yhtp.ui.health.view.HealthLineViewNoMove;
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
 * @Title:HeartDayFragment.java
 * @Descript: 日统计
 */ 
@SuppressLint("ValidFragment")
public class HeartDayFragment extends Fragment implements View.OnClickListener{
	/**
	 * Set by the Context constructor or, failing that, in onCreate from the activity; used for
	 * preferences, the loading dialog and the date-picker intent.
	 */
	private Context context;
	HealthPieChartView mDayPieView = null;
	/** 心率线图**/
	HealthLineViewNoMove mDayLineView = null;
	/** 异常柱状图**/
	HealthBarViewNoMove mDayBarView = null;
	/** 表格**/
	HealthTableChart mTableChart = null;
	/**
	 * Root of the inflated view; the response handler checks it for null before switching panels.
	 */
	RelativeLayout layout = null;
	TextView mTvHealthDate = null;
	
	/**
	 * Sent as the request parameter inquiry.medicalRecord.patient.patientId.
	 */
	private String mPatientId = "";
	private Dialog dlg = null;
	/** 当前检索的时间**/
	private long curTime = 0;
	/**
	 * Set just before the date picker starts and cleared by the next onStart.
	 */
	private boolean mPickingDate = false;
	public HeartDayFragment() {
		
	}
	/**
	 * The patient id is read once, here or in onCreate. The no-argument constructor leaves context
	 * null and mPatientId empty until onCreate fills them.
	 */
	public HeartDayFragment(Context context){
		super();
		this.context = context;
		MyPreference pfs = MyPreference.getInstance(context);
		mPatientId = pfs.getPatientId();
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Only true after the no-argument constructor.
		if (context == null) {
			context = getActivity();
			mPatientId = MyPreference.getInstance(context).getPatientId();
		}
	}
	/**
	 * 加载资源
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_heart_day, container, false);
		mDayPieView = (HealthPieChartView) layout.findViewById(R.id.heart_day_pie);
		mDayLineView = (HealthLineViewNoMove) layout.findViewById(R.id.heart_line);
		mDayBarView = (HealthBarViewNoMove) layout.findViewById(R.id.health_bar);
		mTableChart = (HealthTableChart) layout.findViewById(R.id.health_table);
		ImageView ivCalendar = (ImageView)layout.findViewById(R.id.calendar);
		// The calendar, previous and next buttons all go to onClick, which tells them apart by
		// view id.
		ivCalendar.setOnClickListener(this);
		TextView tv = (TextView)layout.findViewById(R.id.no_data_msg); 
		tv.setText("未查询到该病患的心率日统计数据");
		mTvHealthDate = (TextView)layout.findViewById(R.id.health_date_text);
		
		ImageView preBtn = (ImageView)layout.findViewById(R.id.health_pre);
		ImageView nextBtn = (ImageView)layout.findViewById(R.id.health_next);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		return layout;
	}
	@Override
	public void onStart(){
		super.onStart();
		// Every start reloads today, except a return from the date picker, whose result loads the
		// chosen day.
		if (mPickingDate) {
			mPickingDate = false;
			return;
		}
		Date now = new Date();
		mTvHealthDate.setText(DateUtil.date2Str(now, "yyyy-MM-dd"));
		getFirstData(String.valueOf(now.getTime()));
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * 初始化心率日统计图表视图
	 */
	private void initChartsView(List<HeartbeatHour> list, HeartBeat beat){
		/**绑定数据**/
		/** 饼状图**/
		double abNomalCount = 0;
		/** 图表x轴信息**/
		List<String> labels = new ArrayList<String>();
		/** 每个点的最大值**/
		List<Double> maxLineDatas = new ArrayList<Double>();
		/** 每个点的最小值**/
		List<Double> minLineDatas = new ArrayList<Double>();
		/** 每个点的平均值**/
		List<Double> avgLineDatas = new ArrayList<Double>();
		/** 每个点的心率异常值**/
		List<Double> abnomalDatas = new ArrayList<Double>();
		/** 柱状图的y轴最大值**/
		double maxAbNomalCount = 10;
		// Sums the abnormal counts and keeps the largest, which never drops below the starting 10.
		// For hourly abnormal counts 3, 12 and 7, abNomalCount is 22, the maximum is 12, and the
		// bar axis maximum below is 17.
		for(int i = 0; i < list.size(); i++){
			abNomalCount += list.get(i).getHeartbeatAbnormal();
			if(maxAbNomalCount < list.get(i).getHeartbeatAbnormal()){
				maxAbNomalCount = list.get(i).getHeartbeatAbnormal();
			}
			labels.add(list.get(i).getHeartbeatHourName());
			maxLineDatas.add((double)list.get(i).getHeartbeatMax());
			minLineDatas.add((double)list.get(i).getHeartbeatMin());
			avgLineDatas.add((double)list.get(i).getHeartbeatAvg());
			abnomalDatas.add((double) list.get(i).getHeartbeatAbnormal());
		}
		/** 日时间已1440个单位**/
		mDayPieView.setCount(list.size()*60, abNomalCount);
		mDayPieView.chartRender();
		Log.e("mDayPieView", "invalidate");
		mDayPieView.invalidate();

		mDayLineView.setLineLabels(labels);
		mDayLineView.setLineDataSet(maxLineDatas, minLineDatas, avgLineDatas);
		mDayLineView.initView();
		mDayLineView.setTitleText("心率（次/分钟）", "时间（时）");
		mDayLineView.invalidate();
		
		List<List<Double> > barDataSet = new LinkedList<List<Double> >();
		barDataSet.add(abnomalDatas);
		mDayBarView.setDataSet(labels, barDataSet);
		mDayBarView.setAxisMax(maxAbNomalCount + 5);
		mDayBarView.setTitleText("异常次数", "时间（时）");
		mDayBarView.chartRender();
		mDayBarView.invalidate();
		
		// rowTitles and datas each hold five entries; the first entry pairs an empty title with
		// the row label.
		mTableChart.initView(2, 5);
		// "#.00" gives two decimals and drops a leading zero, so 5.678 becomes "5.68" and 0.5
		// becomes ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		String rowTitles[]={"","最大值","最小值","平均值","标准差"};
		String datas[]={"心率",String.valueOf(beat.getHeartbeatMax()),
				String.valueOf(beat.getHeartbeatMin()),
				String.valueOf(beat.getHeartbeatAvg()),
				df.format(beat.getHeartbeatStt())};
		mTableChart.setDataSet(rowTitles, datas);
		mTableChart.invalidate();
	}
	/**
	 *  显示提示框
	 */
	void showDialog() {
		DialogHelper dh = new DialogHelper(context);
		// Dismisses any earlier dialog first, so dlg only ever refers to the newest one.
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		// 日志标志
		private final String TAG = "getHeartbeatByDate";

		@Override
		public void onSuccess(int responseStatus, Header[] headers, byte[] responseData) {
			// Dismisses the dialog before any return, so it closes on every reply path.
			if (dlg != null && dlg.isShowing()){
				dlg.dismiss();
			}
			final int OK = 200;
			// A non-200 status or an empty body only logs and returns, leaving the current charts
			// as they are.
			if (responseData == null || responseStatus != OK) {
				Log.e(TAG, "server not reply and response code ="
						+ responseStatus);
				if (responseData != null) {
					String responseBody = new String(responseData);
					Log.i(TAG, "request get response = " + responseBody);
				}

				return;
			}
			String responseBody = new String(responseData);
			Log.i(TAG, "request get response = " + responseBody);

			if (responseBody == null || responseBody.isEmpty()) {
				return;
			}
			// 解析返回信息
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(responseBody);
			// The reply must carry a responseCode equal to HttpStatusEnum.HTTP_OK. Its
			// returnObject is itself JSON, holding hourList and heartbeat strings that PaserJson
			// turns into beans.
			if (responMap == null
					|| !responMap.get("responseCode").equals(
							HttpStatusEnum.HTTP_OK.getValue())) {
				return;
			}
			PaserJson pJson = new PaserJson();
			Map<String, String> heartDayMap = JSONUtils
					.parseKeyAndValueToMap(responMap.get("returnObject"));
			List<HeartbeatHour> heartHourList = pJson.getHeartHourList(heartDayMap
				.get("hourList"));
			HeartBeat heartbeat = pJson.getHeartbeat(heartDayMap.get("heartbeat"));
			// An empty hour list or a missing summary shows the no-data panel instead of the
			// charts.
			if(heartHourList== null || heartHourList.size()== 0
					|| heartbeat == null){
				if(layout != null){
					LinearLayout chartViewLay = (LinearLayout)layout.findViewById(R.id.chartviews_lay);
					RelativeLayout noDataLay = (RelativeLayout)layout.findViewById(R.id.no_data_lay);
					chartViewLay.setVisibility(View.GONE);
					noDataLay.setVisibility(View.VISIBLE);
					return;
				}
			}else{
				/**隐藏无数据提示，显示图表**/
				if(layout != null){
					LinearLayout chartViewLay = (LinearLayout)layout.findViewById(R.id.chartviews_lay);
					RelativeLayout noDataLay = (RelativeLayout)layout.findViewById(R.id.no_data_lay);
					chartViewLay.setVisibility(View.VISIBLE);
					noDataLay.setVisibility(View.GONE);
				}
			}
			
			// Draws all four charts from the parsed data.
			initChartsView(heartHourList, heartbeat);
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			// On failure the no-data panel is shown whenever the view exists. The status and body
			// are logged only when layout is null.
			if (dlg != null && dlg.isShowing()){
				dlg.dismiss();
			}
			if(layout != null){
				LinearLayout chartViewLay = (LinearLayout)layout.findViewById(R.id.chartviews_lay);
				RelativeLayout noDataLay = (RelativeLayout)layout.findViewById(R.id.no_data_lay);
				chartViewLay.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
			}
			else{
				Log.i(TAG, "server not reply and response code ="
						+ arg0);
				if (arg2 != null) {
					String responseBody = new String(arg2);
					Log.i(TAG, "server not reply and response arg2 =" + responseBody);
				}
			}
		}

	};
	/**
	 * 获取对应时间点的心率日统计数据
	 * @param startTime unix时间戳 单位毫秒（new Date().getTime()）
	 */
	private void getFirstData(String startTime){
		try {
			// If startTime does not parse, curTime becomes -1, and the previous and next buttons
			// then shift from that value.
			curTime = Long.parseLong(startTime);
		} catch (Exception e) {
			curTime = -1;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("inquiry.medicalRecord.patient.patientId", mPatientId);

		data.put("startTime", startTime);
		Log.d("HeartDayFragment", "startTime=" + startTime);
		
		// The reply arrives later in httpHandler; this method returns without waiting.
		HealthModel.getHealthModel(getActivity()).getHeartbeatByDate(httpHandler,data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	
	@Override public void onClick(View v) {
		switch(v.getId()) {
		case R.id.health_pre:
			// Steps back exactly 86,400,000 ms (24 hours). The int product fits well below
			// Integer.MAX_VALUE.
			curTime -= 1000 * 60 * 60 * 24;
			Date preDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(preDate, "yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			return;
		case R.id.health_next:
			// Steps forward the same 24 hours from the last requested instant.
			curTime  += 1000 * 60 * 60 * 24;
			Date nextDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(nextDate, "yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			return;
		case R.id.calendar:
			// Opens the loading dialog before the picker starts; onPause or the next reply
			// dismisses it.
			showDialog();
			// onActivityResult handles any result that carries data, whatever its request code.
			Intent intent = new Intent(context, SelectDateActivity.class);
			mPickingDate = true;
			HeartDayFragment.this.startActivityForResult(intent, 100);
			return;
		default:
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the dialog so it does not stay open while the fragment is paused.
		if (dlg != null && dlg.isShowing()){
			dlg.dismiss();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data leaves the shown date and charts unchanged.
		if(data != null) {
			String dataStr = data.getStringExtra("dateStr");
			mTvHealthDate.setText(dataStr);
			// dateStr is split on "-" into year, month and day parts, in the yyyy-MM-dd order used
			// for the label.
			String[] times = dataStr.split("-");
			Date date = new Date();
			// Setting the day to 1 before changing the month stops a rollover. For example, on the
			// 31st, setting a 30-day month would otherwise move the date into the following month.
			date.setDate(1);
			try {
				for(int i=0;i<times.length;i++){
					// Date counts years from 1900 and months from 0, so the picked month 1 becomes
					// 0. Any part missing from dateStr keeps this month (day 1). A part that does not
					// parse returns before any request is sent.
					if (i == 0) date.setYear(Integer.parseInt(times[i]) - 1900);
					if (i == 1) date.setMonth(Integer.parseInt(times[i]) - 1);
					if (i == 2) date.setDate(Integer.parseInt(times[i]));
				}
			} catch (Exception e) {
				return;
			}
			// Clears the time of day so the request starts at local midnight of the picked day;
			// milliseconds are left as they were.
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			getFirstData(String.valueOf(date.getTime()));
		}
	}
}
