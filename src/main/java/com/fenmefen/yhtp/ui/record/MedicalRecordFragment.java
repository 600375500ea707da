/*
 * Shows the signed-in patient's medical records in a pull-to-refresh list and lets the patient
 * search them, create a new one, or scan a code to start one. Data comes from RecordModel in pages
 * of 20, and each of the four request methods has its own response handler: a first-page request
 * replaces the adapter's rows, while a load-more request appends to them. The adapter's lists
 * field is what is on screen, and listsAll keeps the unfiltered rows so that clearing the search
 * box can restore them. The searchFlag field, set by the text watcher, decides whether refresh and
 * load-more send a plain request or a search request. The loading dialog in dlg is opened before
 * the first-page and search requests and closed by their handlers, and a "patient_new_message"
 * broadcast reloads the first page.
 */
package com.fenmefen.yhtp.ui.record;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.XListView;
import com.google.zxing.client.android.CaptureActivity;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.utils.NetUtils;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.MedicalRecordAdapter;
import com.fenmefen.yhtp.bean.MedicalRecord;
import com.fenmefen.yhtp.model.RecordModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Acts as the click listener for the search button and both popup buttons, which onClick tells
 * apart by view id.
 */
public final class MedicalRecordFragment extends Fragment implements OnClickListener{
	private XListView mPullRefreshListView ;
	/**
	 * The adapter's public lists field is changed directly by the handlers and the text watcher,
	 * and each change is followed by notifyDataSetChanged so the list view redraws.
	 */
	private MedicalRecordAdapter adapter;
	/**
	 * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Built the first time getIntentPopupWindow finds it null, and after that reused.
	 */
	private PopupWindow popupWindow;
	private Button popBtn1,popBtn2;

	private ImageView rightButton;
	/**
	 * Only one loading dialog is held at a time, because showDialog dismisses any earlier one
	 * before it opens a new one.
	 */
	private Dialog dlg;
	private MyBroadcastReciver messageReciver;
	
