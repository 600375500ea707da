/*
 * Lets the user pick one department of a hospital and returns it to the caller with result code
 * 300 and the chosen Department under the "dept" extra. onCreate shows a loading dialog and
 * requests the first 20 departments of the hospital whose id came in the "hospitalId" extra.
 * Pulling up at the list's end asks for the next page, and the search bar sends a keyword query
 * instead. Three response handlers share the adapter's backing list, the loading dialog and two
 * flags: httpHandler replaces the list, httpHandlerMore appends to it, and searchHttpHandler
 * replaces it with converted search results.
 */
package com.fenmefen.yhtp.ui.record;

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

public class SelectDeptmentDoctorActivity extends ABaseActivity {

	private PullToRefreshListView listView;
	private DepatmentAdapter adapter;
	/**
	 * Backing list handed to the adapter; handlers change it in place and then call
	 * notifyDataSetChanged so the rows stay in step.
	 */
	private List<Department> list = new ArrayList<Department>();
	/**
	 * Taken from the launching intent and sent as "hospital.hospitalId" in every paging request.
	 */
	private String hospitalId;
		
	private Button btnSearch;
	private EditText etSearch;
	
	/**
	 * Loading dialog shared by all requests; showDialog replaces it and each handler dismisses it
	 * when a response or failure arrives.
	 */
	private Dialog dlg;

