/*
 * Lets the user pick a hospital in the city named by the launching intent and hands it back to the
 * caller under result code 3. City hospitals arrive in pages of 20 from findHospitalByCity.
 * getFirstData with httpHandler replaces the shared list, and each pull-up goes through
 * getMoreData with httpHandlerMore, which appends the next page. A keyword search runs through
 * searchHosp and searchHttpHandler, which swap the list for the matches and set showingSearch.
 * That flag stops paging until a first-page reload clears it. All three handlers dismiss the
 * shared loading dialog dlg that showDialog opens, on success and on failure.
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
import com.fenmefen.yhtp.City;
import com.fenmefen.yhtp.NewPaserJson;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.HospitalAdapter;
import com.fenmefen.yhtp.bean.Hospital;
import com.fenmefen.yhtp.bean.delay.HospitalNew;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 医院
 * 
 */
public class SelectHospitalActivity extends ABaseActivity {

	/**
	 * The pull-to-refresh list. Its item-click positions run one ahead of the list index, which is
	 * why the click handler reads list.get(pos - 1).
	 */
	private PullToRefreshListView listView;
	/**
	 * Backing data shared with the adapter, which was built with this exact instance. Every
	 * handler therefore changes it in place and calls notifyDataSetChanged; assigning a new list
	 * to this field would leave the adapter showing the old one.
	 */
	private List<Hospital> list = new ArrayList<Hospital>();
	private HospitalAdapter adapter;
	private ImageView rightButton;
	/**
	 * The city id and name come from the launching intent. The id is sent with every request, and
	 * both values are copied onto each search result's City.
	 */
	private String cityId;
	private String cityName;
	/**
	 * The current loading dialog. showDialog keeps at most one alive, and each response or failure
	 * callback dismisses it.
	 */
	private Dialog dlg;
	private EditText etSearch;
	private Button btnSearch;

	/**
	 * Handles keyword-search replies. The body is parsed into a key/value map, and on an OK
	 * responseCode the returnObject is parsed into HospitalNew items, which are converted to
	 * Hospital beans.
	 */
	AsyncHttpResponseHandler searchHttpHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (dlg != null) {
				dlg.dismiss();
			}
			if (responseBody == null || statusCode != 200) {
				Toast.makeText(SelectHospitalActivity.this,
						getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
			} else {
				String response = new String(responseBody);

				if (null == response || response.isEmpty()) {
					return;
				}
				Map<String, String> responMap = JSONUtils
						.parseKeyAndValueToMap(response);
				if (responMap != null
						&& responMap.get("responseCode").equals(
								HttpStatusEnum.HTTP_OK.getValue())) {
					ArrayList<Hospital> listh = new ArrayList<Hospital>();
					NewPaserJson npJson = new NewPaserJson();
					ArrayList<HospitalNew> newhospList = npJson
							.getNewHospitals(responMap.get("returnObject"));

					// A reply with fewer than 20 matches stops any running pull-up spinner here.
					// The other two handlers stop it unconditionally as soon as they are called.
					if (newhospList != null && newhospList.size() < 20) {
						listView.onRefreshComplete();
					}
					Hospital hosp = null;
					for (HospitalNew newHosp : newhospList) {
						// The search reply supplies only an id and a name, so each bean's City is
						// filled from this activity's intent values rather than from the response.
						hosp = new Hospital();
						hosp.setHospitalId(newHosp.getId());
						hosp.setHospitalName(newHosp.getName());

						City c = new City();
						c.setCityId(cityId);
						c.setCityName(cityName);
						hosp.setCity(c);
						listh.add(hosp);
					}
					// Clearing and then calling addAll keeps the adapter's list instance.
					// showingSearch is then set so that a later pull-up does not append city pages
					// after the search matches.
					list.clear();
					list.addAll(listh);
					showingSearch = true;
					// When there are no matches, the list is hidden and the tv_noresult text is
					// shown. A later first-page load in httpHandler makes the list visible again
					// and hides that text.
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

				} else {
					// A parsed map with a non-OK responseCode shows the message HttpStatusEnum
					// gives for that code. A body that could not be parsed shows the generic data
					// error.
					if (responMap != null) {
						Toast.makeText(
								SelectHospitalActivity.this,
								HttpStatusEnum.getErrorStr(
										SelectHospitalActivity.this,
										responMap.get("responseCode")), YHTApp.TOST_TIME)
								.show();
					} else {
						Toast.makeText(SelectHospitalActivity.this,
								getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
					}
				}

			}
		}

		// On a network failure the dialog is dismissed only if it is still showing, and then the
		// search-specific error toast is shown.
		@Override
		public void onFailure(int responseCode, Header[] arg1,
				byte[] responseBody, Throwable arg3) {
			if (dlg != null) {
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
			}

			IosToast.getInstance().showToast(
					SelectHospitalActivity.this,
					SelectHospitalActivity.this
							.getString(R.string.search_hosp_err));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
		}

	};

