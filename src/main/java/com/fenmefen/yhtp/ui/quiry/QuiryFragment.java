package com.fenmefen.yhtp.ui.quiry;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.XListView;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.NetUtils;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.QuiryAdapter;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.model.InquiryModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 问诊列表(主界面第一个tab)：我的问诊，未读数和最后一条消息来自本地数据库
 */
public final class QuiryFragment extends Fragment {
	private static final String KEY_CONTENT = "TestFragment:Content";

	private XListView mListView;
	private QuiryAdapter adapter;
	private LinearLayout mLayNoList;
	private Dialog dlg;
	private MyBroadcastReciver messageReciver;
	private String mContent = "";
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// 新消息广播(PushServicePatient)
		messageReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("patient_new_message");
		getActivity().registerReceiver(messageReciver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_quiry, container, false);
		mListView = (XListView) layout.findViewById(R.id.pull_refresh_list);
		mLayNoList = (LinearLayout) layout.findViewById(R.id.no_list);
		initTitleBar(layout);
		initListView();
		showDialog();
		getFirstData();
		return layout;
	}

	private void initTitleBar(View layout) {
		ImageView leftButton = (ImageView) layout.findViewById(R.id.left_btn);
		leftButton.setVisibility(View.INVISIBLE);
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.quiry_title));
		ImageView rightButton = (ImageView) layout.findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	private void initListView() {
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (NetUtils.getNetConnect(getActivity()).equals("NO")) {
					mListView.stopRefresh();
					Toast.makeText(getActivity(), getResources().getString(R.string.net_error), YHTApp.TOST_TIME).show();
				} else {
					getFirstData();
				}
			}

			@Override
			public void onLoadMore() {
				mListView.stopLoadMore();
			}
		});
		adapter = new QuiryAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头部(下拉刷新)不是问诊
				Object item = parent.getItemAtPosition(position);
				if (!(item instanceof PatientInquiry)) {
					return;
				}
				Intent intent = new Intent().setClass(getActivity(), InquiryDetailActivity.class);
				intent.putExtra("inquiry", (PatientInquiry) item);
				startActivity(intent);
			}
		});
	}

	/**
	 * 从服务器取当前病人的全部问诊
	 */
	private void getFirstData() {
		String patientId = MyPreference.getInstance(getActivity()).getPatientId();
		Map<String, String> data = new HashMap<String, String>();
		data.put("inquiry.medicalRecord.patient.patientId", patientId);
		InquiryModel.getQuiryModel(getActivity()).findByPatientIdInquiry(httpHandler, data);
	}

	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "findByPatientIdInquiry";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			dismissDialog();
			mListView.stopRefresh();
			if (getActivity() == null) {
				return;
			}
			if (arg2 == null || arg0 != 200) {
				Log.e(TAG, "server not reply and response code =" + arg0);
				Toast.makeText(getActivity(), getActivity().getString(R.string.inquiry_error), YHTApp.TOST_TIME).show();
				return;
			}
			String response = new String(arg2);
			Log.i(TAG, "request get response = " + response);
			if (response.isEmpty() || response.equals("null")) {
				return;
			}
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			if (responMap != null && HttpStatusEnum.HTTP_OK.getValue().equals(responMap.get("responseCode"))) {
				PaserJson pJson = new PaserJson();
				ArrayList<PatientInquiry> list = pJson.getPatientInquirys(responMap.get("returnObject"));
				adapter.lists.clear();
				adapter.lists.addAll(list);
				mListView.setRefreshTime(sdf.format(new Date()));
				updateUIByMsgChange();
			} else if (responMap != null) {
				Toast.makeText(getActivity(),
						HttpStatusEnum.getErrorStr(getActivity(), responMap.get("responseCode")), YHTApp.TOST_TIME).show();
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.inquiry_error), YHTApp.TOST_TIME).show();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			dismissDialog();
			mListView.stopRefresh();
			Log.i(TAG, "server not reply and response code =" + arg0);
			if (getActivity() != null) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.inquiry_error), YHTApp.TOST_TIME).show();
			}
		}
	};

	/**
	 * 消息有变化(新消息、已读、删除问诊)时，按本地数据库刷新各问诊的未读数和最后一条消息
	 */
	public void updateUIByMsgChange() {
		if (getActivity() == null || adapter == null) {
			return;
		}
		String myId = MyPreference.getInstance(getActivity()).getPatientId();
		DataBaseManager dbManager = DataBaseManager.getInstance(getActivity());
		for (PatientInquiry inquiry : adapter.lists) {
			if (inquiry.getInquiryId() == null) {
				continue;
			}
			inquiry.setUnreadMessageNum(dbManager.getUnreadInquiryMessagesNum(myId, inquiry.getInquiryId() + ""));
		}
		if (adapter.lists.size() == 0) {
			mListView.setVisibility(View.GONE);
			mLayNoList.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mLayNoList.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	private int getUnreadNumInList() {
		int num = 0;
		for (PatientInquiry inquiry : adapter.lists) {
			num += inquiry.getUnreadMessageNum();
		}
		return num;
	}

	private int getUnreadNumAll() {
		try {
			int patientId = Integer.parseInt(MyPreference.getInstance(getActivity()).getPatientId());
			return DataBaseManager.getInstance(getActivity()).getUnreadMsgNumByPatientId(patientId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	void showDialog() {
		DialogHelper dh = new DialogHelper(getActivity());
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	private void dismissDialog() {
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("patient_new_message".equals(intent.getAction())) {
				updateUIByMsgChange();
				// 有列表里没有的问诊收到消息时，重新从服务器取列表
				if (adapter != null && getActivity() != null && getUnreadNumInList() < getUnreadNumAll()) {
					getFirstData();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (messageReciver != null) {
			getActivity().unregisterReceiver(messageReciver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从聊天页回来时消息已读
		updateUIByMsgChange();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
