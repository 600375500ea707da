/*
 * Shows the current patient's flow records as a list that loads more entries as it is scrolled,
 * filtered by the tab it sits on and an optional type. getFirstData asks BillModel for the first
 * 20 records, and httpHandler replaces listAll with them. getMoreData asks for the next 20
 * starting at listAll.size(), and httpHandlerMore appends them. The tab index (position) and the
 * type (classId, set through refesh) are shared by both requests. refesh also shows a loading
 * dialog that only the first-page handler and onDestroy close.
 */
package com.fenmefen.yhtp.ui.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.XListView;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.NetUtils;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.BillAdapter;
import com.fenmefen.yhtp.bean.PatientFlow;
import com.fenmefen.yhtp.model.BillModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint("ValidFragment")
public final class BillListFragment extends Fragment implements
		android.view.View.OnClickListener {
	/**
	 * Bundle key under which position survives fragment re-creation.
	 */
	private static final String KEY_POSITION = "BillListFragment:position";

	private BillAdapter adapter;
	/**
	 * Both handlers change this list in place and then notify the adapter built on it. Its size is
	 * the startIndex of the next page.
	 */
	public List<PatientFlow> listAll = new ArrayList<PatientFlow>();
	private int lastItem;
	private XListView mPullRefreshListView;
	private SharedPreferences preferences = null;
	/**
	 * Tab index given by the hosting pager, 0 to 2. Only 1 adds the status filter "0" to requests.
	 */
	private int position;
	/**
	 * Type filter: -1 adds none, 0 and 3 send that value as patientFlowType. Any other value also
	 * sends none.
	 */
	private int classId = -1;

	/**
	 * Used when the system re-creates the fragment. position starts at 0 here and onCreate
	 * restores it from the saved bundle.
	 */
	public BillListFragment() {
	}

	public BillListFragment(int position) {
		this.position = position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_POSITION)) {
			position = savedInstanceState.getInt(KEY_POSITION);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_POSITION, position);
	}

	@Override
	public void onDestroy() {
		// Closes a loading dialog still open from refesh, so it does not outlive the fragment.
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		super.onDestroy();
	}

	/**
	 * Sets the type filter, then reloads from index 0 behind a blocking loading dialog. The result
	 * replaces the list rather than extending it.
	 */
	public void refesh(int type) {
		classId = type;
		showDialog();
		getFirstData();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.fragment_bill_list, container, false);
		mPullRefreshListView = (XListView) layout
				.findViewById(R.id.pull_refresh_list);
		// Pull-down refresh is off, so scrolling to the bottom (onLoadMore) is the normal trigger
		// for a network request.
		mPullRefreshListView.setPullRefreshEnable(false);
		mPullRefreshListView.setPullLoadEnable(true);
		initListView();
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferences = getActivity().getSharedPreferences(
				"setting",
				getActivity().MODE_PRIVATE);
		// The first load runs here because the requests need a non-null activity.
		getFirstData();
	}

	private void initListView() {
		adapter = new BillAdapter(getActivity(), listAll);
		mPullRefreshListView
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						// NetUtils reports "NO" when there is no connection. Then only a toast is
						// shown and no request is sent.
						if (NetUtils.getNetConnect(getActivity()).equals(
								"NO"))
							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.net_error),
									YHTApp.TOST_TIME).show();
						else {
							getFirstData();
						}
					}

					@Override
					public void onLoadMore() {
						if (NetUtils.getNetConnect(getActivity()).equals(
								"NO"))
							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.net_error),
									YHTApp.TOST_TIME).show();
						else {
							getMoreData();
						}
					}
				});

		mPullRefreshListView.setAdapter(adapter);

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int itemIndex, long itemId) {
						// the list view's header occupies position 0
						PatientFlow doc = listAll.get(itemIndex - 1);
						Intent i = new Intent();
						i.setClass(getActivity(),
								BillDetailActivity.class);
						i.putExtra("doctorFlow", doc);
						startActivity(i);
					}
				});
	}

	/**
	 * Example: position 1, classId 3 sends patientId, patientFlowStatus "0", patientFlowType "3",
	 * startIndex "0" and pageCnt "20". position 0 with classId -1 sends only patientId and the
	 * paging pair.
	 */
	private void getFirstData() {
		String patientId = MyPreference.getInstance(getActivity())
				.getPatientId();
		Map<String, String> data = new HashMap<String, String>();
		data.put("patientFlow.patient.patientId", patientId);
		if (position == 1)
			data.put("patientFlow.patientFlowStatus", "0");
		if (classId == 0)
			data.put("patientFlow.patientFlowType", "0");
		else if (classId == 3)
			data.put("patientFlow.patientFlowType", "3");
		data.put("startIndex", "0");
		data.put("pageCnt", "20");
		BillModel.getBillModel(getActivity()).getAllPatientFlow(httpHandler, data);
	}

	private void getMoreData() {
		String patientId = MyPreference.getInstance(getActivity())
				.getPatientId();
		Map<String, String> data = new HashMap<String, String>();
		data.put("patientFlow.patient.patientId", patientId);
		if (position == 1)
			data.put("patientFlow.patientFlowStatus", "0");
		if (classId == 0)
			data.put("patientFlow.patientFlowType", "0");
		else if (classId == 3)
			data.put("patientFlow.patientFlowType", "3");
		// Paging is by count already held. After a first page of 20, the next request starts at
		// 20. If 35 are held, it starts at 35.
		data.put("startIndex", listAll.size() + "");
		data.put("pageCnt", "20");
		BillModel.getBillModel(getActivity()).getAllPatientFlow(httpHandlerMore, data);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private Dialog dlg;

	/**
	 * Closes any dialog already open before creating a new one, so repeated refesh calls leave
	 * just one on screen.
	 */
	void showDialog() {
		DialogHelper dh = new DialogHelper(getActivity());
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.get_ing);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * Handles the first-page response. On success it replaces the whole list.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "GetAllBill";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// The dialog is closed and the list's refresh state ended before the activity check,
			// so both happen even after detachment.
			if (dlg != null)
				dlg.dismiss();

			mPullRefreshListView.stopRefresh();
			// Toasts and resource lookups below need the activity. The handler stops here once the
			// fragment is detached.
			if (getActivity() == null)
				return;
			// Only an HTTP 200 with a body is parsed. Anything else gets the generic load-error
			// toast.
			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "request get response = " + response);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					// The body's responseCode must equal HTTP_OK's value. Otherwise returnObject
					// is ignored and the list is left unchanged.
					if (responMap != null
							&& responMap
									.get("responseCode")
									.equals(HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						ArrayList<PatientFlow> list = pJson
								.getPatientFlowList(responMap
										.get("returnObject"));
						// Clearing before adding makes a refresh replace the list, including after
						// a type change by refesh.
						listAll.clear();
						listAll.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						// A parsed body with a non-OK code shows that code's own message. An
						// unparseable body shows the generic error.
						if (responMap != null)
							Toast.makeText(
									getActivity(),
									HttpStatusEnum.getErrorStr(getActivity(),
											responMap
													.get("responseCode")),
									YHTApp.TOST_TIME).show();
						else
							Toast.makeText(
									getActivity(),
									getActivity()
											.getResources()
											.getString(
													R.string.cash_bill_get_all_err),
									YHTApp.TOST_TIME).show();
					}
				}

			} else {
				Log.e(TAG, "server not reply and response code =" + arg0);
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.cash_bill_get_all_err),
						YHTApp.TOST_TIME).show();
				if (arg2 != null)
					Log.i(TAG, "request get response = " + new String(arg2));
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {

			if (dlg != null)
				dlg.dismiss();

			mPullRefreshListView.stopRefresh();
			if (getActivity() != null)
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.cash_bill_get_all_err),
						YHTApp.TOST_TIME).show();
			// This runs even when the activity is gone, since logging needs no context.
			Log.i(TAG, "login server not reply and response code =" + arg0);
			if (arg2 != null)
				Log.i(TAG, "login server not reply and response arg2 ="
						+ new String(arg2));
		}
	};
	
	/**
	 * Handles later pages. It never touches dlg, because getMoreData opens no dialog.
	 */
	AsyncHttpResponseHandler httpHandlerMore = new AsyncHttpResponseHandler() {
		private final String TAG = "GetMoreBill";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

			// Ends the list's loading-more state whatever the outcome, so the footer can trigger
			// again.
			mPullRefreshListView.stopLoadMore();
			if (getActivity() == null)
				return;
			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "request get response = " + response);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null
							&& responMap
									.get("responseCode")
									.equals(HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						ArrayList<PatientFlow> list = pJson
								.getPatientFlowList(responMap
										.get("returnObject"));

						// Appending moves the next startIndex forward by the number of records
						// received.
						listAll.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						if (responMap != null)
							Toast.makeText(
									getActivity(),
									HttpStatusEnum.getErrorStr(getActivity(),
											responMap
													.get("responseCode")),
									YHTApp.TOST_TIME).show();
						else
							Toast.makeText(
									getActivity(),
									getActivity()
											.getResources()
											.getString(
													R.string.cash_bill_get_all_err),
									YHTApp.TOST_TIME).show();
					}
				}

			} else {
				Log.e(TAG, "server not reply and response code =" + arg0);
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.cash_bill_get_all_err),
						YHTApp.TOST_TIME).show();
				if (arg2 != null)
					Log.i(TAG, "request get response = " + new String(arg2));
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {

			mPullRefreshListView.stopLoadMore();
			// After detachment it returns before logging, unlike the first-page failure handler.
			if (getActivity() == null)
				return;
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.cash_bill_get_all_err),
					YHTApp.TOST_TIME).show();
			Log.i(TAG, "login server not reply and response code =" + arg0);
			if (arg2 != null)
				Log.i(TAG, "login server not reply and response arg2 ="
						+ new String(arg2));
		}
	};
}
