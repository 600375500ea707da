/*
 * Lets the user pick one department of a hospital and hands it back to the calling activity.
 * onCreate reads the hospital id, binds the pull-to-refresh list to an adapter over the shared
 * list field, and requests a first page of 20 departments; pull-up appends further pages through
 * httpHandlerMore, using the current list size as the offset. Typing in the search box sets
 * searchFlag, and the search button then sends a keyword query whose results, handled by
 * searchHttpHandler, replace the list and set listFromSearch. Every handler changes the same list
 * in place and then notifies the adapter, and tapping a row finishes the activity with that
 * department.
 */
package com.fenmefen.yhtp.ui.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.NewPaserJson;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.DepatmentAdapter;
import com.fenmefen.yhtp.bean.Department;
import com.fenmefen.yhtp.bean.delay.DepartmentNew;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SelectDeptmentActivity extends ABaseActivity {

    private Button btnSearch;
    private EditText etSearch;
    /**
     * Single loading dialog: showDialog replaces it, and each response handler dismisses it.
     */
    private Dialog dlg;
    private PullToRefreshListView listView;
    /**
     * Shared with the adapter, which keeps this same reference, so the handlers clear and add in
     * place and never reassign the field.
     */
    private List<Department> list = new ArrayList<Department>();
    private DepatmentAdapter adapter;
    /**
     * Taken from the launching intent and sent with every page request; search requests do not
     * include it.
     */
    private String hospitalId;
    /**
     * Handles first-page responses. On success it replaces the whole list, so a call to
     * getFirstData also brings back the hospital listing after a search.
     */
    AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
        private final String TAG = "SelectHospital";

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            // Stops the pull indicator before any other step, so it does not stay spinning
            // whatever the outcome.
            listView.onRefreshComplete();

            if (dlg != null)
                dlg.dismiss();

            // Only an HTTP 200 with a body is parsed; any other status falls to the generic error
            // toast below.
            if (arg2 != null && arg0 == 200) {
                String response = new String(arg2);
                Log.i(TAG, "login request get response = " + response);
                if (response != null && !response.isEmpty()) {
                    // The body is flattened into key/value strings; returnObject stays a JSON
                    // string that PaserJson turns into Department objects.
                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    /**
                     * 返回map不同code判断
                     */
                    if (responMap != null &&
                            responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
                        PaserJson pJson = new PaserJson();
                        ArrayList<Department> listh = pJson.getDepartments(responMap.get("returnObject"));
                        // Replacing rather than appending, and clearing listFromSearch, lets the
                        // next pull-up page forward from this fresh first page.
                        list.clear();
                        list.addAll(listh);
                        listFromSearch = false;
                        listView.setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_noresult).setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A parsed map with a non-OK code shows the message that HttpStatusEnum
                        // gives for that code; a body that yields no map gets the generic message.
                        if (responMap != null)
                            Toast.makeText(SelectDeptmentActivity.this,
                                    HttpStatusEnum.getErrorStr(SelectDeptmentActivity.this, responMap.get("responseCode")),
                                    YHTApp.TOST_TIME).show();
                        else
                            Toast.makeText(SelectDeptmentActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME)
                            .show();
                    }
                }

            } else {
                Log.e(TAG, "login server not reply and response code =" + arg0);
                Toast.makeText(SelectDeptmentActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME)
                        .show();

                if (arg2 != null) {
                    Log.i(TAG, "login request get response = " + new String(arg2));
                }

            }
        }

        // Transport failure: the dialog is dismissed only if it is showing, and the list is left
        // as it was.
        public void onFailure(int arg0, org.apache.http.Header[] arg1, byte[] arg2, Throwable arg3) {

            listView.onRefreshComplete();


            if (dlg != null && dlg.isShowing())
                dlg.dismiss();

            Toast.makeText(SelectDeptmentActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME)
                    .show();

            Log.i(TAG, "response code =" + arg0);
            if (arg2 != null)
                Log.i(TAG, "response arg2 =" + new String(arg2));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

    };

    /**
     * Handles the pages after the first. It makes the same checks as httpHandler, but appends the
     * parsed page instead of replacing the list, and leaves listFromSearch and view visibility
     * alone.
     */
    AsyncHttpResponseHandler httpHandlerMore = new AsyncHttpResponseHandler() {
        private final String TAG = "login";

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            listView.onRefreshComplete();

            if (dlg != null)
                dlg.dismiss();

            if (arg2 != null && arg0 == 200) {
                String response = new String(arg2);
                Log.i(TAG, "login request get response = " + response);
                if (response != null && !response.isEmpty()) {
                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    /**
                     * 返回map不同code判断
                     */
                    if (responMap != null &&
                            responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
                        PaserJson pJson = new PaserJson();
                        ArrayList<Department> listh = pJson.getDepartments(responMap.get("returnObject"));
                        if (listh != null && listh.size() < 20)
                            listView.onRefreshComplete();
                        // Example: with 20 rows shown, getMoreData asked for startIndex 20, so the
                        // returned rows land at positions 20 onward.
                        list.addAll(listh);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (responMap != null)
                            Toast.makeText(SelectDeptmentActivity.this,
                                    HttpStatusEnum.getErrorStr(SelectDeptmentActivity.this, responMap.get("responseCode")),
                                    YHTApp.TOST_TIME).show();
                        else
                            Toast.makeText(SelectDeptmentActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME)
                            .show();
                    }
                }

            } else {
                Log.e(TAG, "login server not reply and response code =" + arg0);
                Toast.makeText(SelectDeptmentActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME)
                        .show();

                if (arg2 != null) {
                    Log.i(TAG, "login request get response = " + new String(arg2));
                }

            }
        }

        public void onFailure(int arg0, org.apache.http.Header[] arg1, byte[] arg2, Throwable arg3) {

            listView.onRefreshComplete();


            if (dlg != null && dlg.isShowing())
                dlg.dismiss();

            Toast.makeText(SelectDeptmentActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME)
                    .show();

            Log.i(TAG, "response code =" + arg0);
            if (arg2 != null)
                Log.i(TAG, "response arg2 =" + new String(arg2));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hosp);

        // A missing extra leaves this null, and that null is what the page requests put into their
        // map.
        hospitalId = getIntent().getStringExtra("hospitalId");

        initTitleBar();
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // OnRefreshListener2 gives a separate callback for each pull direction.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(SelectDeptmentActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // With text in the search box the pull repeats the search; otherwise it reloads
                // page one.
                if (searchFlag) {
                    searchDept();
                } else
                    getFirstData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up pages only the hospital listing. While search text is present it just
                // ends the refresh. When the list holds search results, an offset taken from their
                // count would not match the hospital pages, so it reloads page one instead.
                if (!searchFlag) {
                    if (listFromSearch)
                        getFirstData();
                    else
                        getMoreData();
                } else
                    listView.onRefreshComplete();
            }
        });
        // Only pulling from the bottom is enabled, so the pull-up path is the one the gesture
        // triggers.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        adapter = new DepatmentAdapter(this, list, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions from the wrapped ListView count a header row first, hence position -
                // 1: tapping the first department gives position 1 and list.get(0).
                if (list.size() >= position) {
                    Department dept = list.get(position - 1);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dept", dept);
                    intent.putExtras(bundle);

                    // The caller receives result code 300, with the department stored as a
                    // Serializable under "dept"; finish() then closes the picker.
                    setResult(300, intent);
                    finish();
                }
            }
        });

        // The list view and adapter are assigned above because the response handlers use both. The
        // dialog is shown before the request so that the first response can dismiss it.
        showDialog();
        getFirstData();
        initSearchBar();
    }

    private void initTitleBar() {
        ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.setting_dept_title));

        ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setImageResource(R.drawable.top_commit_but);
        // Hidden, but it still takes its space in the title bar.
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Both overrides are empty; this activity swaps in no fragments.
     */
    @Override
    public void replaceContentWith(int containerId, ABaseFragment fragment) {

    }

    @Override
    public void replaceContentWith(ABaseFragment fragment) {

    }

    void showDialog() {
        DialogHelper dh = new DialogHelper(SelectDeptmentActivity.this);
        // Any previous dialog is dismissed first, so repeated calls, such as one per search, do
        // not stack dialogs.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
        dlg = dh.ShowLoading(R.string.login_ing_en);
        // A touch outside the dialog does not close it; the response handlers dismiss it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Requests page one with startIndex 0 and pageCnt 20; the results go to httpHandler, which
     * replaces the list.
     */
    private void getFirstData() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("hospital.hospitalId", hospitalId);
        data.put("startIndex", "0");
        data.put("pageCnt", "20");
        BisunessModel.getBisunessModel(this).findDepartmentByHospital(httpHandler, data);
    }

    private void getMoreData() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("hospital.hospitalId", hospitalId);
        // The offset is the number of rows already loaded: after two full pages list.size() is 40,
        // so the next request starts at 40.
        data.put("startIndex", list.size() + "");
        data.put("pageCnt", "20");
        BisunessModel.getBisunessModel(this).findDepartmentByHospital(httpHandlerMore, data);
    }

    /**
     * 初始化搜索栏
     */
    private void initSearchBar() {
        btnSearch = (Button) findViewById(R.id.btn_search);
        etSearch = (EditText) findViewById(R.id.etSearch);
        // The button's role follows searchFlag. With text in the box it searches; with an empty
        // box it reloads the hospital list and hides itself until text is typed again.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchFlag) {
                    searchDept();
                } else {
                    getFirstData();
                    btnSearch.setVisibility(View.GONE);
                }
            }
        });

        MyEditTextListener editListener = new MyEditTextListener();
        etSearch.addTextChangedListener(editListener);

    }

    /**
     * True while the search box holds text. Only MyEditTextListener sets it; the button and the
     * pull handlers read it.
     */
    private boolean searchFlag = false;

    /**
     * True while the list holds search results rather than pages of the hospital list.
     */
    private boolean listFromSearch = false;

    /**
     * 搜索科室
     */
    private void searchDept() {
        // A query of only spaces trims to empty, so a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
            IosToast.getInstance().showToast(this, "搜索内容不能为空");
        } else {//进行搜索
            showDialog();
            Map<String, String> data = new HashMap<String, String>();
            data.put("queryBasicDataIn.name", etSearch.getText().toString().trim());
            // Search always starts at offset 0 and sends no page count and no hospital id.
            data.put("startIndex", "0");
            BisunessModel.getBisunessModel(this).searchDeptByKeywork(searchHttpHandler, data);
        }
    }

    class MyEditTextListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the box drops searchFlag and relabels the button but does not reload the
            // list. The search results stay until the button or a pull-up brings back the hospital
            // list.
            if (s != null && s.length() == 0) {
                searchFlag = false;
                adapter.notifyDataSetChanged();
                btnSearch.setText("取消");
            } else {
                // Any non-empty text, including spaces, counts as a search; searchDept rejects
                // whitespace-only input later.
                searchFlag = true;
                btnSearch.setText("确定");
                btnSearch.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Search responses arrive as DepartmentNew items and are converted to Department, so the same
     * adapter and click handling apply to them.
     */
    AsyncHttpResponseHandler searchHttpHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (dlg != null) {
                dlg.dismiss();
            }

            if (responseBody != null && statusCode == 200) {
                String response = new String(responseBody);
                if (response != null && !response.isEmpty()) {
                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    /**
                     * 返回map不同code判断
                     */
                    if (responMap != null &&
                            responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
                        List<Department> listd = new ArrayList<Department>();
                        NewPaserJson npJson = new NewPaserJson();
                        List<DepartmentNew> newDeptList = npJson.getNewDepts(responMap.get("returnObject"));
                        if (newDeptList != null && newDeptList.size() < 20)
                            listView.onRefreshComplete();
                        Department dept;
                        for (DepartmentNew newDept : newDeptList) {
                            dept = new Department();
                            // The id arrives as a string. Integer.parseInt throws
                            // NumberFormatException for a non-numeric id, and nothing in this
                            // callback catches it.
                            dept.setDepartmentId(Integer.parseInt(newDept.getId()));
                            dept.setDepartmentName(newDept.getName());
                            listd.add(dept);
                        }
                        list.clear();
                        list.addAll(listd);
                        // Marks the list as search results, so a later pull-up reloads page one
                        // instead of paging from this count.
                        listFromSearch = true;
                        // An empty result hides the list and shows the no-result text instead;
                        // httpHandler reverses this when the hospital list reloads.
                        if (list.size() <= 0) {
                            listView.setVisibility(View.GONE);
                            TextView tvResult = (TextView) findViewById(R.id.tv_noresult);
                            tvResult.setVisibility(View.VISIBLE);
                            tvResult.setText("未找到您要搜索的科室");
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_noresult).setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        if (responMap != null)
                            Toast.makeText(SelectDeptmentActivity.this,
                                    HttpStatusEnum.getErrorStr(SelectDeptmentActivity.this, responMap.get("responseCode")),
                                    YHTApp.TOST_TIME).show();
                        else
                            IosToast.getInstance().showToast(SelectDeptmentActivity.this, getString(R.string.search_dept_err));
                    }
                } else IosToast.getInstance().showToast(SelectDeptmentActivity.this, getString(R.string.search_dept_err));
            } else IosToast.getInstance().showToast(SelectDeptmentActivity.this, getString(R.string.search_dept_err));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure leaves the current list and listFromSearch as they were.
            if (dlg != null && dlg.isShowing()) dlg.dismiss();
            IosToast.getInstance().showToast(SelectDeptmentActivity.this, getString(R.string.search_dept_err));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };
}
