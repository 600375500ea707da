/*
 * Shows a patient's weekly heart-rate statistics as a pie chart, a max/min/average line chart, an
 * abnormal-count bar chart and a summary table. Each fetch goes through getFirstData, which shows
 * a loading dialog, records the start time in curTime and asks HealthModel for week data through
 * the shared httpHandler. The handler dismisses the dialog and either shows the no-data layout or
 * passes the parsed list and summary to initChartsView. The start time comes from today in
 * onStart, from the previous and next arrows shifting curTime, or from the date picker result,
 * with mPickingDate stopping onStart from resetting to today after the picker is launched.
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
import com.fenmefen.yhtp.bean.HeartBeatWeek;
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
 * Lint flags fragments with non-default constructors because the system recreates fragments
 * through the no-argument one; that path is why onCreate fills in context and mPatientId.
 */
@SuppressLint("ValidFragment")
public class HeartWeekFragment extends Fragment implements View.OnClickListener {

	HealthPieChartView mDayPieView = null;
	HealthLineViewNoMove mDayLineView = null;
	HealthBarViewNoMove mDayBarView = null;
	HealthTableChart mTableChart = null;
	TextView mTvHealthDate = null;

	private String mPatientId = "";

	RelativeLayout layout = null;

	private Dialog dlg = null;
	/**
	 * Start time in milliseconds of the latest request, or -1 when the passed string did not
	 * parse; the arrow buttons step from this value.
	 */
	private long curTime = 0;
	/**
	 * Set when the date picker is launched so that the next onStart skips its reset to today once;
	 * onStart clears it again.
	 */
	private boolean mPickingDate = false;
	private Context context;
	
	public HeartWeekFragment() {
	}
	/**
	 * With the no-argument constructor, context and mPatientId are filled in onCreate.
	 */
	public HeartWeekFragment(Context context) {
		this.context = context;
		this.mPatientId = MyPreference.getInstance(context).getPatientId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
			mPatientId = MyPreference.getInstance(context).getPatientId();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept in layout because the response handler later toggles chartviews_lay and
		// no_data_lay inside it.
		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_heart_day, container, false);
		
