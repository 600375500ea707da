/*
 * Fetches a patient's yearly breathing statistics from the server and draws them in a pie, line,
 * bar and table chart inside one inflated layout. onStart, the previous/next arrows and the date
 * picker result all lead into getFirstData. It shows a loading dialog, records the requested time
 * in curTime and posts the query. httpHandler later dismisses the dialog and either shows the
 * no-data panel or fills the charts through initChartsView. mPickingDate links a calendar click to
 * the following onStart, so returning from the picker does not replace the chosen date with today.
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
import com.fenmefen.yhtp.bean.BreathYear;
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
 * Shows one year of breathing statistics for the patient id read from preferences in the Context
 * constructor. Constructed without a Context, both the context and the id are taken from the hosting
 * activity in onCreate.
 */
@SuppressLint("ValidFragment")
public class BreathYearFragment extends Fragment implements View.OnClickListener {

	/**
	 * Chart widgets bound from the inflated layout in onCreateView and filled by initChartsView.
	 */
	HealthPieChartView mDayPieView = null;
	HealthLineViewNoMove mDayLineView = null;
	HealthBarViewNoMove mDayBarView = null;
	HealthTableChart mTableChart = null;
	TextView mTvHealthDate = null;
	/**
	 * Sent as the patient id query parameter; stays empty until the Context constructor or
	 * onCreate reads it from preferences.
	 */
	private String mPatientId = "";
	/**
	 * Root of the inflated view; both response callbacks find the chart container and the no-data
	 * panel through it.
	 */
	RelativeLayout layout = null;

	/**
	 * Loading dialog shared by showDialog, both response callbacks and onPause.
	 */
	private Dialog dlg = null;
	private Context context;
	/**
	 * Set by the calendar click and cleared by the next onStart, which then skips its query for
	 * today.
	 */
	private boolean mPickingDate = false;

	public BreathYearFragment() {
	}

