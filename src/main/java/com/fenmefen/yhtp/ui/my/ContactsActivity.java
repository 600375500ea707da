/*
 * Shows the signed-in doctor's contacts in a pull-to-refresh list with a letter side bar and a
 * name filter box. onCreate builds the title bar, side bar, header and list, then requests the
 * first page. Pull-to-refresh reloads page one through httpHandler, which replaces SourceDateList,
 * and load-more requests the next page through httpHandlerMore, which appends to it. Both requests
 * send the doctorId stored in the "setting" preferences. The adapter is built on SourceDateList,
 * so every handler edits that list in place and then notifies the adapter, while filterData hands
 * the adapter a filtered copy instead.
 */
package com.fenmefen.yhtp.ui.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.XListView;
import com.jauker.widget.BadgeView;
import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.CharacterParser;
import com.fenmefen.common.widit.ClearEditText;
import com.fenmefen.common.widit.SideBar;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.SortAdapter;
import com.fenmefen.yhtp.bean.Contact;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.model.ContactModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Serves as the click listener for the header rows built in initHeader, and routes them by view id
 * in onClick.
 */
public class ContactsActivity extends ABaseActivity implements View.OnClickListener {

    private XListView mListView;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    /**
     * All contacts loaded so far, in the order the pages arrived. The adapter holds this same
     * instance, so it must be cleared and refilled rather than reassigned. Its size is also the
     * start index for the next page.
     */
    private ArrayList<Contact> SourceDateList = new ArrayList<Contact>();
    private SharedPreferences preferences=null;
    private CharacterParser characterParser;
    private SideBar sideBar;
    private LinearLayout headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Both page requests read doctorId from these "setting" preferences.
        preferences=getSharedPreferences("setting", Context.MODE_PRIVATE);
        initTitleBar();
        adapter = new SortAdapter(this,SourceDateList);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter returns -1 when no row belongs to the touched letter, and the list
                // then stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });
        mListView = (XListView) findViewById(R.id.listview);
        // The header is added before setAdapter, because older Android ListView versions do not
        // accept addHeaderView after an adapter is set.
        initHeader();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                    Intent intent=new Intent().setClass(ContactsActivity.this, DoctorSimpleInfoActivity.class);
                    // Positions include the header rows in front of the data, so 2 is subtracted
                    // to get the adapter index. For example, position 2 becomes item 0, and taps
                    // on header rows give a negative index and are ignored.
                    int index = position - 2;
                    if (index < 0 || index >= adapter.getCount()) {
                        return;
                    }
                    // The whole Doctor object of the contact is passed under "doctor", together
                    // with a fixed "where" marker that names this screen.
                    intent.putExtra("doctor",adapter.getItem(index).getContactTo());
                    intent.putExtra("where","ContactsActivity");
                    startActivity(intent);
            }
        });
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
        // Both gestures are enabled: a pull down calls getFirstData and a pull up calls
        // getMoreData.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is filtered again on every edit, so clearing the box at once restores
                // the full list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The first load uses the same request and handler as pull-to-refresh.
        getFirstData();
    }

    private void initHeader() {
        headerView=(LinearLayout)getLayoutInflater().inflate(R.layout.header_contacts, null);
        TextView newFriendNum=(TextView)headerView.findViewById(R.id.new_msg_num);
        // The badge text is always "1"; it is not taken from any loaded data.
        BadgeView badge = new BadgeView(this);
        badge.setTargetView(newFriendNum);
        badge.setText("1");
        badge.setVisibility(View.VISIBLE);
        LinearLayout lay1=(LinearLayout)headerView.findViewById(R.id.lay1);
        LinearLayout lay2=(LinearLayout)headerView.findViewById(R.id.lay2);
        lay1.setOnClickListener(this);
        lay2.setOnClickListener(this);

        View itemLay1=getLayoutInflater().inflate(R.layout.header_contacts_item,null);
        TextView name1=(TextView)itemLay1.findViewById(R.id.name);
        name1.setText("示例机构甲公众号");
        View itemLay2=getLayoutInflater().inflate(R.layout.header_contacts_item,null);
        TextView name2=(TextView)itemLay2.findViewById(R.id.name);
        name2.setText("示例机构乙公众号");

        itemLay1.setOnClickListener(this);
        itemLay2.setOnClickListener(this);
        headerView.addView(itemLay1);
        headerView.addView(itemLay2);

        // The third argument marks the header as selectable, so its rows also reach the list's
        // item click listener.
        mListView.addHeaderView(headerView, null, true);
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
        title.setText(getResources().getString(R.string.setting_dinfo));

        ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setImageResource(R.drawable.top_add_friend_selector);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent().setClass(ContactsActivity.this, AddFriendActivity.class);
                startActivity(intent);
            }
        });
    }


    private void filterData(String filterStr) {
        List<Contact> filterDateList = new ArrayList<Contact>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter hands the adapter SourceDateList itself, which brings back every
            // loaded contact. Only pages already loaded can be searched.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (Contact sortModel : SourceDateList) {
                Doctor doctor =sortModel.getContactTo() ;
                String name = doctor != null ? doctor.getDoctorName() : null;
                // Matching is a plain substring test on the doctor name, case and pinyin are not
                // considered, and a contact with no doctor or no name never matches.
                if (name != null && name.contains(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        adapter.updateListView(filterDateList);
        // The keyboard is hidden only when the filter is cleared, not on each typed character.
        if (TextUtils.isEmpty(filterStr)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
        }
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

    @Override
    public void onClick(View v) {
        // lay1 opens NewFriendActivity. lay2 and views with any other id, such as the two
        // public-account rows, reach no action.
        switch (v.getId()){
            case R.id.lay1:
                Intent intent=new Intent().setClass(this, NewFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.lay2:
                break;
        }
    }

    /**
     * Handles the first-page request. On success it replaces the whole list, and in every outcome
     * it ends the pull-to-refresh indicator.
     */
    AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

        private final String TAG = "login";

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            mListView.stopRefresh();
            // Only HTTP 200 with a body counts as a reply. An empty body stops the indicator but
            // leaves the list unchanged and shows no message.
            if (arg2 != null && arg0 == 200) {
                String response = new String(arg2);
                Log.i(TAG, "login request get response = " + response);
                if (response != null && !response.isEmpty()) {

                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    // The reply is read as a flat key/value map. A responseCode equal to HTTP_OK's
                    // value means success, and the raw returnObject text is then handed to
                    // PaserJson.getContacts.
                    if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
                        PaserJson pJson = new PaserJson();
                        ArrayList<Contact> list = pJson.getContacts(responMap.get("returnObject"));

                        // Clearing and refilling keeps the list instance the adapter was built on,
                        // so notifyDataSetChanged is enough to redraw the rows.
                        SourceDateList.clear();
                        SourceDateList.addAll(list);
                        adapter.notifyDataSetChanged();

                    }else if (responMap != null) {
                        // Toast length is given as TOST_TIME (700) rather than LENGTH_SHORT or LENGTH_LONG.
                        Toast.makeText(ContactsActivity.this,HttpStatusEnum.getErrorStr(ContactsActivity.this,responMap.get("responseCode")),
                                YHTApp.TOST_TIME).show();
                    } else {
                        // This branch is reached when the response text could not be turned into a
                        // map.
                        Toast.makeText(ContactsActivity.this,getString(R.string.inquiry_error),
                                YHTApp.TOST_TIME).show();
                    }
                }
            } else {
                Log.e(TAG, "login server not reply and response code =" + arg0);
                Toast.makeText(ContactsActivity.this,getString(R.string.inquiry_error),
                        YHTApp.TOST_TIME).show();
                if (arg2 != null) {
                    Log.i(TAG, "login request get response = " + new String(arg2));
                }
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
            // The indicator is stopped here as well, so a failed refresh does not leave the list
            // spinning.
            mListView.stopRefresh();
            Toast.makeText(ContactsActivity.this,getString(R.string.inquiry_error),
                    YHTApp.TOST_TIME).show();
            Log.i(TAG, "login server not reply and response code =" + arg0);
            if (arg2 != null) {
                Log.i(TAG, "login server not reply and response arg2 =" + new String(arg2));
            }
        }
    };
    /**
     * Handles next-page requests the same way as httpHandler, with two differences: it ends the
     * load-more indicator, and it appends rows instead of replacing them.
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
                    if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
                        PaserJson pJson = new PaserJson();
                        ArrayList<Contact> list = pJson.getContacts(responMap.get("returnObject"));

                        // Appending grows the list, so the next getMoreData asks for a later page.
                        // For example, after 20 rows plus another 20, the next start index is 40.
                        SourceDateList.addAll(list);
                        adapter.notifyDataSetChanged();

                    }else if (responMap != null) {
                        Toast.makeText(ContactsActivity.this,HttpStatusEnum.getErrorStr(ContactsActivity.this,responMap.get("responseCode")),
                                YHTApp.TOST_TIME).show();
                    } else {
                        Toast.makeText(ContactsActivity.this,getString(R.string.inquiry_error),
                                YHTApp.TOST_TIME).show();
                    }
                }
            } else {
                Log.e(TAG, "login server not reply and response code =" + arg0);
                Toast.makeText(ContactsActivity.this,getString(R.string.inquiry_error),
                        YHTApp.TOST_TIME).show();
                if (arg2 != null) {
                    Log.i(TAG, "login request get response = " + new String(arg2));
                }
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
            // The load-more indicator is stopped on failure so the footer can be pulled again.
            mListView.stopLoadMore();
            Toast.makeText(ContactsActivity.this,getString(R.string.inquiry_error),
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
        // Always asks for rows 0 to 19, and httpHandler then discards whatever was loaded before.
        String  doctorId=preferences.getString("doctorId","");
        Map<String, String> data=new HashMap<String, String>();
        data.put("contact.contactFrom.doctorId",doctorId);
        data.put("startIndex","0");
        data.put("pageCnt","20");

        ContactModel.getContactModel(this).getAllContact(httpHandler, data);
    }
    /*
       获取下一页数据
    */
    private void getMoreData() {
        String  doctorId=preferences.getString("doctorId","");
        Map<String, String> data=new HashMap<String, String>();
        data.put("contact.contactFrom.doctorId",doctorId);
        // The start index is the count already loaded. With 20 contacts shown, the request is
        // startIndex "20" and pageCnt "20".
        data.put("startIndex",SourceDateList.size()+"");
        data.put("pageCnt","20");

        ContactModel.getContactModel(this).getAllContact(httpHandlerMore, data);
    }
}
