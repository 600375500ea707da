/*
 * Shows a patient's yearly heart-rate statistics as a pie of abnormal readings, max/min/average
 * lines and an abnormal-count bar chart per quarter, plus a summary table. A date becomes a
 * millisecond timestamp in one of three places: onStart (today), onActivityResult (a date picked
 * in SelectDateActivity) or the previous/next buttons. getFirstData then sends it with the patient
 * id through HealthModel. httpHandler parses the reply and either shows the no-data panel or
 * passes the quarter list and the overall HeartBeat to initChartsView. curTime keeps the last
 * requested timestamp for the arrow buttons, and mPickingDate tells onStart to skip its reload
 * while the picker is open.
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
import com.fenmefen.yhtp.bean.HeartBeatYear;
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
 * 心跳年统计中的内容主体界面
 */
@SuppressLint("ValidFragment") public class HeartYearFragment extends Fragment implements View.OnClickListener {

    /**
     * These chart views are looked up in onCreateView and are only filled by initChartsView, after
     * a reply that carries data.
     */
    HealthPieChartView mDayPieView = null;

    HealthLineViewNoMove mDayLineView = null;

    HealthBarViewNoMove mDayBarView = null;

    HealthTableChart mTableChart = null;

    TextView mTvHealthDate = null;
    /**
     * Read by the Context constructor, or in onCreate when the no-argument constructor was used.
     */
    private String mPatientId = "";
    /**
     * Root of the inflated layout, null until onCreateView; the response handlers test it before
     * touching the chart and no-data panels.
     */
    RelativeLayout layout = null;

    /**
     * Loading dialog shown when the calendar is tapped. showDialog dismisses any earlier one
     * first, and onPause and both handler callbacks dismiss it.
     */
    private Dialog dlg = null;

    private Context context;

    public HeartYearFragment() {

    }

    /**
     * Context and patient id are taken here rather than from arguments. A fragment rebuilt by
     * the system through the empty constructor takes them from its activity in onCreate.
     */
    public HeartYearFragment(Context c) {
        context = c;
        mPatientId = MyPreference.getInstance(c).getPatientId();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
            mPatientId = MyPreference.getInstance(context).getPatientId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_heart_day, container,
                false);

