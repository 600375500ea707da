/*
 * Shows one day of respiration statistics for the patient id read from MyPreference, as a pie
 * chart, line chart, bar chart and summary table. getFirstData records the requested day in
 * curTime, shows a loading dialog and sends the patient id and start time through HealthModel.
 * httpHandler parses the JSON reply, switches between the chart area and the no-data area, and
 * passes the parsed hour list and day summary to initChartsView. The previous and next arrows
 * shift curTime by one day, and the calendar opens SelectDateActivity, whose result is turned into
 * a midnight timestamp. The loading dialog field is shared by the request path, the click handler
 * and onPause.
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
import com.fenmefen.yhtp.bean.Breath;
import com.fenmefen.yhtp.bean.BreathDay;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 
 * 【简要描述】：BreathDayFragment.java
 * 【功能详细描述】：呼吸日统计
 */
@SuppressLint("ValidFragment")
public class BreathDayFragment extends Fragment implements View.OnClickListener{
	
	HealthPieChartView mDayPieView = null;
	HealthLineViewNoMove mDayLineView = null;
	HealthBarViewNoMove mDayBarView = null;
	HealthTableChart mTableChart = null;
	RelativeLayout layout = null;
	TextView mTvHealthDate = null;
	
	private Context context;
	/**
	 * Filled either by the Context constructor or, when the system used the no-argument
	 * constructor, by onCreate.
	 */
	private String mPatientId = "";
	/**
	 * Millisecond timestamp of the day last requested; the arrows step from it, and it is -1 if
	 * getFirstData could not parse its argument.
	 */
	private long curTime = 0;
	/**
	 * Set just before the date picker opens; the next onStart clears it and skips its reload,
	 * because onActivityResult requests the picked day instead.
	 */
	private boolean mPickingDate = false;
	
	public BreathDayFragment() {
	}