	/**
	 * Only this constructor sets context and mPatientId. A fragment the framework recreates
	 * through the no-arg constructor takes both from its activity in onCreate.
	 */
	@SuppressLint("ValidFragment")
	public BreathYearFragment(Context context) {
		super();
		this.context = context;
		mPatientId = MyPreference.getInstance(context).getPatientId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the framework created the fragment through the no-arg constructor.
		if (context == null) {
			context = getActivity();
			mPatientId = MyPreference.getInstance(context).getPatientId();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the heart-day layout; only the title, line title and no-data texts are changed
		// for breathing.
		layout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_heart_day, container, false);
		mDayPieView = (HealthPieChartView) layout
				.findViewById(R.id.heart_day_pie);
		mDayLineView = (HealthLineViewNoMove) layout
				.findViewById(R.id.heart_line);
		mDayBarView = (HealthBarViewNoMove) layout.findViewById(R.id.health_bar);
		mTableChart = (HealthTableChart) layout.findViewById(R.id.health_table);
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText("呼吸年统计***");
		TextView lineTitle = (TextView) layout.findViewById(R.id.line_title);
		lineTitle.setText("呼吸记录");
		TextView noDataTv = (TextView) layout.findViewById(R.id.no_data_msg);
		noDataTv.setText("未查询到该病患的呼吸年统计数据");

		ImageView ivCalendar = (ImageView) layout.findViewById(R.id.calendar);
		ivCalendar.setOnClickListener(this);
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
		// Returning from SelectDateActivity: onActivityResult queries the picked date, so this
		// start only clears the flag.
		if (mPickingDate) {
			mPickingDate = false;
			return;
		}
		Date now = new Date();
		mTvHealthDate.setText(DateUtil.date2Str(now, "yyyy-MM-dd"));
		// Every start except a return from the date picker queries the current time and
		// resets the date label to today.
		getFirstData(String.valueOf(now.getTime()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Turns the per-quarter list into parallel label and series lists, all indexed alike, and
	 * pushes them into each chart; breath supplies the year summary for the bar axis and the
	 * table.
	 */
	private void initChartsView(List<BreathYear> list, Breath breath) {
		double abNomalCount = 0;
		List<String> labels = new ArrayList<String>();
		List<Double> maxLineDatas = new ArrayList<Double>();
		List<Double> minLineDatas = new ArrayList<Double>();
		List<Double> avgLineDatas = new ArrayList<Double>();
		List<Double> abnomalDatas = new ArrayList<Double>();
		// One entry per quarter in each list, so labels.get(i) names the values at index i of
		// every series.
		for (int i = 0; i < list.size(); i++) {
			abNomalCount += list.get(i).getRespirationAbnormal();
			labels.add(list.get(i).getRespirationQuarterName());
			maxLineDatas.add(Double.valueOf(list.get(i).getRespirationMax()));
			minLineDatas.add(Double.valueOf(list.get(i).getRespirationMin()));
			avgLineDatas.add(Double.valueOf(list.get(i).getRespirationAvg()));
			abnomalDatas.add(Double.valueOf(list.get(i).getRespirationAbnormal()));
		}
		// Total against abnormal share, e.g. 4 quarters with abnormal counts 3, 0, 5, 2 give 240
		// and 10.
		mDayPieView.setCount(list.size() * 60, abNomalCount);
		mDayPieView.chartRender();
		Log.e("mDayPieView", "invalidate");
		mDayPieView.invalidate();

		mDayLineView.setLineLabels(labels);
		mDayLineView.setLineDataSet(maxLineDatas, minLineDatas, avgLineDatas);
		mDayLineView.initView();
		mDayLineView.setTitleText("呼吸（次/分钟）", "时间（季度）");
		mDayLineView.invalidate();

		List<List<Double>> barDataSet = new LinkedList<List<Double>>();
		barDataSet.add(abnomalDatas);
		// Collections.max below throws on an empty list; the success handler only calls this
		// method with a non-empty list.
		mDayBarView.setDataSet(labels, barDataSet);
		// The bar axis is capped at the year's maximum respiration rate, or at the largest
		// abnormal count when that is higher.
		mDayBarView.setAxisMax(Math.max(breath.getRespirationMax(), Collections.max(abnomalDatas)));
		mDayBarView.setTitleText("异常次数", "时间（季度）");
		mDayBarView.chartRender();
		mDayBarView.invalidate();
		
		// datas pairs with rowTitles entry by entry; the standard deviation uses "#.00", so 3.456
		// shows as 3.46 and 0.5 as .50.
		mTableChart.initView(2, 5);
		DecimalFormat df =new DecimalFormat("#.00"); 
		String[] rowTitles = { "", "最大值", "最小值", "平均值", "标准差" };
		String[] datas = { "呼吸率",
				String.valueOf(breath.getRespirationMax()),
				String.valueOf(breath.getRespirationMin()),
				String.valueOf(breath.getRespirationAvg()),
				df.format(breath.getRespirationStt()) };
		mTableChart.setDataSet(rowTitles, datas);
		mTableChart.invalidate();
	}

	/**
	 * Dismisses any dialog still tracked before showing a new one, so repeated requests do not
	 * stack loading dialogs; outside touches cannot close it.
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

	/**
	 * Millisecond time of the last request, from which the previous/next arrows step; -1 when the
	 * start time passed in was not numeric.
	 */
	private long curTime = 0;

	/**
	 * startTime is epoch milliseconds as a decimal string; it is sent unchanged and also parsed
	 * into curTime.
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
		// The reply arrives asynchronously in httpHandler, which dismisses the dialog shown above.
		HealthModel.getHealthModel(getActivity()).getBreathByYear(httpHandler,
				data);
	}

	/**
	 * Charts are drawn only for HTTP 200, a non-empty body and a responseCode equal to HTTP_OK;
	 * returnObject is then split into quarterList and respiration.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "getHeartbeatByDate";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "request get response = " + response);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						Map<String, String> heartDayMap = JSONUtils
								.parseKeyAndValueToMap(responMap
										.get("returnObject"));
						List<BreathYear> breathList = pJson
								.getBreathYearList(heartDayMap.get("quarterList"));
						Breath breath = pJson.getBreath(heartDayMap
								.get("respiration"));
						// An empty quarter list or a missing respiration summary hides the charts,
						// shows the no-data panel and returns before initChartsView when the
						// layout exists.
						if (breathList == null || breathList.size() == 0
								|| breath == null) {
							if (layout != null) {
								LinearLayout chartViewLay = (LinearLayout) layout
										.findViewById(R.id.chartviews_lay);
								RelativeLayout noDataLay = (RelativeLayout) layout
										.findViewById(R.id.no_data_lay);
								chartViewLay.setVisibility(View.GONE);
								noDataLay.setVisibility(View.VISIBLE);
								return;
							}
						}
						else
						{
							// Data present: undoes any no-data state left by an earlier request
							// before the charts are filled.
							if (layout != null) {
								LinearLayout chartViewLay = (LinearLayout) layout
										.findViewById(R.id.chartviews_lay);
								RelativeLayout noDataLay = (RelativeLayout) layout
										.findViewById(R.id.no_data_lay);
								chartViewLay.setVisibility(View.VISIBLE);
								noDataLay.setVisibility(View.GONE);
							}
						}
						initChartsView(breathList, breath);
					}
				}
			}
			else {
				// Non-200 replies or null bodies are only logged; charts and panels keep their
				// previous state.
				Log.e(TAG, "server not reply and response code =" + arg0);
				if (arg2 != null) {
					Log.i(TAG, "request get response = " + new String(arg2));
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			// A failed request shows the no-data panel; without a layout it only logs.
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
			if (layout != null) {
				LinearLayout chartViewLay = (LinearLayout) layout
						.findViewById(R.id.chartviews_lay);
				RelativeLayout noDataLay = (RelativeLayout) layout
						.findViewById(R.id.no_data_lay);
				chartViewLay.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
			}
			else {
				Log.i(TAG, "server not reply and response code =" + arg0);
				if (arg2 != null) {
					Log.i(TAG, "server not reply and response arg2 ="
							+ new String(arg2));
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
			// mPickingDate makes the next onStart skip its reload; onActivityResult does not check
			// request code 100.
			showDialog();
			mPickingDate = true;
			Intent intent = new Intent(context, SelectDateActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.health_next:
			// Steps one day (86,400,000 ms) from curTime and queries again, e.g. 1,000,000 becomes
			// 87,400,000.
			curTime += 3600 * 24 * 1000;
			Date nextDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(nextDate, "yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			break;
		case R.id.health_pre:
			curTime -= 3600 * 24 * 1000;
			Date preDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(preDate, "yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			break;
		}
	}

	/**
	 * Hides but keeps dlg, so a later showDialog still dismisses and replaces it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying an Intent triggers a new query, whatever requestCode or resultCode.
		if (data != null) {
			String dataStr = data.getStringExtra("dateStr");
			mTvHealthDate.setText(dataStr);
			// Expects "yyyy-MM-dd". Missing parts keep this month (day 1), and a non-numeric part
			// abandons the request. A null extra throws at the split.
			String[] times = dataStr.split("-");
			// Starts from the current time on day 1 and overwrites year, month and day in that
			// order as far as the parts reach.
			Date date = new Date();
			date.setDate(1);
			try {
				for (int i = 0; i < times.length; ++i) {
					if (i == 0) {
						date.setYear(Integer.parseInt(times[i]) - 1900);
					}
					if (i == 1) {
						date.setMonth(Integer.parseInt(times[i]) - 1);
					}
					if (i == 2) {
						date.setDate(Integer.parseInt(times[i]));
					}
				}
			} catch (Exception e) {
				return;
			}
			// Midnight local time of the chosen day; the milliseconds of new Date() are not
			// cleared.
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			getFirstData(String.valueOf(date.getTime()));
		}
	}

}
