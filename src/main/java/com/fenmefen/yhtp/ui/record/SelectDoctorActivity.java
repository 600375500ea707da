/*
 * Lists the doctors of one hospital department page by page and returns the one tapped. onCreate
 * reads the hospital id and Department from the intent, shows a loading dialog and asks for the
 * first 20 rows. httpHandler replaces the list with them, and each pull-up at the bottom asks
 * through httpHandlerMore for the next 20, starting at the current list size, and appends them.
 * Both handlers stop the pull indicator and dismiss the dialog before reading the reply. The list
 * object is shared with DoctorAdapter, so every change ends with notifyDataSetChanged.
 */
package com.fenmefen.yhtp.ui.record;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Department;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.model.BisunessModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 选择医生：列出所选医院与科室下的医生，点击即返回该医生。
 * Opened for request 400 with the extras "hospitalId" (String) and "dept" (Department); the pick is
 * returned with result code 400 and the Doctor under "doctor".
 */
public class SelectDoctorActivity extends ABaseActivity {

	/**
	 * Wraps the ListView. Its pull-up gesture drives paging, and its header row shifts click
	 * positions by one.
	 */
	private PullToRefreshListView listView;
	/**
	 * Backing list shared with the adapter; it is changed in place and never replaced.
	 */
	private List<Doctor> list = new ArrayList<Doctor>();
	/**
	 * Created once in onCreate over the same list object.
	 */
	private DoctorAdapter adapter;
	/**
	 * Both come from the starting intent and are sent with every page request.
	 */
	private String hospitalId;
	private Department dept;
	/**
	 * The loading dialog from showDialog, or null before it is first shown; the reply handlers
	 * dismiss it.
	 */
	private Dialog dlg;

