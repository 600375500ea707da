/*
 * Loads a patient's monthly breathing statistics for a chosen start time and shows them as a pie,
 * line, bar and table chart, or as a no-data panel. getFirstData stores the requested time in
 * curTime, opens a loading dialog and sends the request. httpHandler takes the reply, closes the
 * dialog, switches between the chart and no-data panels and passes the parsed weekly list and
 * summary to initChartsView. The previous and next buttons shift curTime and request again, and
 * the calendar button opens a date picker whose result onActivityResult parses. mPickingDate ties
 * the calendar click to onStart so that returning from the picker does not reload today's data.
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
import com.fenmefen.yhtp.bean.BreathMonth;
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
 * The lint check is suppressed because the class declares a constructor with arguments besides the
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class BreathMonthFragment extends Fragment implements View.OnClickListener {

    HealthPieChartView mDayPieView = null;
    HealthLineViewNoMove mDayLineView = null;
    HealthBarViewNoMove mDayBarView = null;
    HealthTableChart mTableChart = null;

    TextView mTvHealthDate = null;

    /**
     * Sent as the patient key of every request; it stays empty until the context constructor or
     * onCreate reads it from MyPreference.
     */
    private String mPatientId = "";
    RelativeLayout layout = null;

    /**
     * Holds at most one loading dialog, shared by showDialog, both handler callbacks and onPause.
     */
    private Dialog dlg = null;

    private Context context;

    /**
     * Start time in milliseconds of the last request, the base that the previous and next buttons
     * shift from; set to -1 when the string passed to getFirstData cannot be parsed.
     */
    private long curTime = 0;
    /**
     * Set when the date picker opens and cleared by the next onStart, which then skips its reload
     * of today's data.
     */
    private boolean mPickingDate = false;

    /**
     * Leaves context null, so onCreate fills it from the host activity.
     */
    public BreathMonthFragment() {
    }

    public BreathMonthFragment(Context context) {
        this.context = context;
        mPatientId = MyPreference.getInstance(context).getPatientId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fragment built without a context reaches this branch; the patient id is then read
        // here instead of in the constructor.
        if (context == null) {
            context = getActivity();
            mPatientId = MyPreference.getInstance(context).getPatientId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in a field so the HTTP callbacks can find the chart and no-data panels; it is null
        // until this method runs, which the callbacks check.
        layout = (RelativeLayout) inflater.inflate(
                R.layout.fragment_heart_day, container, false);
        mDayPieView = (HealthPieChartView) layout.findViewById(R.id.heart_day_pie);
        mDayLineView = (HealthLineViewNoMove) layout.findViewById(R.id.heart_line);
        mDayBarView = (HealthBarViewNoMove) layout.findViewById(R.id.health_bar);
        mTableChart = (HealthTableChart) layout.findViewById(R.id.health_table);

        TextView tv = (TextView) layout.findViewById(R.id.no_data_msg);
        // The no-data message is set here because the shared layout is reused for this view.
        tv.setText("未查询到该病患的呼吸月统计数据");

        mTvHealthDate = (TextView) layout.findViewById(R.id.health_date_text);

        TextView tmpText = (TextView) layout.findViewById(R.id.title);
        tmpText.setText("呼吸月统计***");

        tmpText = (TextView) layout.findViewById(R.id.line_title);
        tmpText.setText("呼吸记录");

        ImageView calendar = (ImageView) layout.findViewById(R.id.calendar);
        calendar.setOnClickListener(this);

        ImageView preBtn = (ImageView) layout.findViewById(R.id.health_pre);
        ImageView nextBtn = (ImageView) layout.findViewById(R.id.health_next);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning from the date picker consumes the flag and leaves loading to onActivityResult.
        if (mPickingDate) {
            mPickingDate = false;
            return;
        }
        // Each ordinary start shows and requests the current moment, so earlier navigation is not
        // restored.
        Date now = new Date();

        mTvHealthDate.setText(DateUtil.date2Str(now, "yyyy-MM-dd"));

        // 获取数据
        getFirstData(String.valueOf(now.getTime()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initChartsView(List<BreathMonth> list, Breath breath) {
        double abNomalCount = 0;
        List<String> labels = new ArrayList<String>();
        List<Double> maxLineDatas = new ArrayList<Double>();
        List<Double> minLineDatas = new ArrayList<Double>();
        List<Double> avgLineDatas = new ArrayList<Double>();
        List<Double> abnomalDatas = new ArrayList<Double>();

        // Each BreathMonth adds one x-axis label and one value to every series, so all series stay
        // the same length as labels.
        for (int i = 0; i < list.size(); i++) {
            abNomalCount += list.get(i).getRespirationAbnormal();
            labels.add(list.get(i).getRespirationWeekName());

            maxLineDatas.add((double) list.get(i).getRespirationMax());
            minLineDatas.add((double) list.get(i).getRespirationMin());
            avgLineDatas.add((double) list.get(i).getRespirationAvg());

            abnomalDatas.add((double) list.get(i).getRespirationAbnormal());
        }

        // The pie total is the entry count times 60 against the summed abnormal counts; for
        // example four entries with abnormal counts 2, 0, 5 and 1 give setCount(240, 8).
        mDayPieView.setCount(list.size() * 60, abNomalCount);
        mDayPieView.chartRender();
        Log.e("mDayPieView", "invalidate");
        mDayPieView.invalidate();

        mDayLineView.setLineLabels(labels);
        mDayLineView.setLineDataSet(maxLineDatas, minLineDatas, avgLineDatas);
        mDayLineView.setTitleText("呼吸（次/分钟）", "时间（星期）");
        mDayLineView.initView();
        mDayLineView.invalidate();

        // The bar chart takes a list of series; only the abnormal-count series is added.
        List<List<Double>> barDataSet = new LinkedList<List<Double>>();
        barDataSet.add(abnomalDatas);

        mDayBarView.setDataSet(labels, barDataSet);
        // The bar chart's axis ceiling comes from the summary's maximum breathing rate, or from
        // the largest abnormal count plotted when that is higher.
        mDayBarView.setAxisMax(Math.max(breath.getRespirationMax(), Collections.max(abnomalDatas)));
        mDayBarView.setTitleText("异常次数", "时间（星期）");
        mDayBarView.chartRender();
        mDayBarView.invalidate();

        // DecimalFormat "#.00" always prints two decimals and drops a leading zero, so a standard
        // deviation of 3.456 shows as "3.46" and 0.5 as ".50".
        mTableChart.initView(2, 5);
        DecimalFormat df = new DecimalFormat("#.00");
        String[] rowTitles = {"", "最大值", "最小值", "平均值", "标准差"};
        // The first cell labels the row; the rest line up with the row titles after the empty
        // first title.
        String[] datas = {"呼吸率", String.valueOf(breath.getRespirationMax()), String.valueOf(breath.getRespirationMin()),
                String.valueOf(breath.getRespirationAvg()), df.format(breath.getRespirationStt())};
        mTableChart.setDataSet(rowTitles, datas);
        mTableChart.invalidate();
    }

    void showDialog() {
        DialogHelper dh = new DialogHelper(context);
        // Any earlier dialog is dismissed first, so repeated requests never leave a spinner that
        // the field no longer references.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;

        }
        dlg = dh.ShowLoading(R.string.login_ing_en);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

    }

    AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
        private final String TAG = "getHeartbeatByDate";


        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            // The dialog is closed before any parsing, so it goes away even when the reply holds
            // no usable data.
            if ((dlg != null) && dlg.isShowing()) {
                dlg.dismiss();
            }
            // Only a non-null body with status 200 is parsed; any other reply is just logged.
            if (arg2 != null && arg0 == 200) {
                String response = new String(arg2);
                Log.i(TAG, "request get response = " + response);
                if (response != null && !response.isEmpty()) {
                    Map<String, String> responMap = JSONUtils
                            .parseKeyAndValueToMap(response);
                    // The reply must carry a responseCode equal to the HTTP_OK value; otherwise
                    // nothing on screen changes.
                    if ((responMap != null)
                            && (responMap.get("responseCode")
                            .equals(HttpStatusEnum.HTTP_OK.getValue()))) {
                        PaserJson pJson = new PaserJson();

                        // returnObject is itself a JSON object whose dateList holds the weekly
                        // rows and whose respiration holds the monthly summary.
                        Map<String, String> heartDayMap = JSONUtils
                                .parseKeyAndValueToMap(responMap.get("returnObject"));

                        List<BreathMonth> breathList = pJson.getBreathMonthList(heartDayMap.get("dateList"));
                        Breath breath = pJson.getBreath(heartDayMap.get("respiration"));

                        // An empty list or a missing summary shows the no-data panel and returns
                        // before the charts are drawn.
                        if(breathList == null || breathList.size() == 0 || breath == null) {
                            if(layout != null) {
                                LinearLayout tmpLay = (LinearLayout)layout.findViewById(R.id.chartviews_lay);
                                RelativeLayout tmpRLay = (RelativeLayout)layout.findViewById(R.id.no_data_lay);
                                tmpLay.setVisibility(View.GONE);
                                tmpRLay.setVisibility(View.VISIBLE);
                                return;

                            }
                        } else {
                            if(layout != null) {
                                LinearLayout tmpLay = (LinearLayout)layout.findViewById(R.id.chartviews_lay);
                                RelativeLayout tmpRLay = (RelativeLayout)layout.findViewById(R.id.no_data_lay);
                                tmpLay.setVisibility(View.VISIBLE);
                                tmpRLay.setVisibility(View.GONE);
                            }
                        }

                        // Reached with a non-empty list and a non-null summary, which
                        // initChartsView needs for Collections.max and the table values.
                        initChartsView(breathList, breath);
                    }
                }
            } else {
                Log.e(TAG,
                        "server not reply and response code =" + arg0);
                if (arg2 != null) {
                    String response = new String(arg2);
                    Log.i(TAG, "request get response = "
                            + response);
                }
            }

        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
            if ((dlg != null) && dlg.isShowing()) {
                dlg.dismiss();
            }
            // A failed request shows the no-data panel when the view exists; without a view the
            // status and body are only logged.
            if(layout != null) {
                LinearLayout tmpLay = (LinearLayout)layout.findViewById(R.id.chartviews_lay);
                RelativeLayout tmpRLay = (RelativeLayout)layout.findViewById(R.id.no_data_lay);
                tmpLay.setVisibility(View.GONE);
                tmpRLay.setVisibility(View.VISIBLE);
            } else {
                Log.i(TAG,
                        "server not reply and response code =" + arg0);
                if (arg2 != null) {
                    Log.i(TAG,
                            "server not reply and response arg2 ="
                                    + new String(arg2));
                }
            }

        }

    };

    private void getFirstData(String startTime) {
        // The dialog opens before the request, and one of the handler callbacks closes it.
        showDialog();
        try {
            // Storing the time here keeps the previous and next buttons relative to the latest
            // request, whichever path started it.
            curTime = Long.parseLong(startTime);
        }catch(Exception e) {
            curTime = -1;
        }

        // The start time goes to the server as a millisecond count in decimal text.
        Map<String, String> data = new HashMap<String, String>();
        data.put("inquiry.medicalRecord.patient.patientId",
                mPatientId);
        data.put("startTime", startTime);

        HealthModel.getHealthModel(getActivity()).getBreathByMonth(
                httpHandler, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar:
                showDialog();
                Intent intent = new Intent(context,
                        SelectDateActivity.class);
                // The flag is set before the picker starts so the following onStart skips its
                // reload.
                mPickingDate = true;
                startActivityForResult(intent, 100);
                break;
            case R.id.health_next:
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, and fits in an int before being
                // added to the long curTime.
                curTime += 24 * 60 * 60 * 1000;
                Date nextDate = new Date(curTime);
                mTvHealthDate.setText(DateUtil.date2Str(nextDate,
                        "yyyy-MM-dd"));
                getFirstData(String.valueOf(curTime));
                break;
            case R.id.health_pre:
                curTime -= 24 * 60 * 60 * 1000;
                Date preDate = new Date(curTime);
                mTvHealthDate.setText(DateUtil.date2Str(preDate,
                        "yyyy-MM-dd"));
                getFirstData(String.valueOf(curTime));
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog when the fragment pauses, such as when the date picker covers it.
        if ((dlg != null) && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result, for example when the picker is closed without a choice, changes nothing.
        if (data != null) {
            String dataStr = data.getStringExtra("dateStr");
            mTvHealthDate.setText(dataStr);
            // The picked string is split on "-" and read as year, month and day, with Date's
            // 1900-based year and 0-based month.
            String[] times = dataStr.split("-");
            Date date = new Date();
            // The day is set to 1 before the month so that a current day such as the 31st cannot
            // roll a shorter month into the next one.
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

            // The hours, minutes and seconds are cleared so the request starts at the picked day's
            // local midnight, to the second.
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);

            getFirstData(String.valueOf(date.getTime()));

        }
    }

}
