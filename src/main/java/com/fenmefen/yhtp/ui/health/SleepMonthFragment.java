/*
 * Shows a patient's monthly sleep statistics. It requests data for a start timestamp, then fills a
 * pie chart, text summaries, a four-item table and a two-series bar chart from the response, or
 * shows a no-data panel instead. Every request goes through getFirstData, which records the
 * timestamp in curTime, shows a loading dialog and passes the shared httpHandler, whose success
 * path calls initChartsView. The timestamp comes from today in onStart, from a one-day step in
 * onClick, or from a picked date in onActivityResult. mPickingDate stops onStart from replacing a
 * picked date with today when the picker returns.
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
import com.fenmefen.yhtp.bean.SleepMonth;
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

@SuppressLint("ValidFragment")
public class SleepMonthFragment extends Fragment implements View.OnClickListener{
    // 饼图
    HealthPieChartView mDayPieView = null;
    // 日柱状图
    HealthBarViewNoMove mDayBarView = null;
    // 日Table
    HealthTableChart mTableChart = null;
    // 深度睡眠
    TextView mTvDeepTitle = null;
    // 浅度睡眠
    TextView mTvLightTitle = null;
    // 睡眠效率
    TextView mTvPrecent = null;
    // 日期
    TextView mTvHealthDate = null;

    /**
     * Stays empty until the context constructor or onCreate reads it from MyPreference; it is sent
     * as the patient id of every request.
     */
    private String mPatientId = "";

    RelativeLayout layout = null;

    private Dialog dlg = null;

    private Context context;

    /**
     * Millisecond timestamp of the last requested start time, used as the base for the previous
     * and next buttons; set to -1 when the start string cannot be parsed.
     */
    private long curTime = 0;

    /**
     * Set just before the date picker starts and cleared by the next onStart, so that onStart
     * skips its reset to today once.
     */
    private boolean mPickingDate = false;

    public SleepMonthFragment() {
    }

    /**
     * When the framework recreates the fragment it uses the no-argument constructor instead, so
     * onCreate fills the context and patient id again.
     */
    public SleepMonthFragment(Context context) {
        this.context = context;
        mPatientId = MyPreference.getInstance(context).getPatientId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only true after the no-argument constructor; the hosting activity then serves as the
        // context for preferences, dialogs and intents.
        if (context == null) {
            context = getActivity();
            mPatientId = MyPreference.getInstance(context).getPatientId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = (RelativeLayout) inflater.inflate(
                R.layout.fragment_sleep, container, false);
        mDayPieView = (HealthPieChartView) layout.findViewById(R.id.heart_day_pie);
        mDayBarView = (HealthBarViewNoMove) layout.findViewById(R.id.health_bar);
        mTableChart = (HealthTableChart) layout.findViewById(R.id.health_table);
        mTvDeepTitle = (TextView) layout.findViewById(R.id.deepTitle);
        mTvLightTitle = (TextView) layout.findViewById(R.id.lightTitle);
        mTvPrecent = (TextView) layout.findViewById(R.id.sleepPrecent);
        ((TextView)layout.findViewById(R.id.no_data_msg)).setText("未查询到该病患的睡眠月统计数据");

        mTvHealthDate = (TextView) layout.findViewById(R.id.health_date_text);
        ImageView calendarBtn = (ImageView) layout.findViewById(R.id.calendar);
        // The fragment itself handles all three buttons through onClick, which switches on the
        // view id.
        calendarBtn.setOnClickListener(this);
        ImageView preBtn = (ImageView)layout.findViewById(R.id.health_pre);
        ImageView nextBtn = (ImageView)layout.findViewById(R.id.health_next);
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
        Date now = new Date();
        mTvHealthDate.setText(DateUtil.date2Str(now, "yyyy-MM-dd"));
        // Except when returning from the date picker, each time the fragment becomes visible again
        // it resets to today and refetches, so a date picked earlier is not kept across onStart.
        getFirstData(String.valueOf(now.getTime()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     *
     *显示图表信息
     */
    private void initChartsView(List<SleepMonth> list, Sleep sleep) {
        // Nothing is drawn when either part of the response is missing, so the views keep their
        // previous contents.
        if (list == null || sleep == null)
            return;

        double deepSleep = 0, lightSleep = 0;
        List<String> labels = new ArrayList<>();
        List<Double> deepDatas = new ArrayList<>();
        List<Double> lightDatas = new ArrayList<>();

        // Each weekly entry adds to both totals and to two parallel series, so labels, deepDatas
        // and lightDatas stay aligned by index for the bar chart.
        for(int i = 0;i < list.size();i++){
            deepSleep += list.get(i).getDeepSleep();
            lightSleep += list.get(i).getLightSleep();
            deepDatas.add(list.get(i).getDeepSleep());
            lightDatas.add(list.get(i).getLightSleep());
            labels.add(list.get(i).getWeekName());
        }

        // The light total is passed first and the deep total second.
        mDayPieView.setCount(lightSleep, deepSleep);
        mDayPieView.chartRender();
        Log.e("mDayPieView", "invalidate");
        mDayPieView.invalidate();

        DecimalFormat precentDf = new DecimalFormat("#.##");
        // Sleep values are in seconds, so dividing by 3600 gives hours, shown with up to two
        // decimals; for example, 9000 seconds is shown as 2.5.
        mTvDeepTitle.setText("深度睡眠：" + precentDf.format(deepSleep/3600));
        mTvLightTitle.setText("浅度睡眠：" + precentDf.format(lightSleep/3600));
        // Efficiency is the deep share of all sleep; for example, deep 7200 and light 10800
        // seconds give 7200 / 18000 * 100 = 40, shown as 40%.
        double precent = (deepSleep / (deepSleep + lightSleep)) * 100;
        String precentStr = precentDf.format(precent);
        mTvPrecent.setText("睡眠效率：" + precentStr + "%");

        // 设置统计信息
        mTableChart.initView(2, 4);
        String[] tableRow = new String[4];
        tableRow[0] = "睡眠时长";
        tableRow[1] = "睡眠次数";
        tableRow[2] = "离床次数";
        tableRow[3] = "体动次数";
        // The table uses the single Sleep summary rather than the weekly sums; for example, 27000
        // seconds formats with one decimal as 7.5 hours.
        double sleepTime = (sleep.getDeepSleep() + sleep.getLightSleep()) / 3600.0;
        DecimalFormat df = new DecimalFormat("#.#");
        String sleepTimeStr = df.format(sleepTime);
        String datas[] = { sleepTimeStr + "小时",
                String.valueOf( sleep.getSleepNum()),
                String.valueOf(sleep.getGetupNum()),
                String.valueOf(sleep.getMotionNum()) };
        mTableChart.setDataSet(tableRow, datas);
        mTableChart.invalidate();

        // 柱状图
        List<List<Double>> barDataSet = new LinkedList<List<Double>>();
        // The deep series is added before the light series, matching the order of the pie chart
        // totals.
        barDataSet.add(deepDatas);
        barDataSet.add(lightDatas);
        mDayBarView.setDataSet(labels, barDataSet);
        mDayBarView.chartRender();
        mDayBarView.invalidate();
    }

    void showDialog() {
        DialogHelper dh = new DialogHelper(context);
        // Any earlier loading dialog is dismissed first, so repeated requests leave only the
        // newest one on screen.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
        dlg = dh.ShowLoading(R.string.login_ing_en);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * 获取初始的数据
     */
    private void getFirstData(String startTime) {
        showDialog();
        // Recording the requested time here lets the previous and next buttons step from whichever
        // date was loaded last.
        try{
            curTime = Long.parseLong(startTime);
        }catch (Exception e){
            curTime = -1;
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("inquiry.medicalRecord.patient.patientId", mPatientId);
        data.put("startTime", startTime);

        // The response arrives in httpHandler, which dismisses the dialog started above.
        HealthModel.getHealthModel(getActivity()).getSleepByMonth(httpHandler, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

        private final String TAG = "getHeartbeatByDate";

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The loading dialog is closed before the body is checked, so it goes away whether or
            // not the data can be shown.
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
            if (responseBody != null && statusCode == 200) {
                String response = new String(responseBody);
                Log.i(TAG, "request get response = " + response);
                if (response != null && !response.isEmpty()) {
                    Map<String, String> responMap = JSONUtils
                            .parseKeyAndValueToMap(response);
                    // Charts are built only when the server's responseCode matches the OK value;
                    // other codes leave the screen as it was.
                    if (responMap != null
                            && responMap.get("responseCode").equals(
                            HttpStatusEnum.HTTP_OK.getValue())) {
                        PaserJson pJson = new PaserJson();
                        // The returnObject holds two parts: weekList, which feeds the weekly
                        // series, and sleep, which feeds the table.
                        Map<String, String> sleepMap = JSONUtils.parseKeyAndValueToMap(responMap.get("returnObject"));
                        List<SleepMonth> sleepMonthList = pJson.getSleepMonthList(sleepMap.get("weekList"));
                        // An empty week list or a missing summary switches to the no-data panel
                        // and returns before any chart is drawn.
                        Sleep sleep = pJson.getSleep(sleepMap.get("sleep"));

                        // 没有数据显示界面
                        if (!(sleepMonthList != null && sleepMonthList.size() != 0 && sleep != null)) {
                            if (layout != null) {
                                LinearLayout chartViewLay = (LinearLayout) layout.findViewById(R.id.chartviews_lay);
                                RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
                                chartViewLay.setVisibility(View.GONE);
                                noDataLay.setVisibility(View.VISIBLE);
                                return;
                            }
                        } else {
                            if (layout != null) {
                                LinearLayout chartViewLay = (LinearLayout) layout.findViewById(R.id.chartviews_lay);
                                RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
                                chartViewLay.setVisibility(View.VISIBLE);
                                noDataLay.setVisibility(View.GONE);
                            }
                        }
                        // The chart container has already been made visible above, so the views
                        // are refreshed while they are shown.
                        initChartsView(sleepMonthList, sleep);
                    }
                }
            } else {
                Log.e(TAG, "server not reply and response code =" + statusCode);
                if (responseBody != null) {
                    Log.i(TAG, "request get response = " + new String(responseBody));
                }
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
            // A failed request always shows the no-data panel when the view exists; the status and
            // body are only logged when it does not.
            if (layout != null) {
                LinearLayout chartViewLay = (LinearLayout) layout.findViewById(R.id.chartviews_lay);
                RelativeLayout noDataLay = (RelativeLayout) layout.findViewById(R.id.no_data_lay);
                chartViewLay.setVisibility(View.GONE);
                noDataLay.setVisibility(View.VISIBLE);
            } else {
                Log.i(TAG, "server not reply and response code =" + arg0);
                if (arg2 != null)
                    Log.i(TAG, "server not reply and response arg2 =" + new String(arg2));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar:
                showDialog();
                // 启动日历页面
                Intent intent = new Intent(context, SelectDateActivity.class);
                // The flag must be set before the picker starts, because onStart runs again when
                // the picker closes.
                mPickingDate = true;
                startActivityForResult(intent, 100);
                break;
            case R.id.health_next:
                // One day is 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int; the new time
                // is shown and then fetched, and getFirstData stores it back into curTime.
                curTime += 24 * 3600 * 1000;
                Date nextDate = new Date(curTime);
                mTvHealthDate.setText(DateUtil.date2Str(nextDate, "yyyy-MM-dd"));
                getFirstData(String.valueOf(curTime));
                break;
            case R.id.health_pre:
                // Moves back by the same one-day step as the next button.
                curTime -= 24 * 3600 * 1000;
                Date preDate = new Date(curTime);
                mTvHealthDate.setText(DateUtil.date2Str(preDate, "yyyy-MM-dd"));
                getFirstData(String.valueOf(curTime));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This also closes the dialog that the calendar button opens just before the date picker
        // covers the fragment.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, for example when the picker is left without choosing, causes no refetch;
        // the flag was already cleared by onStart.
        if (data != null) {
            String dataStr = data.getStringExtra("dateStr");
            mTvHealthDate.setText(dataStr);
            String[] times = dataStr.split("-");
            Date date = new Date();
            // The day is set to 1 before the year and month so that a later day of the current
            // month cannot roll the date into the next month; for example, day 31 with month set
            // to February would otherwise overflow into March.
            date.setDate(1);
            try {
                // The string is split on dashes into year, month and day; with only two parts, the
                // day stays at 1.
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
                // A non-numeric part stops the method without a request, although the date label
                // already shows the picked text.
                return;
            }
            // Hours, minutes and seconds are set to zero so the request starts at the beginning of
            // the picked day.
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
            getFirstData(String.valueOf(date.getTime()));
        }
    }
}
