/*
 * Shows one patient's heart-rate statistics around a chosen date as a pie, a line chart, a bar
 * chart and a summary table. onStart, the prev/next buttons and the date picker result all end in
 * getFirstData, which opens a loading dialog, records the time in curTime and sends the request
 * with httpHandler as callback. The handler closes the dialog, switches between the chart panel
 * and the no-data panel, and hands the parsed week list and summary to initChartsView. The fields
 * curTime, dlg and mPickingDate carry state between these callbacks, and mPickingDate must be set
 * before the picker opens.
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
import com.fenmefen.yhtp.bean.HeartBeatMonth;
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
 * The lint suppression is needed because a non-default constructor exists; when the framework
 * re-creates the fragment through the no-arg constructor, context and mPatientId are filled in
 * onCreate instead.
 */
@SuppressLint("ValidFragment")
public class HeartMonthFragment extends Fragment implements View.OnClickListener {

	HealthPieChartView mDayPieView = null;
	HealthLineViewNoMove mDayLineView = null;
	HealthBarViewNoMove mDayBarView = null;
	HealthTableChart mTableChart = null;

	RelativeLayout layout = null;
	TextView mTvHealthDate = null;

	private String mPatientId = "";

	private Context context;

	public HeartMonthFragment() {

	}

	public HeartMonthFragment(Context context) {
		this.context = context;
		mPatientId = MyPreference.getInstance(context).getPatientId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Context is null only after the no-arg constructor, so the patient id is then read
		// through the host activity.
		if (context == null) {
			context = getActivity();
			mPatientId = MyPreference.getInstance(context).getPatientId();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_heart_day,
				container, false);

		mDayPieView = (HealthPieChartView) layout
				.findViewById(R.id.heart_day_pie);
		mDayLineView = (HealthLineViewNoMove) layout.findViewById(R.id.heart_line);
		mDayBarView = (HealthBarViewNoMove) layout.findViewById(R.id.health_bar);
		mTableChart = (HealthTableChart) layout.findViewById(R.id.health_table);

		ImageView ivCalendar = (ImageView) layout.findViewById(R.id.calendar);
		ivCalendar.setOnClickListener(this);
		((TextView) layout.findViewById(R.id.no_data_msg))
				.setText("未查询到该病患的心率月统计数据");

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
		// Returning from SelectDateActivity restarts this fragment; the flag skips the reset to
		// today once, so onActivityResult can load the picked date instead.
		if (mPickingDate) {
			mPickingDate = false;
			return;
		}

		// Each time the fragment starts, except the return from the date picker, it resets to
		// today and reloads, so the date picked earlier is not kept across stop/start.
		Date now = new Date();
		mTvHealthDate.setText(DateUtil.date2Str(now, "yyyy-MM-dd"));
		getFirstData(String.valueOf(now.getTime()));

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Builds one label and one value per entry for each series, pushes them into the four views
	 * and invalidates each view so it redraws. For abnormal counts 2, 12, 3, 0 the total is 17 and
	 * the maximum is 12, so the bar axis ends at 17.
	 */
	private void initChartsView(List<HeartBeatMonth> list, HeartBeat beat) {
		double abNomalCount = 0;
		List<String> labels = new ArrayList<String>();
		List<Double>  maxLineDatas = new ArrayList<Double>();
		List<Double>  minLineDatas = new ArrayList<Double>();
		List<Double>  avgLineDatas = new ArrayList<Double>();
		List<Double>  abnomalDatas = new ArrayList<Double>();
		// Starting at 10 keeps the bar axis at 15 or more even when every count is small.
		double maxAbNomalCount = 10;
		for (int i = 0; i < list.size(); i++) {
			abNomalCount += (double)list.get(i).getHeartbeatAbnormal();
			if (maxAbNomalCount < (double)list.get(i)
					.getHeartbeatAbnormal()) {
				maxAbNomalCount = (double)list.get(i)
						.getHeartbeatAbnormal();
			}
			labels.add(list.get(i).getHeartbeatWeekName());
			maxLineDatas.add((double) list.get(i).getHeartbeatMax());
			minLineDatas.add((double) list.get(i).getHeartbeatMin());
			avgLineDatas.add((double) list.get(i).getHeartbeatAvg());
			abnomalDatas.add((double) list.get(i).getHeartbeatAbnormal());
		}
		
		// The pie receives the entry count times 60 as its total and the summed abnormal count as
		// its share.
		mDayPieView.setCount(list.size() * 60, abNomalCount);
		mDayPieView.chartRender();
		Log.e("mDayPieView", "invalidate");
		mDayPieView.invalidate();
		
		mDayLineView.setLineLabels(labels);
		mDayLineView.setLineDataSet(maxLineDatas, minLineDatas, avgLineDatas);
		mDayLineView.initView();
		mDayLineView.setTitleText("心率（次/分钟）", "时间（星期）");
		mDayLineView.invalidate();
		
		List<List<Double>> barDataSet = new LinkedList<List<Double>>();
		barDataSet.add(abnomalDatas);
		mDayBarView.setAxisMax(maxAbNomalCount + 5);
		mDayBarView.setDataSet(labels, barDataSet);
		mDayBarView.setTitleText("异常次数", "时间（星期）");
		mDayBarView.chartRender();
		mDayBarView.invalidate();
		
		// Two rows of five cells: a header row and the heart-rate row; the standard deviation is
		// trimmed to at most two decimals, so 3.14159 shows as 3.14.
		mTableChart.initView(2, 5);
		DecimalFormat df = new DecimalFormat("##.##");
		mTableChart.setDataSet(new String[]{"", "最大值", "最小值", "平均值", "标准差"}, 
				new String[]{"心率", String.valueOf(beat.getHeartbeatMax()), String.valueOf(beat.getHeartbeatMin()),
				String.valueOf(beat.getHeartbeatAvg()), df.format(beat.getHeartbeatStt())});
		mTableChart.invalidate();
	}

	
	private Dialog dlg = null;

	/**
	 * Any earlier loading dialog is dismissed and dropped first, so dlg refers to just one dialog
	 * that onPause and the handler can close.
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
	 * startTime is epoch milliseconds as text. If it does not parse, curTime becomes -1, but the
	 * request is still sent with the original string.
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
		HealthModel.getHealthModel(getActivity()).getHeartbeatByMonth(
				httpHandler, data);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		Date curDate;
		Intent intent;
		switch (v.getId()) {
		case R.id.health_pre:
			// 86400000 ms is 24 hours, so each press moves the shown date by one day and reloads.
			curTime -= 86400000;
			curDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(curDate,
					"yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			break;

		case R.id.health_next:
			curTime += 86400000;
			curDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(curDate,
					"yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			break;
		case R.id.calendar:
			// The loading dialog shown here is dismissed by onPause once the picker covers this
			// fragment.
			showDialog();
			intent = new Intent(context, SelectDateActivity.class);
			mPickingDate = true;
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}

	/**
	 * Epoch milliseconds of the date last requested; prev/next step from this value.
	 */
	private long curTime = 0;
	private boolean mPickingDate = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result that carries an Intent is handled, whatever the request or result code.
		if (data != null) {
			String dataStr = data.getStringExtra("dateStr");
			mTvHealthDate.setText(dataStr);
			// date string is "yyyy-MM-dd"; time of day is reset to midnight
			String[] times = dataStr.split("-");
			Date date = new Date();
			// Setting the day to 1 before the month keeps the month from overflowing: on the 31st,
			// switching to a 30-day month would otherwise roll into the next month.
			date.setDate(1);
			try {
				for (int i = 0; i < times.length; i++) {
					if (i == 0) {
						// Date counts years from 1900 and months from 0, so a month part of "02"
						// becomes 1.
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
				// A non-numeric part stops here; the text field has already been changed but no
				// request is made.
				return;
			}
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			getFirstData(String.valueOf(date.getTime()));

		}
	}

	/**
	 * Runs for every request made by getFirstData and closes the loading dialog on success and
	 * failure. Charts change only for HTTP 200 with a non-empty body whose responseCode equals the
	 * OK value; other replies are only logged.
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
					final String STATUS_SUCCESS = "responseCode";
					final String STATUS_PARM = "returnObject";

					if (responMap != null) {
						if (responMap.get(STATUS_SUCCESS).equals(
								HttpStatusEnum.HTTP_OK.getValue())) {
							PaserJson pJson = new PaserJson();
							// returnObject is itself JSON, parsed again to reach weekList and
							// heartbeat.
							Map<String, String> heartDayMap = JSONUtils
									.parseKeyAndValueToMap(responMap
											.get(STATUS_PARM));
							List<HeartBeatMonth> heartHourList = pJson
									.getHeartMonthList(heartDayMap
											.get("weekList"));
							HeartBeat heartbeat = pJson
									.getHeartbeat(heartDayMap
											.get("heartbeat"));

							// An empty week list or a missing summary shows the no-data panel
							// instead of charts.
							if (heartHourList == null
									|| heartHourList.size() == 0
									|| heartbeat == null) {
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

							initChartsView(heartHourList, heartbeat);

						}
					}
				}

			} else {
				Log.e(TAG, "server not reply and response code =" + arg0);
				if (arg2 != null) {
					Log.i(TAG, "request get response = " + new String(arg2));
				}

			}

		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}

			// Any failed request shows the no-data panel while the view exists; otherwise only the
			// status and body are logged.
			if (layout != null) {
				LinearLayout chartViewLay = (LinearLayout) layout
						.findViewById(R.id.chartviews_lay);
				RelativeLayout noDataLay = (RelativeLayout) layout
						.findViewById(R.id.no_data_lay);

				
				chartViewLay.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
			} else {
				Log.i(TAG, "server not reply and response code =" + arg0);
				if (arg2 != null) {
					Log.i(TAG, "server not reply and response arg2 ="
							+ new String(arg2));
				}
			}

		}

	};
}