        mDayPieView = (HealthPieChartView) layout.findViewById(R.id.heart_day_pie);
        mDayLineView = (HealthLineViewNoMove) layout.findViewById(R.id.heart_line);
        mDayBarView = (HealthBarViewNoMove) layout.findViewById(R.id.health_bar);
        mTableChart = (HealthTableChart) layout.findViewById(R.id.health_table);
        ImageView ivCalendar = (ImageView) layout.findViewById(R.id.calendar);
        // The calendar, previous and next buttons all route to onClick on this fragment.
        ivCalendar.setOnClickListener(this);
        TextView tv = (TextView) layout.findViewById(R.id.no_data_msg);
        tv.setText("未查询到该病患的心率年统计数据");
        mTvHealthDate = (TextView) layout.findViewById(R.id.health_date_text);
        ImageView preBtn = (ImageView) layout.findViewById(R.id.health_pre);
        ImageView nextBtn = (ImageView) layout.findViewById(R.id.health_next);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        return layout;
    }

    @Override public void onStart() {
        super.onStart();
        // Set by the calendar click before the picker starts. Skipping here on the way back means
        // no request for today's date is sent, so the label and the data stay on the picked date.
        if (mPickingDate) {
            mPickingDate = false;
            return;
        }
        // 获得当前时间戳
        Date curDate = new Date();
        mTvHealthDate.setText(DateUtil.date2Str(curDate, "yyyy-MM-dd"));
        getFirstData(String.valueOf(curDate.getTime()));

    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds one label and four values per list entry, in list order, so index i of every line and
     * bar series matches label i. The summed abnormal counts feed the pie. The largest count,
     * never below the start value 10, sets the bar axis.
     */
    private void initChartsView(List<HeartBeatYear> list, HeartBeat beat) {
        double abNomalCount = 0;
        List<String> labels = new ArrayList<String>();
        List<Double> maxLineDatas = new ArrayList<Double>();
        List<Double> minLineDatas = new ArrayList<Double>();
        List<Double> avgLineDatas = new ArrayList<Double>();
        List<Double> abnomalDatas = new ArrayList<Double>();
        // The start value is a floor. Counts 3, 12 and 7 give a maximum of 12 and a bar axis of
        // 17, while counts all at or below 10 give an axis of 15.
        double maxAbNomalCount = 10;
        for (int i = 0; i < list.size(); ++i) {
            abNomalCount += list.get(i).getHeartbeatAbnormal();
            if (maxAbNomalCount < list.get(i).getHeartbeatAbnormal()) {
                maxAbNomalCount = list.get(i).getHeartbeatAbnormal();
            }
            labels.add(list.get(i).getHeartbeatQuarterName());
            maxLineDatas.add(list.get(i).getHeartbeatMax());
            minLineDatas.add(list.get(i).getHeartbeatMin());
            avgLineDatas.add(list.get(i).getHeartbeatAvg());
            abnomalDatas.add(list.get(i).getHeartbeatAbnormal());
        }
        // With the three entries above, the first argument is 3 * 60 = 180 and the abnormal sum is
        // 3 + 12 + 7 = 22.
        mDayPieView.setCount(list.size() * 60, abNomalCount);
        mDayPieView.chartRender();
        Log.e("mDayPieView", "invalidate");
        mDayPieView.invalidate();
        mDayLineView.setLineLabels(labels);
        mDayLineView.setLineDataSet(maxLineDatas, minLineDatas, avgLineDatas);
        mDayLineView.initView();
        mDayLineView.setTitleText("心率（次/分钟）", "时间（季度）");
        mDayLineView.invalidate();

        List<List<Double>> barDataSet = new LinkedList<List<Double>>();
        barDataSet.add(abnomalDatas);
        mDayBarView.setTitleText("异常次数", "时间（季度）");
        mDayBarView.setDataSet(labels, barDataSet);

        mDayBarView.setAxisMax(5 + maxAbNomalCount);
        mDayBarView.chartRender();
        mDayBarView.invalidate();

        // The 2 and 5 match the two five-element arrays below: the row titles, and a data row
        // whose first cell names it, followed by the overall max, min, average and standard
        // deviation.
        mTableChart.initView(2, 5);
        // "#.00" always gives two decimals but may drop a leading zero: 3.456 becomes "3.46" and
        // 0.5 becomes ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        String[] rowTitles = { "", "最大值", "最小值", "平均值", "标准差" };
        String[] datas = { "心率", String.valueOf(beat.getHeartbeatMax()),
                String.valueOf(beat.getHeartbeatMin()), String.valueOf(beat.getHeartbeatAvg()),
                df.format(beat.getHeartbeatStt()) };
        mTableChart.setDataSet(rowTitles, datas);
        mTableChart.invalidate();
    }

    /**
     * Replaces any existing loading dialog so only one is referenced at a time. The dialog cannot
     * be closed by tapping outside it.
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
     * Stores the timestamp in curTime for the arrow buttons, or -1 if the string is not a number.
     * Sends the patient id and start time as request parameters. The reply arrives later in
     * httpHandler.
     */
    private void getFirstData(String startTime) {

        try {
            curTime = Long.parseLong(startTime);
        } catch (Exception e) {
            curTime = -1;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("inquiry.medicalRecord.patient.patientId", mPatientId);
        data.put("startTime", startTime);
        Log.d("HeartDayFragment", "startTime=" + startTime);
        HealthModel.getHealthModel(HeartYearFragment.this.getActivity())
                .getHeartbeatByYear(httpHandler, data);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        // mPickingDate is set before the picker starts so onStart skips its reload on return; the
        // chosen date comes back in onActivityResult.
        case R.id.calendar:
            showDialog();
            Intent intent = new Intent(context, SelectDateActivity.class);
            mPickingDate = true;
            startActivityForResult(intent, 100);
            break;
        case R.id.health_next:
            // Steps forward one day, 86,400,000 ms, from the last requested time. The product fits
            // in an int before it is added to the long.
            curTime = curTime + 24 * 60 * 60 * 1000;
            Date nextDate = new Date(curTime);
            mTvHealthDate.setText(DateUtil.date2Str(nextDate, "yyyy-MM-dd"));
            getFirstData(String.valueOf(curTime));
            break;
        case R.id.health_pre:
            // Same one-day step backwards. After an unparsable start time, curTime is -1 and the
            // step counts from there.
            curTime = curTime - 24 * 60 * 60 * 1000;
            Date preDate = new Date(curTime);
            mTvHealthDate.setText(DateUtil.date2Str(preDate, "yyyy-MM-dd"));
            getFirstData(String.valueOf(curTime));
            break;
        default:
            break;
        }

    }

    /**
     * Closes the loading dialog when the fragment is paused, for example while the picker is in
     * front, since otherwise only the response callbacks close it.
     */
    @Override public void onPause() {
        super.onPause();
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    /**
     * Any request code is accepted. A null Intent leaves the label and the data unchanged.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String dateStr = data.getStringExtra("dateStr");
            mTvHealthDate.setText(dateStr);
            // Expects the form yyyy-MM-dd. Missing parts keep this month (day 1), and a part that is
            // not a number drops the whole request.
            String[] times = dateStr.split("-");
            Date date = new Date();
            // The day is set to 1 before the month so the current day cannot roll over. On the
            // 31st, choosing month 4 would otherwise give the first of May.
            date.setDate(1);
            try {
                for (int i = 0; i < times.length; i++) {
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
            // Clears hours, minutes and seconds so the request starts at local midnight of the
            // chosen day.
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
            getFirstData(String.valueOf(date.getTime()));
        }
    }

    /**
     * One handler serves every request, and both callbacks close the loading dialog first. Only an
     * HTTP 200 body whose responseCode equals HttpStatusEnum.HTTP_OK is parsed. Any other reply is
     * only logged and leaves the views as they were.
     */
    AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
        private final String TAG = "getHeartbeatByDate";

        @Override
        public void onSuccess(int statusCode, Header[] arg1, byte[] datas) {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
            if (datas != null && statusCode == 200) {
                String response = new String(datas);
                Log.i(TAG, "request get response = " + response);
                if (response != null && !response.isEmpty()) {
                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    if (responMap != null
                            && responMap.get("responseCode").equals(
                            HttpStatusEnum.HTTP_OK.getValue())) {
                        PaserJson pJson = new PaserJson();
                        // returnObject is itself a JSON object. Its quarterList and heartbeat
                        // values are turned by PaserJson into the entry list and the year summary.
                        Map<String, String> heartDayMap = JSONUtils.parseKeyAndValueToMap(responMap
                                .get("returnObject"));
                        List<HeartBeatYear> heartList = pJson.getHeartyearList(heartDayMap
                                .get("quarterList"));
                        HeartBeat heartbeat = pJson.getHeartbeat(heartDayMap.get("heartbeat"));
                        // An empty list or a missing summary switches to the no-data panel and
                        // returns before any chart is drawn.
                        if (heartList == null || heartList.size() == 0 || heartbeat == null) {
                            // 无数据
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
                        // Reached after the chart panel has been made visible above, so the
                        // redrawn charts are shown.
                        initChartsView(heartList, heartbeat);
                    }
                }
            } else {
                Log.e(TAG, "server not reply and response code =" + statusCode);
                if (datas != null) {
                    Log.i(TAG, "request get response = " + new String(datas));
                }
            }

        }

        // A failed request shows the no-data panel, hiding charts left from an earlier date.
        // Without a view, only the status and body are logged.
        @Override public void onFailure(int arg0, Header[] arg1, byte[] datas, Throwable arg3) {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
            if (layout != null) {
                LinearLayout chartViewLay = (LinearLayout) layout.findViewById(R.id.chartviews_lay);
                RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
                chartViewLay.setVisibility(View.GONE);
                noDataLay.setVisibility(View.VISIBLE);
            } else {
                Log.i(TAG, "server not reply and response code =" + arg0);
                if (datas != null) {
                    Log.i(TAG, "server not reply and response arg2 =" + new String(datas));
                }
            }

        }
    };

    /**
     * Last requested time in milliseconds: 0 before the first request and -1 after an unparsable
     * one.
     */
    private long curTime = 0;
    /**
     * True from the calendar click until the next onStart.
     */
    private boolean mPickingDate = false;

}
