/*
 * Shows a patient's weekly breathing statistics as a pie chart, a line chart, a bar chart and a
 * summary table. onStart, the previous and next buttons, and the date picker result all call
 * getFirstData. getFirstData opens a loading dialog, stores the requested time in curTime and
 * sends a request that httpHandler answers. The handler closes the dialog and either shows the
 * no-data panel or reveals the charts and fills them through initChartsView. The mPickingDate flag
 * stops the onStart that follows the picker from overwriting the chosen date with today.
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
import com.fenmefen.yhtp.bean.BreathWeek;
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

@SuppressLint("ValidFragment")
public class BreathWeekFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * These four chart views are looked up in onCreateView and filled only by initChartsView.
	 */
	HealthPieChartView mDayPieView = null;
	HealthLineViewNoMove mDayLineView = null;
	HealthBarViewNoMove mDayBarView = null;
	HealthTableChart mTableChart = null;
	
	TextView mTvHealthDate = null;
	/**
	 * Sent with every request, and read from MyPreference either by the Context constructor or by
	 * onCreate.
	 */
	private String mPatientId = "";
	RelativeLayout layout = null;
	/**
	 * The single loading dialog; showDialog dismisses any earlier one before creating the next.
	 */
	private Dialog dlg = null;
	/**
	 * Milliseconds of the last requested start time, used as the base for the previous and next
	 * steps; it is -1 when the requested string did not parse.
	 */
	private long curTime = 0;
	/**
	 * Set just before the date picker opens and cleared by the next onStart, so that onStart skips
	 * one reload.
	 */
	private boolean mPickingDate = false;
	
	public BreathWeekFragment() {
		
	}
	
	@SuppressLint("ValidFragment")
	public BreathWeekFragment(Context context) {
		this.context = context;
		this.mPatientId = MyPreference.getInstance(context)
				.getPatientId();
	}
	
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken when the no-argument constructor was used, so context and patient id come from the
		// host activity instead.
		if (context == null) {
			context = getActivity();
			mPatientId = MyPreference.getInstance(context).getPatientId();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		
		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_heart_day, container, false);
		mDayPieView = (HealthPieChartView) layout.findViewById(R.id.heart_day_pie);
		mDayLineView = (HealthLineViewNoMove) layout.findViewById(R.id.heart_line);
		mDayBarView = (HealthBarViewNoMove) layout.findViewById(R.id.health_bar);
		mTableChart = (HealthTableChart) layout.findViewById(R.id.health_table);
		
		TextView tv = (TextView) layout.findViewById(R.id.title);
		// The layout is shared with other health screens, so the titles and no-data text are set
		// here.
		tv.setText("呼吸周统计***");
		mTvHealthDate = (TextView) layout.findViewById(R.id.health_date_text);
		tv = (TextView) layout.findViewById(R.id.line_title);
		tv.setText("呼吸记录");
		
		ImageView ivCalendar = (ImageView) layout.findViewById(R.id.calendar);
		ivCalendar.setOnClickListener(this);
		tv = (TextView) layout.findViewById(R.id.no_data_msg);
		tv.setText("未查询到该病患的呼吸周统计数据");
		ImageView preBtn = (ImageView) layout.findViewById(R.id.health_pre);
		ImageView nextBtn = (ImageView) layout.findViewById(R.id.health_next);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		return layout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The flag is used once, and onActivityResult loads the picked date instead.
		if (mPickingDate) {
			mPickingDate = false;
			return;
		}
		Date now = new Date();
		mTvHealthDate.setText(DateUtil.date2Str(now, "yyyy-MM-dd"));
		// Every start, except the return from the date picker, reloads from the current moment,
		// which replaces any day chosen earlier with today.
		getFirstData(String.valueOf(now.getTime()));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	/**
	 * list holds one entry per day for the charts, and breath holds the summary for the table. The
	 * list must not be empty, because Collections.max throws NoSuchElementException on an empty
	 * collection.
	 */
	private void initChartsView(List<BreathWeek> list, Breath breath){

		double abNomalCount = 0;
		List<String> labels = new ArrayList<String>();
		List<Double> maxLineDatas = new ArrayList<Double>();
		List<Double> minLineDatas = new ArrayList<Double>();
		List<Double> avgLineDatas = new ArrayList<Double>();
		List<Double> abnomalDatas = new ArrayList<Double>();
		for (int i = 0; i < list.size(); i++) {
			abNomalCount += list.get(i).getRespirationAbnormal();
			labels.add(list.get(i).getRespirationDateName());
			maxLineDatas.add(Double.valueOf(list.get(i).getRespirationMax()));
			minLineDatas.add(Double.valueOf(list.get(i).getRespirationMin()));
			avgLineDatas.add(Double.valueOf(list.get(i).getRespirationAvg()));
			abnomalDatas.add(Double.valueOf(list.get(i).getRespirationAbnormal()));
		}
		
		// The total given to the pie is 60 per entry, so seven entries give 420, and it is set
		// against the summed abnormal counts.
		mDayPieView.setCount(list.size()*60,abNomalCount);
		mDayPieView.chartRender();
		Log.e("mDayPieView", "invalidate");
		mDayPieView.invalidate();
		
		mDayLineView.setLineLabels(labels);
		mDayLineView.setLineDataSet(maxLineDatas, minLineDatas, avgLineDatas);
		mDayLineView.initView();
		mDayLineView.setTitleText("呼吸（次/分钟）", "时间（星期）");
		mDayLineView.invalidate();

		List<List<Double>> barDataSet = new LinkedList<List<Double>>();
		barDataSet.add(abnomalDatas);
		mDayBarView.setDataSet(labels, barDataSet);
		// The bar axis is capped at the overall maximum respiration, or at the largest abnormal
		// count when that is higher.
		mDayBarView.setAxisMax(Math.max(breath.getRespirationMax(), Collections.max(abnomalDatas)));
		mDayBarView.setTitleText("异常次数", "时间（星期）");
		mDayBarView.chartRender();
		mDayBarView.invalidate();
		
		// The 5 passed here matches the five row titles and five values built below.
		mTableChart.initView(2, 5);
		
		// Only the standard deviation goes through this format, which always gives two decimals
		// with no required integer digit: 3.14159 becomes "3.14" and 0.5 becomes ".50".
		DecimalFormat df = new DecimalFormat("#.00");

		String[] rowTitles = { "", "最大值", "最小值", "平均值", "标准差" };
		String[] datas = { "呼吸率",
				String.valueOf(breath.getRespirationMax()),
				String.valueOf(breath.getRespirationMin()),
				String.valueOf(breath.getRespirationAvg()),
				String.valueOf(df.format(breath.getRespirationStt()))};
		mTableChart.setDataSet(rowTitles, datas);
		mTableChart.invalidate();
	}
	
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
	
	private void getFirstData(String startTime) {
		showDialog();
		try{
			curTime = Long.parseLong(startTime);
		}catch(Exception e){
			curTime = -1;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("inquiry.medicalRecord.patient.patientId", mPatientId);
		data.put("startTime", startTime);
		HealthModel.getHealthModel(getActivity()).getBreathByWeek(httpHandler,
				data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar:
			// The dialog shown here is dismissed by onPause once the picker covers this screen;
			// onActivityResult does not check request code 100.
			showDialog();
			Intent intent = new Intent(context, SelectDateActivity.class);
			mPickingDate = true;
			startActivityForResult(intent, 100);

			break;
		case R.id.health_next:
			// 1000*60*60*24 is 86,400,000 and fits in an int, so each press moves exactly one day
			// of milliseconds before reloading.
			curTime = curTime+1000*60*60*24;
			Date nextDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(nextDate, "yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			break;
		case R.id.health_pre:
			curTime = curTime-1000*60*60*24;
			Date preDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(preDate, "yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			break;
		default:
			break;
		}
		
	}

	
	/**
	 * Both callbacks dismiss the loading dialog first, whatever the outcome.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "getHeartbeatByDate";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
			// Only a status of 200 with a body is parsed; anything else is just logged below.
			if (responseBody != null
					&& (statusCode == 200)) {
				String response = new String(responseBody);
				Log.i(TAG,
						"request get response = " + response);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);

					// The envelope carries responseCode and returnObject, and returnObject in turn
					// holds "dateList" for the per-day entries and "respiration" for the summary.
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						String returnObject = responMap.get("returnObject");
						PaserJson pJson = new PaserJson();
						Map<String, String> heartDayMap = JSONUtils.parseKeyAndValueToMap(returnObject);
						List<BreathWeek> breathList = pJson.getBreathWeekList(heartDayMap.get("dateList"));
						Breath breath = pJson.getBreath(heartDayMap.get("respiration"));
						// A missing summary or an empty day list shows the no-data panel and stops
						// before any chart is drawn.
						if(breathList==null || breathList.size()==0 || breath==null){
							if (layout != null) {
								LinearLayout chartViewLay = (LinearLayout) layout.findViewById(R.id.chartviews_lay);
								RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
								chartViewLay.setVisibility(View.GONE);
								noDataLay.setVisibility(View.VISIBLE);
								return;
							}
							
						}
						// Data is present, so the chart panel is made visible again in case an
						// earlier reply had hidden it.
						if (layout != null) {
							LinearLayout chartViewLay = (LinearLayout) layout.findViewById(R.id.chartviews_lay);
							RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
							chartViewLay.setVisibility(View.VISIBLE);
							noDataLay.setVisibility(View.GONE);
						}
						
						initChartsView(breathList, breath);
					}
				}
			} else {
				// A non-200 reply leaves the screen as it was and only logs the status and body.
				Log.e(TAG,
						"server not reply and response code ="
								+ statusCode);
				if (responseBody != null) {
					Log.i(TAG,
							"request get response = " + new String(responseBody));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
			// A failed request replaces the charts with the no-data panel, and the status is
			// logged only when no layout exists.
			if (layout != null) {
				LinearLayout chartViewLay = (LinearLayout) layout.findViewById(R.id.chartviews_lay);
				RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
				chartViewLay.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
			}else {
				Log.i(TAG,
						"server not reply and response code ="
								+ statusCode);
				if (responseBody != null) {
					Log.i(TAG,
							"server not reply and response arg2 ="
									+ new String(responseBody));
				}
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the loading dialog when the picker or any other screen covers this one.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, such as a picker that closed without data, reloads nothing and keeps the
		// mPickingDate skip in effect.
		if (data != null) {
			String dataStr = data.getStringExtra("dateStr");
			mTvHealthDate.setText(dataStr);
			// dateStr is split on '-' into year, month and day parts, which are applied in that
			// order.
			String[] times = dataStr.split("-");
            Date date = new Date();
            // Day 1 is set first so that setMonth cannot overflow: on the 31st, moving to a 30-day
            // month would otherwise roll over into the month after.
            date.setDate(1);
            try {
	            for (int i = 0; i < times.length; i++) {
	                // Date's deprecated setters count years from 1900 and months from zero, hence
	                // the -1900 and -1.
	                if (i == 0) date.setYear(Integer.parseInt(times[i]) - 1900);
	                if (i == 1) date.setMonth(Integer.parseInt(times[i]) - 1);
	                if (i == 2) date.setDate(Integer.parseInt(times[i]));
	            }
            } catch (Exception e) {
            	return;
            }
            // The time of day is reset to local midnight, while the milliseconds left over from
            // new Date() are kept.
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
			getFirstData(String.valueOf(date.getTime()));
		}
	}
}