	/**
	 * Handles first-page responses (from getFirstData) by replacing the whole list with the
	 * returned departments.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "SelectHospital";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Called first so the pull animation stops even on the early returns below.
			listView.onRefreshComplete();
			Map<String, String> responMap;
			if (dlg != null)
				dlg.dismiss();
			// No body or a status other than 200 leaves the list unchanged and only shows an error
			// toast.
			if (responseBody == null || statusCode != 200) { // 未正常接收到服务器响应
				Log.e(TAG, "login server not reply and response code =" + statusCode);
				Toast.makeText(SelectDeptmentDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
				if (responseBody != null)
					Log.i(TAG, "login request get response = " + new String(responseBody));
				return;
			} else {// 正常接收到响应
				String response = new String(responseBody);
				Log.i(TAG, "login request get response = " + response);

				if (response == null || response.isEmpty())
					return;

				// 检查是否返回OK
				responMap = JSONUtils.parseKeyAndValueToMap(response);

				// The reply must carry a responseCode equal to HttpStatusEnum.HTTP_OK's value; the
				// departments are parsed from its returnObject entry.
				if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {// 返回OK
					// 通过检查
					PaserJson pJson = new PaserJson();
					ArrayList<Department> listh = pJson.getDepartments(responMap.get("returnObject"));
					// Clear-then-add swaps out whatever was shown, including search results, for
					// the hospital's first page.
					list.clear();
					list.addAll(listh);
					// Marks the list as paged hospital data so the next pull-up fetches more pages
					// instead of reloading.
					listFromSearch=false;
					listView.setVisibility(View.VISIBLE);
					// Hides the no-result text that an empty search may have left visible.
					findViewById(R.id.tv_noresult).setVisibility(View.GONE);
					adapter.notifyDataSetChanged();

				} else {// 后台返回错误代码
					if (responMap != null) {
						Toast.makeText(SelectDeptmentDoctorActivity.this,
								HttpStatusEnum.getErrorStr(SelectDeptmentDoctorActivity.this, responMap.get("responseCode")),
								YHTApp.TOST_TIME).show();
					} else {
						Toast.makeText(SelectDeptmentDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
					}
					return;
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			listView.onRefreshComplete();
			if (dlg != null && dlg.isShowing())
				dlg.dismiss();
			Toast.makeText(SelectDeptmentDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
			Log.i(TAG, "response code =" + statusCode);
			if (responseBody != null)
				Log.i(TAG, "response arg2 =" + new String(responseBody));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
		}
	};

	/**
	 * Handles later pages (from getMoreData) by appending to the current list rather than
	 * replacing it.
	 */
	AsyncHttpResponseHandler httpHandlerMore = new AsyncHttpResponseHandler() {
		private final String TAG = "login";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			listView.onRefreshComplete();
			if (dlg != null)
				dlg.dismiss();

			Map<String, String> responMap;
			if (responseBody == null || statusCode != 200) { // 未正常接收到服务器响应
				Log.e(TAG, "login server not reply and response code =" + statusCode);
				Toast.makeText(SelectDeptmentDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
				if (responseBody != null)
					Log.i(TAG, "login request get response = " + new String(responseBody));
				return;
			} else {// 正常接收到响应
				String response = new String(responseBody);
				Log.i(TAG, "login request get response = " + response);

				if (response == null || response.isEmpty())
					return;

				// 检查是否返回OK
				responMap = JSONUtils.parseKeyAndValueToMap(response);

				if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {// 返回OK
					// 通过检查
					PaserJson pJson = new PaserJson();
					ArrayList<Department> listh = pJson.getDepartments(responMap.get("returnObject"));
					// Compares the page against the page size of 20 that getMoreData requests.
					if (listh != null && listh.size() < 20)
						listView.onRefreshComplete();
					// Appending moves the next startIndex forward: after two full pages
					// list.size() is 40, so the next getMoreData asks from index 40.
					list.addAll(listh);
					adapter.notifyDataSetChanged();

				} else {// 后台返回错误代码
					if (responMap != null) {
						Toast.makeText(SelectDeptmentDoctorActivity.this,
								HttpStatusEnum.getErrorStr(SelectDeptmentDoctorActivity.this, responMap.get("responseCode")),
								YHTApp.TOST_TIME).show();
					} else {
						Toast.makeText(SelectDeptmentDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
					}
					return;
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			listView.onRefreshComplete();
			if (dlg != null && dlg.isShowing())
				dlg.dismiss();
			
			Toast.makeText(SelectDeptmentDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
			
			Log.i(TAG, "response code =" + statusCode);
			if (responseBody != null)
				Log.i(TAG, "response arg2 =" + new String(responseBody));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
		}
	};
	/**
	 * True while the search box holds text; MyEditTextListener sets it and it decides whether
	 * refresh and the search button run a search or reload the department list.
	 */
	private boolean searchFlag=false;
	/**
	 * True while the list holds search results rather than pages of the hospital's departments.
	 */
	private boolean listFromSearch=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_hosp);
		hospitalId = getIntent().getStringExtra("hospitalId");
		initTitleBar();
		listView = (PullToRefreshListView) findViewById(R.id.listview);

		// Both gestures look at searchFlag and listFromSearch to decide which request to send.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(SelectDeptmentDoctorActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Text in the search box reruns the search; otherwise the hospital's first page is
				// loaded again.
				if(searchFlag)
				{
					searchDept();
				}
				else
				{
					getFirstData();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With an empty search box, a list of search results is swapped back to the first
				// page and a list of departments gets its next page; while text is present, search
				// results are not paged and the refresh just ends.
				if(!searchFlag)
				{
					if(listFromSearch)
						getFirstData();
					else
						getMoreData();
				}
				else
					listView.onRefreshComplete();
				
			}
		});
		// PULL_FROM_END enables only the pull-up gesture, so onPullUpToRefresh is the listener
		// that normally runs.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		adapter = new DepatmentAdapter(this, list, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from the clicked position to get the list index, so position 1
				// maps to list.get(0).
				if (list.size() >= position) {
					Department dept = list.get(position - 1);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("dept", dept);
					intent.putExtras(bundle);
					// Result code 300 with the Department under "dept" is what the caller receives
					// before this screen closes.
					setResult(300, intent);
					finish();
				}

			}
		});
		// The dialog is shown before the first request and is dismissed by httpHandler's
		// callbacks.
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

				SelectDeptmentDoctorActivity.this.finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.setting_dept_title));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.top_commit_but);
		rightButton.setVisibility(View.INVISIBLE);

	}

	/**
	 * Always asks from index 0 for 20 rows, and its response goes to httpHandler, which replaces
	 * the list.
	 */
	private void getFirstData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("hospital.hospitalId", hospitalId);
		data.put("startIndex", "0");
		data.put("pageCnt", "20");

		BisunessModel.getBisunessModel(this).findDepartmentByHospital(httpHandler, data);
	}

	/**
	 * Uses the current list size as startIndex, so the rows already loaded are the offset of the
	 * next page; httpHandlerMore appends the reply.
	 */
	private void getMoreData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("hospital.hospitalId", hospitalId);
		data.put("startIndex", list.size() + "");
		data.put("pageCnt", "20");

		BisunessModel.getBisunessModel(this).findDepartmentByHospital(httpHandlerMore, data);
	}

	@Override
	public void replaceContentWith(int fragmentId, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	/**
	 * Dismisses any earlier dialog before creating a new one so only one loading dialog is open at
	 * a time; touches outside it do not close it.
	 */
	void showDialog() {
		DialogHelper dh = new DialogHelper(this);
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	
	
	
	
	/**
	 * One button serves as both confirm and cancel, depending on searchFlag.
	 */
	private void initSearchBar() {
		btnSearch = (Button) findViewById(R.id.btn_search);
		etSearch = (EditText) findViewById(R.id.etSearch);

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//搜索或取消
				if(searchFlag)
				{
					searchDept();
				}
				else
				{
					// Cancel path: reloads the hospital's first page and hides the button until
					// text is typed again.
					getFirstData();
					btnSearch.setVisibility(View.GONE);
				}
				
				
			}
		});

		MyEditTextListener editListener = new MyEditTextListener();
		etSearch.addTextChangedListener(editListener);
	}
	/**
	 *  搜索科室
	 */
	private void searchDept() {
		// Blank or whitespace-only text shows a toast and sends no request.
		if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
			IosToast.getInstance().showToast(this, "搜索内容不能为空");
		} else {
			showDialog();
			Map<String, String> data = new HashMap<String, String>();
			
			// The query carries only the trimmed keyword and startIndex 0; no hospital id or page
			// count is sent.
			data.put("queryBasicDataIn.name", etSearch.getText().toString().trim());
			data.put("startIndex", "0");
			
			BisunessModel.getBisunessModel(this).searchDeptByKeywork(searchHttpHandler, data);

		}
	}
	
	
	/**
	 * Keeps searchFlag and the search button's label in step with whether the search box is empty.
	 */
	class MyEditTextListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Emptying the box turns off search mode and labels the button "取消" (cancel), which
			// reloads the department list when pressed.
			if(s!=null && s.length()==0)
			{
				searchFlag=false;
				adapter.notifyDataSetChanged();
				btnSearch.setText("取消");
			}
			else
			{
				// Any text turns on search mode, labels the button "确认" (confirm) and makes it
				// visible again after a cancel hid it.
				searchFlag=true;
				btnSearch.setText("确认");
				btnSearch.setVisibility(View.VISIBLE);
			
			}
			
		}
		
	};
	
	
	/**
	 * Handles keyword search replies, which come as DepartmentNew items and are turned into
	 * Department objects so the same adapter and result extra can be used.
	 */
	AsyncHttpResponseHandler searchHttpHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (dlg != null)
				dlg.dismiss();
			Map<String, String> responMap;

			// Failure cases here show the search error through IosToast rather than a plain Toast.
			if (responseBody == null || statusCode != 200) {
				
				IosToast.getInstance().showToast(SelectDeptmentDoctorActivity.this, getString(R.string.search_dept_err));
				return;
			} else {// 正常接收到响应
				String response = new String(responseBody);
				
				if (response == null || response.isEmpty()) {
					IosToast.getInstance().showToast(SelectDeptmentDoctorActivity.this, getString(R.string.search_dept_err));
		
					return;
				}
				// 检查是否返回OK
				responMap = JSONUtils.parseKeyAndValueToMap(response);

				if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {// 返回OK
					
					ArrayList<Department> listd = new ArrayList<Department>();
					NewPaserJson npJson = new NewPaserJson();
					ArrayList<DepartmentNew> newDeptList = npJson.getNewDepts(responMap.get("returnObject"));
					
					if (newDeptList != null && newDeptList.size() < 20) {
						listView.onRefreshComplete();
					}
						
					for (DepartmentNew newDept : newDeptList) {
						Department dept = new Department();
						// Only the id, parsed as an int, and the name are copied; a non-numeric id
						// makes Integer.parseInt throw NumberFormatException.
						dept.setDepartmentId(Integer.parseInt(newDept.getId()));
						dept.setDepartmentName(newDept.getName());
						listd.add(dept);
					}
						
					// Replaces the shown list with the results and marks it as search output, so a
					// later pull-up with an empty box reloads the first page.
					list.clear();
					
					list.addAll(listd);
					listFromSearch=true;
					// An empty result hides the list and shows the no-result text in its place.
					if (list.size() <= 0) {
						listView.setVisibility(View.GONE);
						TextView tvResult = (TextView) findViewById(R.id.tv_noresult);
						tvResult.setVisibility(View.VISIBLE);
						tvResult.setText("未找到您要搜索的医院");
					} else {
						listView.setVisibility(View.VISIBLE);
						findViewById(R.id.tv_noresult).setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}

					adapter.notifyDataSetChanged();

				} else {// 后台返回错误代码
					if (responMap != null) {
						Toast.makeText(SelectDeptmentDoctorActivity.this,
								HttpStatusEnum.getErrorStr(SelectDeptmentDoctorActivity.this, responMap.get("responseCode")),
								YHTApp.TOST_TIME).show();
					} else {
						IosToast.getInstance().showToast(SelectDeptmentDoctorActivity.this, getString(R.string.search_dept_err));
					}
					return;
				}
			}
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			
			if (dlg != null && dlg.isShowing())
				dlg.dismiss();
			// A failed search keeps the current list and only reports the error.
			IosToast.getInstance().showToast(SelectDeptmentDoctorActivity.this, getString(R.string.search_dept_err));
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
		}
	};
	
	

}
