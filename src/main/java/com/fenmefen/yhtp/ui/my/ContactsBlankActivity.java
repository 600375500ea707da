/*
 * Lists the doctor's block list in a pull-to-refresh, load-more list, fetched 20 rows at a time.
 * onCreate requests page one. Refresh goes through httpHandler, which replaces mSourceDateList,
 * and load-more goes through httpHandlerMore, which appends to it; the adapter holds that same
 * list, so the handlers edit it in place and notify. The requests send doctorId under
 * "doctor.doctorId" to ContactModel.listBlockList. deleteBlackList sends block ids to
 * deleteBlockList, and httpHandlerDelete then removes the row at curDelPosition. That index must
 * point at the deleted row before the reply arrives.
 */
package com.fenmefen.yhtp.ui.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.XListView;
import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.ContactsBlankAdapter;
import com.fenmefen.yhtp.bean.BlockList;
import com.fenmefen.yhtp.model.ContactModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ContactsBlankActivity extends ABaseActivity implements AdapterView.OnItemClickListener{

    private XListView mListView;
    private ContactsBlankAdapter adapter;
    /**
     * Every block-list entry loaded so far. The adapter shares this instance, and its size is the
     * start index for the next page.
     */
    private ArrayList<BlockList> mSourceDateList = new ArrayList<BlockList>();
    private SharedPreferences preferences=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_blank);
        // doctorId for every page request is read from these "setting" preferences.
        preferences=getSharedPreferences("setting", Context.MODE_PRIVATE);
        initTitleBar();
        adapter = new ContactsBlankAdapter(this,mSourceDateList,false);
        mListView = (XListView) findViewById(R.id.listview);
        // Pulling down calls getFirstData and pulling up calls getMoreData, set in the listener
        // below.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setAdapter(adapter);
        mListView.setXListViewListener(new XListView.IXListViewListener(){
            @Override
            public void onRefresh() {
                getFirstData();
            }
            @Override
            public void onLoadMore() {
                getMoreData();
            }
        });
        // The first load uses the same request and handler as pull-to-refresh.
        getFirstData();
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
        title.setText(getResources().getString(R.string.setting_blank_contacts));

        ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
        // INVISIBLE hides the right button but keeps its space in the title bar, so the title's
        // position does not shift.
        rightButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Both replaceContentWith overrides are empty, so calls to them change nothing on this screen.
     */
    @Override
    public void replaceContentWith(int content_id, ABaseFragment fragment) {

    }

    @Override
    public void replaceContentWith(ABaseFragment fragment) {

    }

    /**
     * Handles page-one requests. It ends the refresh indicator in every outcome and replaces the
     * list when the reply reports success.
     */
    AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

        private final String TAG = "login";

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            mListView.stopRefresh();
            // Only HTTP 200 with a body is parsed. An empty body stops the indicator and shows no
            // message.
            if (arg2 != null && arg0 == 200) {
                String response = new String(arg2);
                Log.i(TAG, "login request get response = " + response);
                if (response != null && !response.isEmpty()) {

                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    // A reply missing responseCode falls through to the error toast.
                    if (responMap != null && HttpStatusEnum.HTTP_OK.getValue().equals(responMap.get("responseCode"))) {
                        PaserJson pJson = new PaserJson();
                        // The raw returnObject text is parsed into BlockList rows by
                        // PaserJson.getBlockLists.
                        ArrayList<BlockList> list = pJson.getBlockLists(responMap.get("returnObject"));

                        // Clearing and refilling keeps the instance the adapter was built on, so
                        // notifying is enough to redraw the rows.
                        mSourceDateList.clear();
                        mSourceDateList.addAll(list);
                        adapter.notifyDataSetChanged();

                    }else if (responMap != null && responMap.get("responseCode") != null) {
                        Toast.makeText(ContactsBlankActivity.this,HttpStatusEnum.getErrorStr(ContactsBlankActivity.this,responMap.get("responseCode")),
                                YHTApp.TOST_TIME).show();
                    } else {
                        Toast.makeText(ContactsBlankActivity.this, getString(R.string.inquiry_error),
                                YHTApp.TOST_TIME).show();
                    }
                }
            } else {
                Log.e(TAG, "login server not reply and response code =" + arg0);
                Toast.makeText(ContactsBlankActivity.this,getString(R.string.inquiry_error),
                        YHTApp.TOST_TIME).show();
                if (arg2 != null) {
                    Log.i(TAG, "login request get response = " + new String(arg2));
                }
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
            // Stopping the indicator on failure lets the user pull to refresh again.
            mListView.stopRefresh();
            Toast.makeText(ContactsBlankActivity.this,getString(R.string.inquiry_error),
                    YHTApp.TOST_TIME).show();
            Log.i(TAG, "login server not reply and response code =" + arg0);
            if (arg2 != null) {
                Log.i(TAG, "login server not reply and response arg2 =" + new String(arg2));
            }
        }
    };
    /**
     * Handles next-page requests the same way as httpHandler, but it ends the load-more indicator
     * and appends rows instead of replacing them.
     */
    AsyncHttpResponseHandler httpHandlerMore = new AsyncHttpResponseHandler() {

        private final String TAG = "login";

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            mListView.stopLoadMore();
            if (arg2 != null && arg0 == 200) {
                String response = new String(arg2);
                Log.i(TAG, "login request get response = " + response);
                if (response != null && !response.isEmpty()) {
                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    if (responMap != null && HttpStatusEnum.HTTP_OK.getValue().equals(responMap.get("responseCode"))) {
                        PaserJson pJson = new PaserJson();
                        ArrayList<BlockList> list = pJson.getBlockLists(responMap.get("returnObject"));

                        // Appending raises the list size, which moves the next page's start index
                        // forward, for example from 20 to 40.
                        mSourceDateList.addAll(list);
                        adapter.notifyDataSetChanged();

                    }else if (responMap != null && responMap.get("responseCode") != null) {
                        Toast.makeText(ContactsBlankActivity.this,HttpStatusEnum.getErrorStr(ContactsBlankActivity.this,responMap.get("responseCode")),
                                YHTApp.TOST_TIME).show();
                    } else {
                        Toast.makeText(ContactsBlankActivity.this, getString(R.string.inquiry_error),
                                YHTApp.TOST_TIME).show();
                    }
                }
            } else {
                Log.e(TAG, "login server not reply and response code =" + arg0);
                Toast.makeText(ContactsBlankActivity.this,getString(R.string.inquiry_error),
                        YHTApp.TOST_TIME).show();
                if (arg2 != null) {
                    Log.i(TAG, "login request get response = " + new String(arg2));
                }
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
            // The footer indicator is stopped on failure so load-more can be triggered again.
            mListView.stopLoadMore();
            Toast.makeText(ContactsBlankActivity.this,getString(R.string.inquiry_error),
                    YHTApp.TOST_TIME).show();
            Log.i(TAG, "login server not reply and response code =" + arg0);
            if (arg2 != null) {
                Log.i(TAG, "login server not reply and response arg2 =" + new String(arg2));
            }
        }
    };
    /*
        获取第一页数据
     */
    private void getFirstData() {
        String  doctorId=preferences.getString("doctorId","");
        Map<String, String> data=new HashMap<String, String>();
        // This request keys the doctor as "doctor.doctorId" and always starts at row 0, asking for
        // 20 rows.
        data.put("doctor.doctorId",doctorId);
        data.put("startIndex","0");
        data.put("pageCnt","20");

        ContactModel.getContactModel(this).listBlockList(httpHandler, data);
    }
    /*
       获取下一页数据
    */
    private void getMoreData() {
        String  doctorId=preferences.getString("doctorId","");
        Map<String, String> data=new HashMap<String, String>();
        data.put("doctor.doctorId",doctorId);
        // The start index is the count already loaded. With 40 entries shown, the request is
        // startIndex "40" and pageCnt "20".
        data.put("startIndex",mSourceDateList.size()+"");
        data.put("pageCnt","20");

        ContactModel.getContactModel(this).listBlockList(httpHandlerMore, data);
    }

    /**
     * Only logs the tapped position; no screen is opened and no data changes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("Park","onItemClick position="+position);
    }

    /**
     * blackIdStr is sent unchanged as "blockIds", so its format is set by whoever calls this
     * method.
     */
    private void deleteBlackList(String blackIdStr){
        Map<String, String> data=new HashMap<String, String>();
        data.put("blockIds",blackIdStr);

        ContactModel.getContactModel(this).deleteBlockList(httpHandlerDelete, data);
    }

    /**
     * Index in mSourceDateList of the row being deleted. It starts at -1 and is read by
     * httpHandlerDelete when the server confirms the delete.
     */
    private int curDelPosition=-1;

    //医生黑名单删除
    AsyncHttpResponseHandler httpHandlerDelete = new AsyncHttpResponseHandler() {

        private final String TAG = "Park";

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            if (arg2 != null && arg0 == 200) {
                String response = new String(arg2);
                Log.i(TAG, "login request get response = " + response);
                if (response != null && !response.isEmpty()) {

                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    if (responMap != null && HttpStatusEnum.HTTP_OK.getValue().equals(responMap.get("responseCode"))) {

                        // curDelPosition is an int, so remove(int) removes by index rather than by
                        // object equality.
                        mSourceDateList.remove(curDelPosition);
                        adapter.notifyDataSetChanged();

                    }else if (responMap != null && responMap.get("responseCode") != null) {
                        Toast.makeText(ContactsBlankActivity.this,HttpStatusEnum.getErrorStr(ContactsBlankActivity.this,responMap.get("responseCode")),
                                YHTApp.TOST_TIME).show();
                    } else {
                        Toast.makeText(ContactsBlankActivity.this, getString(R.string.inquiry_error),
                                YHTApp.TOST_TIME).show();
                    }
                }
            } else {
                Log.e(TAG, "login server not reply and response code =" + arg0);
                Toast.makeText(ContactsBlankActivity.this,getString(R.string.inquiry_error),
                        YHTApp.TOST_TIME).show();
                if (arg2 != null) {
                    Log.i(TAG, "login request get response = " + new String(arg2));
                }
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            // A failed delete only shows a message, so the row stays in the list.
            Toast.makeText(ContactsBlankActivity.this,getString(R.string.inquiry_error),
                        YHTApp.TOST_TIME).show();
            Log.i(TAG, "login server not reply and response code =" + arg0);
            if (arg2 != null) {
                Log.i(TAG, "login server not reply and response arg2 =" + new String(arg2));
            }
        }
    };
}