	/**
	 * Handles the first page: the list is cleared and refilled.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "SelectDoctor";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Runs before any check, so the pull indicator stops even on an error reply.
			listView.onRefreshComplete();
			if (dlg != null)
				dlg.dismiss();
			// A missing body or a non-200 status counts as a failed fetch and leaves the list as
			// it was.
			if (responseBody == null || statusCode != 200) {
				Log.e(TAG, "server not reply and response code =" + statusCode);
				Toast.makeText(SelectDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
				return;
			}
			String response = new String(responseBody);
			Log.i(TAG, "request get response = " + response);
			// An empty body returns quietly, with no toast and no change to the list.
			if (response.isEmpty())
				return;
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			// The reply is a flat JSON object whose responseCode must equal the OK value from
			// HttpStatusEnum; its returnObject holds the doctors.
			if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
				PaserJson pJson = new PaserJson();
				ArrayList<Doctor> listd = pJson.getDoctors(responMap.get("returnObject"));
				// Cleared and refilled rather than replaced, because the adapter holds this same
				// object.
				list.clear();
				list.addAll(listd);
				// A department without doctors shows the no-result text instead of an empty list.
				TextView tvResult = (TextView) findViewById(R.id.tv_noresult);
				if (list.size() <= 0) {
					listView.setVisibility(View.GONE);
					tvResult.setVisibility(View.VISIBLE);
					tvResult.setText("该科室暂无医生");
				} else {
					listView.setVisibility(View.VISIBLE);
					tvResult.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			} else if (responMap != null) {
				Toast.makeText(SelectDoctorActivity.this,
						HttpStatusEnum.getErrorStr(SelectDoctorActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
			} else {
				Toast.makeText(SelectDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			listView.onRefreshComplete();
			if (dlg != null && dlg.isShowing())
				dlg.dismiss();
			Toast.makeText(SelectDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
			Log.i(TAG, "response code =" + statusCode);
		}
	};

	/**
	 * Handles a further page; rows are appended, so getMoreData asks from the current list size.
	 */
	AsyncHttpResponseHandler httpHandlerMore = new AsyncHttpResponseHandler() {
		private final String TAG = "SelectDoctor";

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			listView.onRefreshComplete();
			if (dlg != null)
				dlg.dismiss();
			// Same checks as the first-page handler; only the list update differs.
			if (responseBody == null || statusCode != 200) {
				Log.e(TAG, "server not reply and response code =" + statusCode);
				Toast.makeText(SelectDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
				return;
			}
			String response = new String(responseBody);
			Log.i(TAG, "request get response = " + response);
			if (response.isEmpty())
				return;
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
				PaserJson pJson = new PaserJson();
				// Appended, so the next getMoreData starts after these rows.
				list.addAll(pJson.getDoctors(responMap.get("returnObject")));
				adapter.notifyDataSetChanged();
			} else if (responMap != null) {
				Toast.makeText(SelectDoctorActivity.this,
						HttpStatusEnum.getErrorStr(SelectDoctorActivity.this, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
			} else {
				Toast.makeText(SelectDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			listView.onRefreshComplete();
			if (dlg != null && dlg.isShowing())
				dlg.dismiss();
			Toast.makeText(SelectDoctorActivity.this, getString(R.string.get_data_error), YHTApp.TOST_TIME).show();
			Log.i(TAG, "response code =" + statusCode);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_hosp);

		hospitalId = getIntent().getStringExtra("hospitalId");
		dept = (Department) getIntent().getSerializableExtra("dept");

		initTitleBar();
		// Doctors are only listed, not searched: the search bar of the shared layout is hidden.
		findViewById(R.id.etSearch).setVisibility(View.GONE);
		findViewById(R.id.btn_search).setVisibility(View.GONE);

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getFirstData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMoreData();
			}
		});
		// Only pulling up from the end is enabled, so after the first load new rows come only
		// through getMoreData.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		adapter = new DoctorAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header row, so position 1 is list index 0.
				if (position >= 1 && list.size() >= position) {
					// Tapping position 3, for example, takes list index 2 and needs at least 3
					// rows.
					Doctor doctor = list.get(position - 1);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("doctor", doctor);
					intent.putExtras(bundle);
					// The caller reads the "doctor" extra for request 400.
					setResult(400, intent);
					finish();
				}
			}
		});

		// The dialog is shown before the request so that the reply handler can dismiss it.
		showDialog();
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
		title.setText(getResources().getString(R.string.setting_doctor_title));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * The first page of doctors of the chosen hospital and department; it replaces the list.
	 */
	private void getFirstData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("doctor.hospital.hospitalId", hospitalId);
		// The department from the intent is required here; its id is sent as text.
		data.put("doctor.department.departmentId", dept.getDepartmentId() + "");
		// First page: rows starting at 0, at most 20 of them.
		data.put("startIndex", "0");
		data.put("pageCnt", "20");
		BisunessModel.getBisunessModel(this).finddoctorByHospDep(httpHandler, data);
	}

	/**
	 * The next page, starting after the rows already held.
	 */
	private void getMoreData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("doctor.hospital.hospitalId", hospitalId);
		data.put("doctor.department.departmentId", dept.getDepartmentId() + "");
		// With 20 rows held, the next request asks from index 20. A page that returns no rows
		// leaves the start unchanged, so the next pull asks for it again.
		data.put("startIndex", list.size() + "");
		data.put("pageCnt", "20");
		BisunessModel.getBisunessModel(this).finddoctorByHospDep(httpHandlerMore, data);
	}

	/**
	 * Any earlier dialog is dismissed first, so at most one loading dialog is held in dlg.
	 */
	void showDialog() {
		DialogHelper dh = new DialogHelper(this);
		// Dismissing the old dialog first means a repeated call never leaves an earlier one on
		// screen.
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		// Tapping outside does not close it; only the replies dismiss it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	/**
	 * 医生列表适配器：每行显示医生姓名与职称
	 */
	static class DoctorAdapter extends BaseAdapter {
		/**
		 * The activity's own list object, so changes made there show after notifyDataSetChanged.
		 */
		private List<Doctor> list;
		private LayoutInflater inflater;

		DoctorAdapter(Context context, List<Doctor> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Doctor getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position itself as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row keeps its hidden checkbox and image, so they are hidden only when a
			// row is first inflated from the city item layout.
			if (v == null) {
				v = inflater.inflate(R.layout.listitem_city, null);
				v.findViewById(R.id.checkbox).setVisibility(View.GONE);
				v.findViewById(R.id.img).setVisibility(View.GONE);
			}
			Doctor doctor = list.get(position);
			StringBuffer sb = new StringBuffer();
			sb.append(doctor.getDoctorName());
			// A doctor with no title shows only the name; otherwise the name and title are joined
			// by two spaces.
			if (doctor.getDoctorTitle() != null) {
				sb.append("  ").append(doctor.getDoctorTitle());
			}
			((TextView) v.findViewById(R.id.name)).setText(sb.toString());
			return v;
		}
	}
}
