/*
 * Shows one patient's yearly sleep statistics: a pie chart of deep against light sleep, totals in
 * hours with an efficiency percentage, a table of sleep time and counts, and a bar chart per
 * quarter. onStart, the previous/next buttons and the date picker result each call getFirstData
 * with a millisecond timestamp. getFirstData shows a loading dialog, stores that time in curTime
 * and sends the request to HealthModel with httpHandler. The handler closes the dialog, parses the
 * JSON reply, switches between the chart layout and the no-data layout, and passes the parsed
 * lists to initChartsView. mPickingDate and curTime carry state between these steps.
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
import com.fenmefen.yhtp.bean.SleepYear;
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
 * The lint suppression is needed because the class also declares a constructor that takes
 * arguments.
 */
@SuppressLint("ValidFragment")
public class SleepYearFragment extends Fragment implements View.OnClickListener {

	HealthPieChartView mDayPieView = null;
	HealthBarViewNoMove mDayBarView = null;
	HealthTableChart mTableChart = null;
	TextView mTvDeepTitle = null;//深度睡眠时长
	TextView mTvLightTitle = null;//浅度睡眠时长
	TextView mTvPrecent = null;//睡眠效率
	TextView mTvHealthDate = null;
	/**
	 * Stays empty until a constructor or onCreate reads the patient ID from MyPreference, and it
	 * is sent as is with every request.
	 */
	private String mPatientId = "";
	RelativeLayout layout=null;
	private Dialog dlg = null;
	/**
	 * Holds the timestamp of the last request, which the previous and next buttons step from. It
	 * is -1 if the last start time could not be parsed.
	 */
	private long curTime= 0;
	/**
	 * Set when the calendar opens so that the next onStart does not reset the view to today over
	 * the date chosen in the picker.
	 */
	private boolean mPickingDate = false;
	private Context context;
	public SleepYearFragment(){
		
	}
	public SleepYearFragment(Context context){
		this.context = context;
		mPatientId = MyPreference.getInstance(context).getPatientId();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the no-argument constructor leaves context null, as when the system recreates the
		// fragment, so the context and patient ID are taken from the host activity here.
		if(context == null){
			context = getActivity();
			mPatientId = MyPreference.getInstance(context).getPatientId();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_sleep, container, false);
		mDayPieView = (HealthPieChartView) layout.findViewById(R.id.heart_day_pie);
		mTableChart = (HealthTableChart) layout.findViewById(R.id.health_table);
		mDayBarView = (HealthBarViewNoMove) layout.findViewById(R.id.health_bar);
		mTvDeepTitle = (TextView) layout.findViewById(R.id.deepTitle);
		mTvLightTitle = (TextView) layout.findViewById(R.id.lightTitle);
		mTvPrecent = (TextView) layout.findViewById(R.id.sleepPrecent);
		mTvHealthDate = (TextView) layout.findViewById(R.id.health_date_text);
		TextView tv = (TextView) layout.findViewById(R.id.no_data_msg); tv.setText("未查询到该病患的睡眠年统计数据");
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
		if (mPickingDate) {
			mPickingDate = false;
			return;
		}
		Date now = new Date();
		// This runs on every start but the return from the date picker, so coming back to the
		// fragment resets the view to today.
		mTvHealthDate.setText(DateUtil.date2Str(now, "yyyy-MM-dd"));
		getFirstData(String.valueOf(now.getTime()));//获取最新一年睡眠统计数据
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Does nothing unless both arguments are non-null. Each SleepYear entry is one bar group
	 * labelled with its quarter name, and its values are also added to the yearly totals for the
	 * pie chart.
	 */
	private void initChartsView(List<SleepYear> list,Sleep sleep ){
		if(list!= null  && sleep!=null){//数据初始化成功
			double deepSleep = 0d;
			double lightSleep = 0d;
			List<String> labels = new ArrayList<String>();
			List<Double> deepDatas = new ArrayList<Double>();
			List<Double> lightDatas = new ArrayList<Double>();
			for(int i=0; i < list.size();i++){
				deepSleep +=list.get(i).getDeepSleep();
				lightSleep += list.get(i).getLightSleep();
				labels.add(list.get(i).getQuarterName());
				deepDatas.add(list.get(i).getDeepSleep());
				lightDatas.add(list.get(i).getLightSleep());
			}
			mDayPieView.setCount(lightSleep, deepSleep);
			mDayPieView.chartRender();
			mDayPieView.invalidate();
			DecimalFormat precentDf = new DecimalFormat("#.##");
			// Totals are divided by 3600, so they are treated as seconds. For example, a deep
			// total of 5400 prints as 1.5.
			mTvDeepTitle.setText("深度睡眠："+precentDf.format(deepSleep/3600d));
			mTvLightTitle.setText("浅度睡眠："+precentDf.format(lightSleep/3600d));
			// The efficiency is the deep share of all sleep. For example, deep 3600 and light 5400
			// give 3600/9000*100 = 40%.
			double precent = deepSleep/(deepSleep+lightSleep) * 100;
			String precentStr = precentDf.format(precent);
			mTvPrecent.setText("睡眠效率："+precentStr+"%");
			// Two rows of four cells: the header labels set below and one row of values taken from
			// the Sleep summary, not from the quarterly list.
			mTableChart.initView(2, 4);
			String[] tableRow = new String[4];
			tableRow[0]="睡眠时长";tableRow[1]="睡眠次数";tableRow[2]="离床次数";tableRow[3]="体动次数";
			// The "#.#" pattern keeps one decimal, so 27000 seconds becomes 7.5 hours.
			double sleepTime = (sleep.getDeepSleep()+sleep.getLightSleep())/3600d;
			DecimalFormat df = new DecimalFormat("#.#");
			String sleepTimeStr = df.format(sleepTime);
			String[] datas = new String[]{sleepTimeStr+"小时", String.valueOf(sleep.getSleepNum()), 
					String.valueOf(sleep.getGetupNum()), String.valueOf(sleep.getMotionNum())};
			mTableChart.setDataSet(tableRow, datas);
			mTableChart.invalidate();
			// The bar view receives the deep series first and the light series second, both in the
			// order of the quarter list.
			List<List<Double>> barDataSet = new LinkedList<List<Double>>();
			barDataSet.add(deepDatas);
			barDataSet.add(lightDatas);
			mDayBarView.setDataSet(labels, barDataSet);
			mDayBarView.chartRender();
			mDayBarView.invalidate();
		}
	}
	void showDialog(){
		DialogHelper dh = new DialogHelper(context);
		// Any earlier loading dialog is closed before a new one is created, so only one dialog is
		// held in dlg at a time.
		if(dlg != null){
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	
	private void getFirstData(String startTime){
		showDialog();
		// A non-numeric start time still sends the request, but curTime becomes -1, so later
		// previous/next steps start from -1.
		try{curTime = Long.parseLong(startTime);}catch(Exception e){curTime=-1;}
		Map<String, String> data = new HashMap<String, String>();  
        data.put("inquiry.medicalRecord.patient.patientId", mPatientId);//病患ID
        data.put("startTime", startTime);//最新一天的时间戳，包括秒，毫秒
        HealthModel.getHealthModel(getActivity()).getSleepByYear(httpHandler, data);//开始请求服务器
	}
	
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler(){
		private final String TAG = "getHeartbeatByDate";
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if(dlg != null){
				if(dlg.isShowing()){
					dlg.dismiss();
				}
			}
			// Only a status of 200 with a body is parsed. Other successful statuses just log the
			// code and body and leave the views as they are.
			if(responseBody != null && statusCode==200){
				String response = new String(responseBody);
				Log.i(TAG, "request get response = "+response);
				if(response==null || response.isEmpty()) return;
				Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
				if(null!=responMap){
					if(responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())){
						List<SleepYear> sleepYearList = null;
						Sleep sleep = null;
						PaserJson pJson = new PaserJson();
						Map<String, String> sleepMap = JSONUtils.parseKeyAndValueToMap(responMap.get("returnObject"));
						sleepYearList = pJson.getSleepYearList(sleepMap.get("quarterList"));
						sleep = pJson.getSleep(sleepMap.get("sleep"));
						// A missing or empty quarter list, or a missing summary, switches to the
						// no-data layout and returns before the charts are drawn.
						if(sleepYearList == null || sleepYearList.size() == 0 || sleep == null){
							if(null!=layout){
								LinearLayout chartViewLay= (LinearLayout) layout.findViewById(R.id.chartviews_lay);
								RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
								chartViewLay.setVisibility(View.GONE);
								noDataLay.setVisibility(View.VISIBLE);
								return;
							}
						}else{
							if(null!=layout){
								LinearLayout chartViewLay= (LinearLayout) layout.findViewById(R.id.chartviews_lay);
								RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
								chartViewLay.setVisibility(View.VISIBLE);
								noDataLay.setVisibility(View.GONE);
							}
						}
						// This runs after the chart layout has been made visible, so the charts
						// are filled while they are shown.
						initChartsView(sleepYearList, sleep);	
					}
				}
			}else{
				Log.e(TAG, "server not reply and response code ="+statusCode );
				if(responseBody!=null){
					Log.i(TAG, "request get response = "+new String(responseBody));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if(dlg != null){
				if(dlg.isShowing()){
					dlg.dismiss();
				}
			}
			// On any failure the no-data layout is shown. The status and body are logged only when
			// there is no inflated layout.
			if(null!=layout){
				LinearLayout chartViewLay= (LinearLayout) layout.findViewById(R.id.chartviews_lay);
				RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
				chartViewLay.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
			}else{
				Log.i(TAG, "server not reply and response code ="+statusCode );
				if(responseBody!=null){
					Log.i(TAG, "server not reply and response arg2 ="+new String(responseBody));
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
		switch(v.getId()){
		case R.id.calendar://点击日历
			showDialog();
			Intent intent = new Intent(context,SelectDateActivity.class);
			// The loading dialog opened just above stays up while the picker runs. The onPause
			// dismissal or the next request closes it.
			mPickingDate = true;
			startActivityForResult(intent, 100);
			break;
		case R.id.health_pre://点击前一日
			// One step is 86400000 ms, which is 24 hours, counted from the last requested time
			// rather than from the date shown.
			curTime=curTime-86400000;
			Date preDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(preDate, "yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			break;
		case R.id.health_next://点击后一日
			curTime=curTime+86400000;
			Date nextDate = new Date(curTime);
			mTvHealthDate.setText(DateUtil.date2Str(nextDate, "yyyy-MM-dd"));
			getFirstData(String.valueOf(curTime));
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();	
		if(dlg!=null){
			if(dlg.isShowing()){
				dlg.dismiss();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent is handled here, whatever the request code or result code.
		if(null!=data){
			String dataStr = data.getStringExtra("dateStr");
			mTvHealthDate.setText(dataStr);
			// The picked text is split on "-" into year, month and day. Any missing trailing part
			// keeps the value set before the loop.
			String[] times = dataStr.split("-");
			Date date = new Date();
			// The day is set to 1 before the month changes. Without this, a current day of 31
			// combined with a 30-day target month would roll over into the following month.
			date.setDate(1);
			try{
				for(int i=0;i<times.length;i++){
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
			}catch (Exception e) {
				// If a part is not a number, the method returns without a request, but the label
				// already shows the picked text.
				return;
			}
			// The time of day is zeroed so that the request starts at the beginning of the picked
			// day.
			date.setHours(0);date.setMinutes(0);date.setSeconds(0);
			getFirstData(String.valueOf(date.getTime()));
		}
	}
	
	
}