	/**
	 * Unfiltered copy of the rows. A first page replaces it and a plain load-more appends to it,
	 * search results never go into it, and the text watcher restores the list from it when the box
	 * is emptied.
	 */
	public List<MedicalRecord> listsAll = new ArrayList<MedicalRecord>();
	private Button btnSearch;
	private EditText etSearch;
	private LinearLayout mLayNoList;
	/**
	 * True while the search box holds text. It sends refresh and load-more to the search requests
	 * instead of the plain ones.
	 */
	private boolean searchFlag = false;
	/**
	 * Formats the time of the last successful first-page or search load, which is passed to the
	 * list header as hours:minutes:seconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContent is read back only when the bundle actually holds the key, so on a fresh start
		// it keeps its empty default.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// The receiver is registered on the host activity here and unregistered in onDestroy, so
		// the two calls stay paired over the fragment's life.
		messageReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("patient_new_message");
		getActivity().registerReceiver(messageReciver, intentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.fragment_medical_record, container, false);
		mPullRefreshListView = (XListView) layout.findViewById(R.id.pull_refresh_list);
		btnSearch = (Button) layout.findViewById(R.id.btn_search);
		etSearch = (EditText) layout.findViewById(R.id.etSearch);
		mLayNoList = (LinearLayout) layout.findViewById(R.id.no_list);
		// Typing into the search box switches search mode on or off; see MyEditTextListener.
		MyEditTextListener editListener = new MyEditTextListener();
		etSearch.addTextChangedListener(editListener );
		btnSearch.setOnClickListener(this);
		// The order matters: initListView creates the adapter that the first response fills, and
		// showDialog opens the dialog that httpHandler dismisses when the reply arrives.
		initTitleBar(layout);
		initListView();
		getIntentPopupWindow();
		showDialog();
		getFirstData();
		return layout ;
	}
	/**
	 * Works only on views in the host activity's layout. When the guide's second button is
	 * visible, it swaps in the second guide image, and a tap on that button records that the first
	 * run is done, hides the guide and opens the popup under the title bar's right button.
	 */
	public void initFristLoad() {
		if (getActivity() != null && getActivity().findViewById(R.id.btn_go_two).getVisibility() == View.VISIBLE) {
			getActivity().findViewById(R.id.rel_first).setBackgroundResource(R.drawable.novice_guidelines2);
			getActivity().findViewById(R.id.btn_go_two).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null)
					MyPreference.getInstance(getActivity()).setIsFirstMain(false);
					getActivity().findViewById(R.id.rel_first).setVisibility(View.GONE);
					// Makes sure popupWindow exists before showAsDropDown uses it.
					getIntentPopupWindow();
					popupWindow.showAsDropDown(rightButton);
				}
			});
		}
	}
	/**
	 * Leaves popupWindow non-null either way: an existing popup is dismissed so it can be shown
	 * again, and a missing one is built.
	 */
	private void getIntentPopupWindow(){
		if (popupWindow != null) {
			popupWindow.dismiss();
		}else {
			initIntentPopuptWindow();
		}
	}
	
	protected void initIntentPopuptWindow() {
		View popupWindow_view =LayoutInflater.from(getActivity()).inflate(R.layout.selecttype_pop, null, false);
		// Focusable and touchable outside, so a tap outside the popup closes it.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_drop_downlist_bg));
		popupWindow.update();
		// Both buttons go to this fragment's onClick, which opens record creation for the first
		// and the code scanner for the second.
		popBtn1 = (Button) popupWindow_view.findViewById(R.id.selecttype_pop_but1);
		popBtn2 = (Button) popupWindow_view.findViewById(R.id.selecttype_pop_but2);
		popBtn1.setOnClickListener(this);
		popBtn2.setOnClickListener(this);
	}

	private void initTitleBar(View layout) {
		RelativeLayout layout1 = (RelativeLayout) layout.findViewById(R.id.title_top);
		ImageView leftButton = (ImageView) layout.findViewById(R.id.left_btn);
		// INVISIBLE, unlike GONE, keeps the button's space in the title bar layout.
		leftButton.setVisibility(View.INVISIBLE);
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(getResources().getString(
				R.string.record_title));
		// Kept in a field because the popup is anchored below it by showAsDropDown.
		rightButton = (ImageView) layout.findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getIntentPopupWindow();
				popupWindow.showAsDropDown(rightButton);
			}
		});
	}

	private void initListView() {
		mPullRefreshListView.setPullRefreshEnable(true);
		mPullRefreshListView.setPullLoadEnable(true);
		mPullRefreshListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// NetUtils reports "NO" when offline; in that case only a toast is shown and no
				// request is sent.
				if (NetUtils.getNetConnect(getActivity()).equals("NO")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.net_error),
							YHTApp.TOST_TIME).show();
				}else{				
					// A refresh while searching reloads the first page of search results instead
					// of the plain list.
					if (searchFlag) {
						searchFirstData();
					}else {
						getFirstData();
					}
				}
			}
			@Override
			public void onLoadMore() {
				if (NetUtils.getNetConnect(getActivity()).equals("NO")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.net_error),
							YHTApp.TOST_TIME).show();
				}else{				
					// Load-more follows the same split, and both kinds of request take their start
					// index from the number of rows now shown.
					if (searchFlag) {
						searchMoreData();
					}else {
						getMoreData();
					}
				}
			}
		});
		adapter = new MedicalRecordAdapter(getActivity());
		mPullRefreshListView.setAdapter(adapter);
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				MedicalRecord record =adapter.lists.get(position - 1);
				Intent	intent = new Intent().setClass(getActivity(), MedicalRecordActivity.class);
				intent.putExtra("record", record);
				// Opens the record's detail screen; onActivityResult then swaps in any edited
				// record it returns.
				startActivityForResult(intent,310);
			}
		});
	}

	/**
	 * Asks for rows 0 to 19 of the patient's records; the reply goes to httpHandler.
	 */
	private void getFirstData() {
		String patentId = MyPreference.getInstance(getActivity()).getPatientId();
		Map<String,String> data = new HashMap<String, String>();
		data.put("medicalRecord.patient.patientId", patentId);
		data.put("startIndex","0");
		data.put("pageCnt", "20");
		RecordModel.getRecordModel(getActivity()).getByPatientMedicalRecord(httpHandler, data);
	}
	/**
	 * Handles first-page replies. The dialog and the refresh header are reset before the activity
	 * check, so they are cleared even when the fragment is no longer attached.
	 */
	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "login";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			if (dlg != null) {
				dlg.dismiss();
			}
			mPullRefreshListView.stopRefresh();
			if (getActivity() == null) {
				return;
			}
			// Only status 200 with a body is parsed. An empty body or the literal text "null" is
			// ignored without any message.
			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "login request get response = " + response);
				if (response != null && !response.isEmpty()
						&& !response.equals("null")) {
					Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					// The reply counts as a success only when its responseCode equals the HTTP_OK
					// value; its returnObject is then parsed into records.
					if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						ArrayList<MedicalRecord> list = pJson.getMedicalRecords(responMap.get("returnObject"));
						// With zero records the empty-state layout replaces the list, and with one
						// or more the list is shown again.
						if (list.size() == 0) {
							mPullRefreshListView.setVisibility(View.GONE);
							mLayNoList.setVisibility(View.VISIBLE);							
						}else{
							mPullRefreshListView.setVisibility(View.VISIBLE);
							mLayNoList.setVisibility(View.GONE);
						}
						// Both lists are replaced, so listsAll now matches exactly the first
						// unfiltered page.
						adapter.lists.clear();
						adapter.lists.addAll(list);
						listsAll.clear();
						listsAll.addAll(list);
						
						mPullRefreshListView.setRefreshTime(sdf.format(new Date()));
						adapter.notifyDataSetChanged();
					}else if (responMap != null){
						Toast.makeText(
								getActivity(),
								HttpStatusEnum.getErrorStr(getActivity(), responMap.get("responseCode")),
								YHTApp.TOST_TIME).show();
					} else {
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.record_error),
								YHTApp.TOST_TIME).show();
					}
				}
			} else {
				// Reached for a non-200 status or a null body; the user sees the generic record
				// error.
				Log.e(TAG, "login server not reply and response code =" + arg0);
				Toast.makeText(
						getActivity(),
						getActivity()
								.getString(R.string.record_error),
						YHTApp.TOST_TIME).show();
				if (arg2 != null) {
					Log.i(TAG,
							"login request get response = "
									+ new String(arg2));
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			// A transport failure gets the same cleanup as a success, so the dialog and the
			// refresh header never stay up.
			if (dlg != null) {
				dlg.dismiss();
			}
			mPullRefreshListView.stopRefresh();
			if (getActivity() == null) {
				return;
			}
			Toast.makeText(
					getActivity(),
					getActivity().getString(
							R.string.record_error),
					YHTApp.TOST_TIME).show();
			Log.i(TAG,
					"login server not reply and response code =" + arg0);
			if (arg2 != null) {
				Log.i(TAG, "login server not reply and response arg2 ="
						+ new String(arg2));
			}
		}
	};
	
	/**
	 * The start index is the number of rows already shown. For example, with 20 rows loaded it
	 * sends "20" and asks for rows 20 to 39.
	 */
	private void getMoreData() {
		String patentId = MyPreference.getInstance(getActivity()).getPatientId();
		Map<String,String> data = new HashMap<String, String>();
		data.put("medicalRecord.patient.patientId", patentId);
		data.put("startIndex",adapter.lists.size()+"");
		data.put("pageCnt", "20");
		RecordModel.getRecordModel(getActivity()).getByPatientMedicalRecord(httpHandlerMore, data);
	}
	/**
	 * Handles load-more replies. It stops only the footer spinner, does not touch the dialog or
	 * the empty-state layout, and appends the new rows to both the adapter and listsAll.
	 */
	AsyncHttpResponseHandler httpHandlerMore = new AsyncHttpResponseHandler() {
		private final String TAG = "login";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			mPullRefreshListView.stopLoadMore();
			if (getActivity() == null) {
				return;
			}
			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "login request get response = " + response);
				if (response != null && !response.isEmpty()
						&& !response.equals("null")) {
					Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						ArrayList<MedicalRecord> list = pJson.getMedicalRecords(responMap.get("returnObject"));
						adapter.lists.addAll(list);
						listsAll.addAll(list);
						adapter.notifyDataSetChanged();
					}else if (responMap != null){
						Toast.makeText(
								getActivity(),
								HttpStatusEnum.getErrorStr(getActivity(), responMap.get("responseCode")),
								YHTApp.TOST_TIME).show();
					} else {
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.record_error),
								YHTApp.TOST_TIME).show();
					}
				}
			} else {
				Log.e(TAG, "login server not reply and response code =" + arg0);
				Toast.makeText(
						getActivity(),
						getActivity()
								.getString(R.string.record_error),
						YHTApp.TOST_TIME).show();
				if (arg2 != null) {
					Log.i(TAG,
							"login request get response = "
									+ new String(arg2));
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			mPullRefreshListView.stopLoadMore();
			if (getActivity() == null) {
				return;
			}
			Toast.makeText(
					getActivity(),
					getActivity().getString(
							R.string.record_error),
					YHTApp.TOST_TIME).show();
			Log.i(TAG,
					"login server not reply and response code =" + arg0);
			if (arg2 != null) {
				Log.i(TAG, "login server not reply and response arg2 ="
						+ new String(arg2));
			}
		}
	};
	
	/**
	 * Sends the trimmed search text as searchKeys and asks for the first 20 matches; the reply
	 * goes to httpHandlerSearch.
	 */
	private void searchFirstData() {
		String patentId = MyPreference.getInstance(getActivity()).getPatientId();
		Map<String,String> data = new HashMap<String, String>();
		data.put("medicalRecord.patient.patientId", patentId);
		data.put("searchKeys", etSearch.getText().toString().trim());
		data.put("startIndex","0");
		data.put("pageCnt", "20");
		RecordModel.getRecordModel(getActivity()).patientSearchMedicalRecord(httpHandlerSearch, data);
	}
	/**
	 * Handles first-page search replies. Unlike httpHandler, it also clears dlg after dismissing
	 * it.
	 */
	AsyncHttpResponseHandler httpHandlerSearch = new AsyncHttpResponseHandler() {
		private final String TAG = "login";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			if (dlg != null) {
				dlg.dismiss();
				dlg=null;
			}
			mPullRefreshListView.stopRefresh();
			if (getActivity() == null) {
				return;
			}
			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "login request get response = " + response);
				if (response != null && !response.isEmpty()
						&& !response.equals("null")) {
					Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						ArrayList<MedicalRecord> list = pJson.getMedicalRecords(responMap.get("returnObject"));
						// Only the displayed rows are replaced; listsAll keeps the unfiltered rows
						// for when the search is cleared.
						adapter.lists.clear();
						adapter.lists.addAll(list);
						mPullRefreshListView.setRefreshTime(sdf.format(new Date()));
						adapter.notifyDataSetChanged();
					}else if (responMap != null){
						Toast.makeText(
								getActivity(),
								HttpStatusEnum.getErrorStr(getActivity(), responMap.get("responseCode")),
								YHTApp.TOST_TIME).show();
					} else {
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.record_error),
								YHTApp.TOST_TIME).show();
					}
				}
			} else {
				Log.e(TAG, "login server not reply and response code =" + arg0);
				Toast.makeText(
						getActivity(),
						getActivity()
								.getString(R.string.record_error),
						YHTApp.TOST_TIME).show();
				if (arg2 != null) {
					Log.i(TAG,
							"login request get response = "
									+ new String(arg2));
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			if (dlg != null) {
				dlg.dismiss();
				dlg=null;
			}
			mPullRefreshListView.stopRefresh();
			if (getActivity() == null) {
				return;
			}
			Toast.makeText(
					getActivity(),
					getActivity().getString(
							R.string.record_error),
					YHTApp.TOST_TIME).show();
			Log.i(TAG,
					"login server not reply and response code =" + arg0);
			if (arg2 != null) {
				Log.i(TAG, "login server not reply and response arg2 ="
						+ new String(arg2));
			}
		}
	};
	
	/**
	 * Continues the current search from the number of matches already shown, with the same text as
	 * before, trimmed again.
	 */
	private void searchMoreData() {
		String patentId = MyPreference.getInstance(getActivity()).getPatientId();
		Map<String,String> data = new HashMap<String, String>();
		data.put("medicalRecord.patient.patientId", patentId);
		data.put("searchKeys", etSearch.getText().toString().trim());
		data.put("startIndex",adapter.lists.size()+"");
		data.put("pageCnt", "20");
		RecordModel.getRecordModel(getActivity()).patientSearchMedicalRecord(httpHandlerSearchMore, data);
	}
	/**
	 * Handles further pages of search results, appending them after the matches already shown.
	 */
	AsyncHttpResponseHandler httpHandlerSearchMore = new AsyncHttpResponseHandler() {
		private final String TAG = "login";

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			mPullRefreshListView.stopLoadMore();
			if (getActivity() == null) {
				return;
			}
			if (arg2 != null && arg0 == 200) {
				String response = new String(arg2);
				Log.i(TAG, "login request get response = " + response);
				if (response != null && !response.isEmpty()
						&& !response.equals("null")) {
					Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					if (responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						ArrayList<MedicalRecord> list = pJson.getMedicalRecords(responMap.get("returnObject"));
						// Matches are appended to the displayed rows only, never to listsAll.
						adapter.lists.addAll(list);
						adapter.notifyDataSetChanged();
					}else if (responMap != null){
						Toast.makeText(
								getActivity(),
								HttpStatusEnum.getErrorStr(getActivity(), responMap.get("responseCode")),
								YHTApp.TOST_TIME).show();
					} else {
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.record_error),
								YHTApp.TOST_TIME).show();
					}
				}
			} else {
				Log.e(TAG, "login server not reply and response code =" + arg0);
				Toast.makeText(
						getActivity(),
						getActivity()
								.getString(R.string.record_error),
						YHTApp.TOST_TIME).show();
				if (arg2 != null) {
					Log.i(TAG,
							"login request get response = "
									+ new String(arg2));
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			mPullRefreshListView.stopLoadMore();
			if (getActivity() == null) {
				return;
			}
			Toast.makeText(
					getActivity(),
					getActivity().getString(
							R.string.record_error),
					YHTApp.TOST_TIME).show();
			Log.i(TAG,
					"login server not reply and response code =" + arg0);
			if (arg2 != null) {
				Log.i(TAG, "login server not reply and response arg2 ="
						+ new String(arg2));
			}
		}
	};
	
	
	
	/**
	 * Saved under KEY_CONTENT and restored in onCreate, so it survives the fragment being
	 * re-created.
	 */
	private String mContent = "";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			if (NetUtils.getNetConnect(getActivity()).equals("NO")) {
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.net_error),
						YHTApp.TOST_TIME).show();
			}else{		
				// An empty box gets a hint toast and no request is sent; the network check has
				// already run by this point.
				if (TextUtils.isEmpty(etSearch.getText())) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.searh_hint),
							YHTApp.TOST_TIME).show();
					return;
				}
				// The dialog is opened first so that httpHandlerSearch can dismiss it when the
				// reply arrives.
				showDialog();
				searchFirstData();				
			}
			break;
		// Both popup choices close the popup before starting the next screen.
		case R.id.selecttype_pop_but1:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			Intent intent = new Intent().setClass(getActivity(), CreateMedicalRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.selecttype_pop_but2:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			intent = new Intent().setClass(getActivity(), CaptureActivity.class);
			// Request code 299 brings the scanner's result back to onActivityResult.
			startActivityForResult(intent,299);
			break;
		default:
			break;
		}
	}
	/**
	 * Replaces any earlier loading dialog with a new one that a touch outside it cannot cancel;
	 * the matching handlers close it.
	 */
	void showDialog(){
		DialogHelper dh = new DialogHelper(getActivity());
		if (dlg != null){
			dlg.dismiss();
			dlg=null;
		}
		dlg = dh.ShowLoading(R.string.login_ing_en);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner's text (request 299) is handed on to record creation as its "barcode".
		if (requestCode == 299 && data != null) {
			startActivity(new Intent(getActivity(), CreateMedicalRecordActivity.class).putExtra("barcode", data.getStringExtra("barcode")));
		}
		// Only a result code of 310 that carries data is handled. The returned record replaces the
		// row with the same recordId in place, so list position and scroll stay unchanged, and
		// replaces it in listsAll too, so clearing a search shows the edited copy.
		if (resultCode == 310 && data != null) {
			MedicalRecord recordBack = (MedicalRecord) data.getSerializableExtra("record");
			if (recordBack != null) {
				// Replacing at the same index keeps the order: for ids A, B and C with B returned,
				// index 1 is removed and the new B is put back at index 1.
				for (int i = 0; i < adapter.lists.size(); i++) {
					MedicalRecord recordP = adapter.lists.get(i);
					if (recordP.getRecordId().equals(recordBack.getRecordId())) {
						adapter.lists.remove(i);
						adapter.lists.add(i, recordBack);
					}
				}
				for (MedicalRecord recordP : listsAll ) {
					if (recordP.getRecordId().equals(recordBack.getRecordId())) {
						// set replaces an element without changing the list's size, so the
						// for-each loop over listsAll does not throw
						// ConcurrentModificationException; adding or removing here would.
						listsAll.set(listsAll.indexOf(recordP), recordBack);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, on the same host activity.
		if (messageReciver != null) getActivity().unregisterReceiver(messageReciver);
	}
	/**
	 * On "patient_new_message" it opens the loading dialog and reloads the first plain page,
	 * whatever the value of searchFlag, so both the shown rows and listsAll are replaced.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("patient_new_message")) {
				showDialog();
				getFirstData();
			}
		}
	}
	/**
	 * Only onTextChanged does any work; the other two callbacks are empty.
	 */
	class MyEditTextListener implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// An empty box ends search mode: the unfiltered rows come back from listsAll and the
			// search button is hidden.
			if (s != null && s.length() == 0) {
				searchFlag = false;
				adapter.lists.clear();
				adapter.lists.addAll(listsAll);
				adapter.notifyDataSetChanged();
				btnSearch.setVisibility(View.GONE);
			}else{
				// Entering search mode keeps the list as it now is, after any delete, to restore.
				if (!searchFlag) {
					listsAll.clear();
					listsAll.addAll(adapter.lists);
				}
				// With text in the box the search button is shown. The list keeps its current rows
				// until the search button is tapped.
				searchFlag = true;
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
	 * The analytics agent's onResume and onPause calls are paired with the fragment's own resume
	 * and pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