	/**
	 * 
	 * 当没有输入任何文字时为取消，有文字时为确定按钮
	 */
	private boolean searchFlag = false;

	/**
	 * True while list holds keyword search results rather than the city's paged hospitals.
	 */
	private boolean showingSearch = false;

	/**
	 * Keeps searchFlag and the search button label in step with the text box. Empty text turns the
	 * button into a cancel that reloads the city's first page, and any text turns it into a
	 * confirm that runs the search.
	 */
	class MyEditTextListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s != null && s.length() == 0) {

				searchFlag = false;
				adapter.notifyDataSetChanged();
				btnSearch.setText("取消");

			} else {
				searchFlag = true;
				btnSearch.setText("确定");
				// Typing makes the button visible again after a cancel click has hidden it.
				btnSearch.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Handles first-page replies for the city. On success it replaces the list wholesale, clears
	 * showingSearch and undoes any no-result view that a search left behind.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

		private final String TAG = "SelectHospital";

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// The spinner is stopped before anything else, so it ends on every outcome, including
			// the empty-body early return below.
			listView.onRefreshComplete();
			if (dlg != null) {
				dlg.dismiss();
			}
			if (responseBody == null || statusCode != 200) {
				Log.e(TAG, "login server not reply and response code ="
						+ statusCode);
				Toast.makeText(SelectHospitalActivity.this,
						getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
				if (responseBody != null) {
					Log.i(TAG,
							"login request get response = "
									+ new String(responseBody));
				}
			} else {
				String response = new String(responseBody);
				Log.i(TAG, "login request get response = " + response);
				if (null == response || response.isEmpty()) {
					return;
				}
				Map<String, String> responMap = JSONUtils
						.parseKeyAndValueToMap(response);
				if (responMap != null
						&& responMap.get("responseCode").equals(
								HttpStatusEnum.HTTP_OK.getValue())) {
					PaserJson pJson = new PaserJson();
					ArrayList<Hospital> listh = pJson.getHospitals(responMap
							.get("returnObject"));
					list.clear();
					list.addAll(listh);
					showingSearch = false;
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.tv_noresult).setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					if (responMap != null) {
						Toast.makeText(
								SelectHospitalActivity.this,
								HttpStatusEnum.getErrorStr(
										SelectHospitalActivity.this,
										responMap.get("responseCode")), YHTApp.TOST_TIME)
								.show();
					} else {
						Toast.makeText(SelectHospitalActivity.this,
								getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
					}
				}

			}
		}

		@Override
		public void onFailure(int responseCode, Header[] arg1,
				byte[] responseBody, Throwable arg3) {
			listView.onRefreshComplete();
			if (dlg != null) {
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
			}

			Toast.makeText(SelectHospitalActivity.this,
					getString(R.string.get_data_error), YHTApp.TOST_TIME).show();

			Log.i(TAG, "response code =" + responseCode);
			if (responseBody != null) {
				Log.i(TAG, "response arg2 =" + new String(responseBody));
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});

		}
	};

	/**
	 * Handles later pages. The parsed hospitals are appended, so the list grows by up to 20 per
	 * pull-up and list.size() becomes the next startIndex.
	 */
	AsyncHttpResponseHandler httpHandlerMore = new AsyncHttpResponseHandler() {

		private final String TAG = "login";

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			listView.onRefreshComplete();
			if (dlg != null) {
				dlg.dismiss();
			}
			if (responseBody == null || statusCode != 200) {
				Log.e(TAG, "login server not reply and response code ="
						+ statusCode);
				Toast.makeText(SelectHospitalActivity.this,
						getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
				if (responseBody != null) {
					Log.i(TAG,
							"login request get response = "
									+ new String(responseBody));
				}
			} else {
				String response = new String(responseBody);
				Log.i(TAG, "login request get response = " + response);
				if (null == response || response.isEmpty()) {
					return;
				}
				Map<String, String> responMap = JSONUtils
						.parseKeyAndValueToMap(response);
				if (responMap != null
						&& responMap.get("responseCode").equals(
								HttpStatusEnum.HTTP_OK.getValue())) {
					PaserJson pJson = new PaserJson();
					ArrayList<Hospital> listh = pJson.getHospitals(responMap
							.get("returnObject"));

					if (listh != null && listh.size() < 20) {
						listView.onRefreshComplete();
					}

					list.addAll(listh);
					adapter.notifyDataSetChanged();
				} else {
					if (responMap != null) {
						Toast.makeText(
								SelectHospitalActivity.this,
								HttpStatusEnum.getErrorStr(
										SelectHospitalActivity.this,
										responMap.get("responseCode")), YHTApp.TOST_TIME)
								.show();
					} else {
						Toast.makeText(SelectHospitalActivity.this,
								getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
					}
				}

			}
		}

		@Override
		public void onFailure(int responseCode, Header[] arg1,
				byte[] responseBody, Throwable arg3) {
			listView.onRefreshComplete();
			if (dlg != null) {
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
			}

			Toast.makeText(SelectHospitalActivity.this,
					getString(R.string.get_data_error), YHTApp.TOST_TIME).show();

			Log.i(TAG, "response code =" + responseCode);
			if (responseBody != null) {
				Log.i(TAG, "response arg2 =" + new String(responseBody));
			}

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

		cityId = getIntent().getStringExtra("cityId");
		cityName = getIntent().getStringExtra("city_name");

		initTitleBar();

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						SelectHospitalActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				getFirstData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMoreData();
			}
		});
		// Only pulling from the end is enabled, so the user's gesture reaches onPullUpToRefresh
		// and therefore getMoreData.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		adapter = new HospitalAdapter(this, list, true);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				// The chosen hospital is read at pos - 1, put in the "hosp" extra, and returned
				// with result code 3 before the activity closes.
				if (list.size() >= pos) {
					Hospital hosp = list.get(pos - 1);

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("hosp", hosp);
					intent.putExtras(bundle);
					setResult(3, intent);

					finish();
				}

			}

		});

		// The listView and adapter must exist before getFirstData is called, because its handler
		// uses both when the response arrives.
		showDialog();
		getFirstData();
		initSearchBar();

	}

	private void initSearchBar() {
		btnSearch = (Button) findViewById(R.id.btn_search);
		etSearch = (EditText) findViewById(R.id.etSearch);

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With text present the button runs the search. With no text it restores the
				// city's first page and hides itself until new text is typed.
				if (searchFlag) {
					searchHosp();
				} else {
					getFirstData();
					btnSearch.setVisibility(View.GONE);
				}
			}
		});

		MyEditTextListener editListener = new MyEditTextListener();
		etSearch.addTextChangedListener(editListener);
	}

	private void searchHosp() {

		// Blank or whitespace-only keywords are rejected with a toast before any dialog or request
		// is made.
		if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
			IosToast.getInstance().showToast(this, "搜索内容不能为空");
			return;
		}

		showDialog();
		Map<String, String> data = new HashMap<String, String>();
		data.put("queryBasicDataIn.id", cityId);
		data.put("queryBasicDataIn.name", etSearch.getText().toString().trim());
		// Searches always start at index 0. Because getMoreData refuses to page while
		// showingSearch is set, only this first page of matches is ever loaded.
		data.put("startIndex", "0");
		BisunessModel.getBisunessModel(this).searchHospitalByCityAndKeyword(
				searchHttpHandler, data);
	}

	/**
	 * The back button finishes without setting a result. The right button gets an image but is
	 * kept invisible.
	 */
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
		title.setText(getResources().getString(R.string.setting_hosp_title));
		rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.top_commit_but);
		rightButton.setVisibility(View.INVISIBLE);

	}

	@Override
	public void replaceContentWith(int resId, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	/**
	 * Dismisses any earlier dialog before opening a new one, so back-to-back calls do not stack
	 * dialogs. Touches outside the dialog do not cancel it.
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
	 * 查询第一页的医院信息
	 */
	private void getFirstData() {
		// Requests startIndex 0 with pageCnt 20. It opens no dialog itself, so cancel-button
		// reloads run without the loading dialog, while onCreate calls showDialog first.
		Map<String, String> data = new HashMap<String, String>();
		data.put("city.cityId", cityId);
		data.put("startIndex", "0");
		data.put("pageCnt", "20");
		BisunessModel.getBisunessModel(this).findHospitalByCity(httpHandler,
				data);
	}

	/**
	 * 查询更多的医院信息
	 */
	private void getMoreData() {
		// While search results are shown there is no next page to fetch. onRefreshComplete is
		// posted to the list's queue instead of being called directly, so it runs after this
		// refresh callback returns.
		if (showingSearch) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("city.cityId", cityId);
		// startIndex is the number of items already loaded. For example, after two pages of 20,
		// list.size() is 40 and the request asks for items starting at 40.
		data.put("startIndex", list.size() + "");
		data.put("pageCnt", "20");
		BisunessModel.getBisunessModel(this).findHospitalByCity(
				httpHandlerMore, data);
	}
}