	@SuppressLint("ValidFragment")
	public BreathDayFragment(Context context) {
		this.context = context;
		mPatientId = MyPreference.getInstance(context).getPatientId();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment rebuilt through the empty constructor has no context, so the activity is used
		// and the patient id is read again.
		if (context == null) {
			context = getActivity();
			mPatientId = MyPreference.getInstance(context).getPatientId();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The heart-day layout is reused; the title, line-chart title and no-data texts are
		// overwritten below for respiration.
		layout = (RelativeLayout)inflater.inflate(R.layout.fragment_heart_day, container, false);
		mDayPieView = (HealthPieChartView) layout.findViewById(R.id.heart_day_pie);
		mDayLineView = (HealthLineViewNoMove) layout.findViewById(R.id.heart_line);
		mDayBarView = (HealthBarViewNoMove) layout.findViewById(R.id.health_bar);
		mTableChart = (HealthTableChart)layout.findViewById(R.id.health_table);
		mTvHealthDate = (TextView)layout.findViewById(R.id.health_date_text);
		((TextView)layout.findViewById(R.id.title)).setText("呼吸日统计***");
		((TextView)layout.findViewById(R.id.line_title)).setText("呼吸记录");
		((TextView)layout.findViewById(R.id.no_data_msg)).setText("未查询到该病患的呼吸日统计数据");
		
		ImageView ivCalendar = (ImageView)layout.findViewById(R.id.calendar);
		ivCalendar.setOnClickListener(this);
		
		ImageView preBtn = (ImageView)layout.findViewById(R.id.health_pre);
		ImageView nextBtn = (ImageView)layout.findViewById(R.id.health_next);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		return layout;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Every start, except the return from the date picker, reloads today's data and resets
		// curTime, so a day chosen before the fragment was stopped is not kept.
		if (mPickingDate) {
			mPickingDate = false;
			return;
		}
		Date now = new Date();
		mTvHealthDate.setText(DateUtil.date2Str(now, "yyyy-MM-dd"));
		getFirstData(String.valueOf(now.getTime()));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 
	 * 【简要描述】：设置饼状图、折线图、柱状图和表格的值
	 * 【参数说明】：List<BreathDay> list, Breath breath
	 * 【返回类型】：void
	 */
	private void initChartsView(List<BreathDay> list ,Breath breath) {
		double abNomalCount = 0;
		List<String> labels = new ArrayList<String>();
		List<Double> maxLineDatas = new ArrayList<Double>();
		List<Double> minLineDatas = new ArrayList<Double>();
		List<Double> avgLineDatas = new ArrayList<Double>();
		List<Double> abnomalDatas = new ArrayList<Double>();
		// Each BreathDay is one chart position, and every series is filled in list order so that
		// index i matches labels.get(i).
		for (int i=0;i < list.size();i++) {
			//计算异常值的总和
			abNomalCount += list.get(i).getRespirationAbnormal();
			//折线图相应的数据
			labels.add(list.get(i).getRespirationHourName());
			maxLineDatas.add(list.get(i).getRespirationMax());
			minLineDatas.add(list.get(i).getRespirationMin());
			avgLineDatas.add(list.get(i).getRespirationAvg());
			abnomalDatas.add(list.get(i).getRespirationAbnormal());
		}
		
		//初始化饼状图
		mDayPieView.setCount(list.size()*60, abNomalCount);
		mDayPieView.chartRender();
		Log.e("mDayPieView", "invalidate");
		mDayPieView.invalidate();
		
		//设置折线图的labels和值
		mDayLineView.setLineLabels(labels);
		mDayLineView.setLineDataSet(maxLineDatas,minLineDatas,avgLineDatas);
		mDayLineView.setTitleText("呼吸（次/分钟）", "时间（时）");
		mDayLineView.initView();
		mDayLineView.invalidate();
		
		//初始化柱状图
		List<List<Double>> barDataSet = new LinkedList<List<Double>>();
		barDataSet.add(abnomalDatas);
		mDayBarView.setDataSet(labels, barDataSet);
		mDayBarView.setTitleText("异常次数", "时间（时）");
		// The bar axis maximum is the day's highest respiration rate, or the largest abnormal
		// count when that is higher.
		mDayBarView.setAxisMax(Math.max(breath.getRespirationMax(), Collections.max(abnomalDatas)));
		mDayBarView.chartRender();
		mDayBarView.invalidate();
		
		//初始化表格
		mTableChart.initView(2, 5);
		// With "#.00", 3.456 prints "3.46" and 0.5 prints ".50", without a leading zero.
		DecimalFormat df = new DecimalFormat("#.00");//保留两位小数
		String [] rowTitles = new String[]{"","最大值","最小值","平均值","标准差"};
		String [] datas = new String[]{"呼吸率",String.valueOf(breath.getRespirationMax()),
				String.valueOf(breath.getRespirationMin()),String.valueOf(breath.getRespirationAvg()),
				df.format(breath.getRespirationStt())};
		//给表格设置数据
		mTableChart.setDataSet(rowTitles, datas);
		mTableChart.invalidate();
	}
	
	
	/**
	 * 【简要描述】：获取数据
	 * 【参数说明】：String startTime
	 * 【返回类型】：void
	 */
	private void getFirstData(String startTime) {
		// The dialog opened here is dismissed in onSuccess or onFailure, whichever runs.
		showDialog();
		try {
			// An unparsable string leaves curTime at -1, and the arrows then step from that value.
			curTime = Long.parseLong(startTime);
		}
		catch(Exception e) {
			curTime = -1;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("inquiry.medicalRecord.patient.patientId", mPatientId);
		data.put("startTime", startTime);
		
		// Asynchronous: the charts are only updated later, from httpHandler.
		HealthModel.getHealthModel(getActivity()).getBreathByDate(httpHandler, data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	//请求回调的
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			private final String TAG="getHeartbeatByDate";
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The dialog is dismissed first, so it closes on every reply, including ones
				// dropped below.
				if(dlg!=null){
					dlg.dismiss();
					dlg=null;
				}
				// Only a body with status 200 is parsed; any other reply is logged and leaves the
				// charts as they were.
				if (arg2 != null
						&& 200 == arg0) {

					String response = new String(arg2);
					Log.i(TAG, "request get response = " + response);
					if (response == null || response.isEmpty()) {
						return;
					}
					// 解析json
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					// Bodies whose responseCode differs from HttpStatusEnum.HTTP_OK's value are
					// ignored without changing the display.
					if (responMap == null
							|| !responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						return;
					}
					PaserJson pJson = new PaserJson();
					// returnObject is itself a JSON object; its "hourList" feeds the charts and
					// its "respiration" feeds the table and the bar axis.
					Map<String, String> heartDayMap = JSONUtils.parseKeyAndValueToMap(responMap.get("returnObject"));
					List<BreathDay> breathList = pJson.getBreathDayList(heartDayMap.get("hourList"));
					Breath breath = pJson.getBreath(heartDayMap.get("respiration"));
					// Charts are shown only when there is at least one hourly entry and the day
					// summary parsed.
					if (breathList != null && breathList.size() != 0 && breath != null) {
						if(layout!=null){
							LinearLayout chartViewLay = (LinearLayout)layout.findViewById(R.id.chartviews_lay);
							RelativeLayout noDataLay = (RelativeLayout)layout.findViewById(R.id.no_data_lay);
							chartViewLay.setVisibility(View.VISIBLE);
							noDataLay.setVisibility(View.GONE);
						}
					}else{
						if(layout!=null){
							LinearLayout chartViewLay = (LinearLayout)layout.findViewById(R.id.chartviews_lay);
							RelativeLayout noDataLay = (RelativeLayout)layout.findViewById(R.id.no_data_lay);
							chartViewLay.setVisibility(View.GONE);
							noDataLay.setVisibility(View.VISIBLE);
							// When there is no data, this returns before initChartsView, so the
							// hidden charts keep their old values.
							return;
						}
					}
					initChartsView(breathList,breath);
				} else {
					Log.e(TAG, "server not reply and response code ="
							+ arg0);
					if(arg2!=null){
						Log.i(TAG, "request get response = "
								+ new String(arg2));
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Any transport or HTTP failure shows the no-data message instead of the charts.
				if(dlg!=null){
					dlg.dismiss();
					dlg=null;
				}
				if(layout!=null){
					LinearLayout chartViewLay = (LinearLayout)layout.findViewById(R.id.chartviews_lay);
					RelativeLayout noDataLay = (RelativeLayout)layout.findViewById(R.id.no_data_lay);
					chartViewLay.setVisibility(View.GONE);
					noDataLay.setVisibility(View.VISIBLE);
				}else{
					Log.i(TAG, "server not reply and response code ="
							+ arg0);
					if(arg2!=null){
						Log.i(TAG, "server not reply and response arg2 ="
								+ new String(arg2));
					}
				}
			}
		};
		
		/**
		 * Holds at most one loading dialog; the fragment, the handler and the click path all
		 * dismiss and replace it through this field.
		 */
		private Dialog dlg = null;
		/**
		 * Any dialog still open is dismissed before a new one is created, so repeated requests
		 * never stack dialogs.
		 */
		private void showDialog() {
			DialogHelper dh = new DialogHelper(context);
			if (dlg != null) {
				dlg.dismiss();
				dlg=null;
			}
			dlg = dh.ShowLoading(R.string.login_ing_en);
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.calendar:
				// The loading dialog opened here is closed by onPause once the picker activity
				// covers this one.
				showDialog();
				Intent intent = new Intent(context,SelectDateActivity.class);
				// Must be set before startActivityForResult, so that the onStart that runs on
				// return sees it.
				mPickingDate = true;
				startActivityForResult(intent, 100);
				break;
			case R.id.health_pre:
				// 86400000 ms is 24 × 60 × 60 × 1000, one day earlier; the label is updated before
				// the request.
				curTime -= 86400000;
				Date preDate = new Date(curTime);
				mTvHealthDate.setText(DateUtil.date2Str(preDate, "yyyy-MM-dd"));
				
				//重新获取数据
				getFirstData(String.valueOf(curTime));
				break;
			case R.id.health_next:
				// Same one-day step forward; nothing stops the user from moving past today.
				curTime += 86400000;
				Date nextDate = new Date(curTime);
				mTvHealthDate.setText(DateUtil.date2Str(nextDate, "yyyy-MM-dd"));
				
				//重新获取数据
				getFirstData(String.valueOf(curTime));
				break;
			default:
					break;
			}
		}
		@Override
		public void onPause() {
			super.onPause();
			// The dialog is only dismissed, not cleared, so the next showDialog dismisses it again
			// before replacing it.
			if(dlg!=null&&dlg.isShowing()){
				dlg.dismiss();
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A picker closed without a result returns no Intent, which keeps the current day and
			// its charts.
			if(data== null){
				return;
			}
			String dataStr = data.getStringExtra("dateStr");
			mTvHealthDate.setText(dataStr);
			// The string is split on '-' into year, month and day parts; the label shows it as
			// received, even if parsing fails below.
			String [] times = dataStr.split("-");
			Date date = new Date();
			// 先设为当月1日，避免设置月份时因当前日期超出目标月天数而跳到下个月
			date.setDate(1);
			try{
				// Year is stored minus 1900 and month minus 1, so month part "3" becomes
				// setMonth(2). Missing parts keep today's values, and extra parts are ignored.
				for (int i=0;i<times.length;i++) {
					if (i == 0) {
						date.setYear(Integer.parseInt(times[i])-1900);
					}
					if (i == 1) {
						date.setMonth(Integer.parseInt(times[i])-1);
					}
					if (i == 2) {
						date.setDate(Integer.parseInt(times[i]));
					}
				}
			}
			catch (Exception e) {
				// A non-numeric part abandons the reload, leaving the previous charts under the
				// new label.
				return;
			}
			// Clears hours, minutes and seconds, so the request starts from local midnight of the
			// picked day.
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			//重新获取数据
			getFirstData(String.valueOf(date.getTime()));
		}
}