		mDayPieView = (HealthPieChartView) layout.findViewById(R.id.heart_day_pie);
		mDayLineView = (HealthLineViewNoMove) layout.findViewById(R.id.heart_line);
		mDayBarView = (HealthBarViewNoMove) layout.findViewById(R.id.health_bar);
		mTableChart = (HealthTableChart) layout.findViewById(R.id.health_table);
		ImageView ivCalendar = (ImageView) layout.findViewById(R.id.calendar);
		ivCalendar.setOnClickListener(this);
		TextView tv = (TextView) layout.findViewById(R.id.no_data_msg);
		tv.setText("未查询到该病患的心率周统计数据");
		mTvHealthDate = (TextView) layout.findViewById(R.id.health_date_text);
		ImageView preBtn = (ImageView) layout.findViewById(R.id.health_pre);
		ImageView nextBtn = (ImageView) layout.findViewById(R.id.health_next);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mPickingDate) {
			mPickingDate = false;
			return;
		}
		// 获取现在的时间
		Date now = new Date();
		mTvHealthDate.setText(DateUtil.date2Str(now, "yyyy-MM-dd"));
		// Every onStart, except the return from the date picker, resets the shown date to today and
		// refetches, so returning to the fragment discards a date chosen with the arrows or calendar.
		getFirstData(now.getTime()+"");
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Adds one entry per list element to the labels, the three line series and the bar series in
	 * the same order, so index i of every series belongs to the same label; the summary bean fills
	 * only the table.
	 */
	private void initChartsView(List<HeartBeatWeek> list, HeartBeat beat) {
		double abnomalCount = 0.0;
		List<String> labels = new ArrayList<String>();
		List<Double> maxLineDatas = new ArrayList<Double>();
		List<Double> minLineDatas = new ArrayList<Double>();
		List<Double> avgLineDatas = new ArrayList<Double>();
		List<Double> abnomalDatas = new ArrayList<Double>();
		// Floor for the bar axis: when every abnormal count is 10 or less the axis max is 15, and
		// a largest count of 12 gives 17.
		double maxAbNomalCount = 10;
		for (int i = 0; i < list.size(); i++) {
			abnomalCount += list.get(i).getHeartbeatAbnormal();
			if(maxAbNomalCount < list.get(i).getHeartbeatAbnormal()){
				maxAbNomalCount = list.get(i).getHeartbeatAbnormal();
			}
			labels.add(list.get(i).getHeartbeatDateName());
			maxLineDatas.add(Double.valueOf(list.get(i).getHeartbeatMax()));
			minLineDatas.add(Double.valueOf(list.get(i).getHeartbeatMin()));
			avgLineDatas.add(Double.valueOf(list.get(i).getHeartbeatAvg()));
			abnomalDatas.add(Double.valueOf(list.get(i).getHeartbeatAbnormal()));
		}

		// The pie total is 60 per entry, so a seven-entry list gives 420 against the summed
		// abnormal count.
		mDayPieView.setCount(60 * list.size(), abnomalCount);
		mDayPieView.chartRender();
		Log.e("mDayPieView", "invalidate");
		mDayPieView.invalidate();

		mDayLineView.setLineLabels(labels);
		mDayLineView.setLineDataSet(maxLineDatas, minLineDatas, avgLineDatas);
		mDayLineView.initView();
		mDayLineView.setTitleText("心率（次/分钟）", "时间（星期）");
		mDayLineView.invalidate();

		// The bar view takes a list of series; here the abnormal counts form the only one.
		List<List<Double>> barDataSet = new LinkedList<List<Double>>();
		barDataSet.add(abnomalDatas);

		mDayBarView.setAxisMax(maxAbNomalCount + 5);
		mDayBarView.setTitleText("异常次数", "时间（星期）");
		mDayBarView.setDataSet(labels, barDataSet);
		mDayBarView.chartRender();
		mDayBarView.invalidate();

		mTableChart.initView(2, 5);
		//小数点格式化
		DecimalFormat df = new DecimalFormat("#.00");
		// Both arrays hold five entries, and the first pairs an empty title with the label column.
		String[] rowTitles = new String[] { "", "最大值", "最小值", "平均值", "标准差" ,};
		String[] datas = new String[] { "心率", String.valueOf(beat.getHeartbeatMax()), String.valueOf(beat.getHeartbeatMin()),
				String.valueOf(beat.getHeartbeatAvg()), df.format(beat.getHeartbeatStt()), };

		mTableChart.setDataSet(rowTitles, datas);
		mTableChart.invalidate();

	}
	/**
	 * Dismisses any earlier loading dialog before showing a new one, so repeated taps or fetches
	 * leave only the latest one in dlg; touches outside do not close it.
	 */
	void showDialog(){
		
		DialogHelper dh = new DialogHelper(context);
		if (dlg != null){
			dlg.dismiss();
			dlg = null;
		}
		 dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	
	/**
	 * The start time string is parsed into curTime and also sent unchanged; the result arrives
	 * asynchronously on httpHandler.
	 */
	private void getFirstData(String startTime) {
		showDialog();
		try {
			curTime = Long.parseLong(startTime);
		} catch (Exception e) {
			curTime = -1;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("inquiry.medicalRecord.patient.patientId", mPatientId);
		data.put("startTime", startTime);
		Log.d("HeartDayFragment", "startTime=" + startTime);
		HealthModel.getHealthModel(getActivity()).getHeartbeatByWeek(httpHandler, data);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		// The loading dialog shown here is closed by onPause once the picker activity pauses this
		// fragment.
		case R.id.calendar:{
			showDialog();
			Intent intent = new Intent(context,SelectDateActivity.class);
			mPickingDate = true;
			this.startActivityForResult(intent, 100);
			break;			
		}
		case R.id.health_pre:
			// Each arrow moves curTime by one day, 86,400,000 ms, updates the label and refetches
			// from the new time.
			curTime -= 24 * 60 * 60 * 1000;
			Date preDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(preDate, "yyyy-MM-dd"));
			getFirstData(curTime + "");
			break;
		case R.id.health_next:
			curTime += 24 * 60 * 60 * 1000;
			Date nextDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(nextDate, "yyyy-MM-dd"));
			getFirstData(curTime + "");
			break;
		default:
			break;
		}	
	}
	@Override
	public void onPause() {
		super.onPause();
		// Closes the loading dialog when the fragment leaves the foreground, for example while the
		// date picker is open.
		if(dlg!=null&&dlg.isShowing()){
			dlg.dismiss();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries an Intent is used; requestCode and resultCode are not checked.
		if(data!=null){
			String dataStr = data.getStringExtra("dateStr");
			mTvHealthDate.setText(dataStr);
			// Parts past the third are ignored, and a missing part keeps this month (day 1) for that
			// field. A non-numeric part returns early, leaving the label already set to the raw
			// string.
			String[] times = dataStr.split("-");
			Date date = new Date();
			// The day is set to 1 before the month so that changing the month cannot roll over: on
			// the 31st, setting month 2 would otherwise land in March.
			date.setDate(1);
			try {
				for (int i = 0 ; i<times.length;i++){
					if(i==0){
						date.setYear(Integer.parseInt(times[i])-1900);
					}
					if(i==1){
						date.setMonth(Integer.parseInt(times[i])-1);
					}
					if(i==2){
						date.setDate(Integer.parseInt(times[i]));
					}
				}			
			} catch (Exception e) {
				return;
			}	
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			getFirstData(date.getTime()+"");
		}
		
	}
	
	
	

	/**
	 * Shared by every fetch; both callbacks dismiss the loading dialog first.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler(){

		private final String TAG = "getHeartbeatByDate";
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			
			if(dlg!=null&&dlg.isShowing()){
				dlg.dismiss();
			}
			
			// A null body or a non-200 status returns after logging and leaves the charts and the
			// no-data layout as they were.
			if (arg2 == null || arg0 != 200) {
				Log.e(TAG, "server not reply and response code =" + arg0);
				if (arg2 != null){
					Log.i(TAG, "request get response = " + new String(arg2));
				}
				return;
			}
			String response = new String(arg2);
			Log.i(TAG, "request get response = " + response);
			if (response == null || response.isEmpty()){
				return;
			}
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			// Only a responseCode equal to the value of HTTP_OK continues; the payload is nested,
			// with returnObject holding dateList for the per-entry list and heartbeat for the
			// summary.
			if (responMap == null || !responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())){
				return;
			}
			
			PaserJson pJson = new PaserJson();
			Map<String, String> heartDayMap = JSONUtils.parseKeyAndValueToMap(responMap.get("returnObject"));
			List<HeartBeatWeek> heartHourList = pJson.getHeartWeekList(heartDayMap.get("dateList"));
			HeartBeat heartbeat = pJson.getHeartbeat(heartDayMap.get("heartbeat"));
			// An empty list or a missing summary shows the no-data layout in place of the charts.
			if (heartHourList == null || heartHourList.size() == 0 || heartbeat == null){
				//数据为空,显示无数据
				if(layout != null){
					LinearLayout chartViewLay = (LinearLayout) layout.findViewById(R.id.chartviews_lay);
					RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
					chartViewLay.setVisibility(View.GONE);
					noDataLay.setVisibility(View.VISIBLE);
					return;
				}
				
			}else{
				// Visibility is switched back here because an earlier empty response or failure
				// may have hidden the charts.
				if(layout != null){
					LinearLayout chartViewLay = (LinearLayout) layout.findViewById(R.id.chartviews_lay);
					RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
					chartViewLay.setVisibility(View.VISIBLE);
					noDataLay.setVisibility(View.GONE);
				}
			}
			initChartsView(heartHourList, heartbeat);
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			if(dlg!=null&&dlg.isShowing()){
				dlg.dismiss();
			}
			// A failure also shows the no-data layout; the logging below runs only when layout is
			// null, because this branch returns.
			if(layout != null){
				LinearLayout chartViewLay = (LinearLayout) layout.findViewById(R.id.chartviews_lay);
				RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
				chartViewLay.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
				return;
			}
			Log.i(TAG, "server not reply and response code =" + arg0);
			if (arg2 != null){
				Log.i(TAG, "server not reply and response arg2 =" + new String(arg2));
			}
		}
		
	};

	
}
