/*
 * Lists the current doctor's new-friend contacts. onCreate loads the "setting" preferences, builds
 * the title bar, binds the list view to newFriendlist through NewFriendAdapter, and then requests
 * the list with the stored "doctorId". On success the handler refills that same list in place and
 * notifies the adapter. Tapping a row opens DoctorSimpleInfoActivity for that contact. A doctor
 * returned with RESULT_OK is removed from the list.
 */
package com.fenmefen.yhtp.ui.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.adapter.NewFriendAdapter;
import com.fenmefen.yhtp.bean.Contact;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.model.ContactModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class NewFriendActivity extends ABaseActivity {
	private ListView listView;
	private NewFriendAdapter adapter;
	private SharedPreferences preferences=null; 
	/**
	 * Given to the adapter at construction; the handler clears and refills this same instance
	 * rather than replacing it.
	 */
	private ArrayList<Contact> newFriendlist=new ArrayList<Contact>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before getFirstData, which reads "doctorId" from it.
		preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_new_friend);
		initTitleBar();
		// The adapter must exist before getFirstData, because the response handler calls
		// adapter.notifyDataSetChanged.
		intiListView();
		getFirstData();
	}
	
	private void initTitleBar(){
		 ImageView leftButton=(ImageView)findViewById(R.id.left_btn);
		 leftButton.setVisibility(View.VISIBLE);
		 leftButton.setOnClickListener(new View.OnClickListener(){
		
				@Override
				public void onClick(View v) {
					finish();
				}
		    });
		 TextView title=  (TextView)findViewById(R.id.title);
		 title.setText(getResources().getString(R.string.contacts_new_friend));
		 ImageView rightButton=(ImageView)findViewById(R.id.right_btn);
         // The image is set but the button stays hidden.
         rightButton.setImageResource(R.drawable.top_add_friend_selector);
	     rightButton.setVisibility(View.INVISIBLE);
	}
	
	private void intiListView(){
		
		listView =  (ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int positon, long id) {
				Intent intent = new Intent().setClass(NewFriendActivity.this,DoctorSimpleInfoActivity.class);
				// The position indexes newFriendlist in adapter order; the contact's getContactTo
				// value goes as "doctor", and this class's name goes as "where".
				intent.putExtra("doctor", newFriendlist.get(positon).getContactTo());
				intent.putExtra("where", "NewFriendActivity");
				startActivity(intent);
			}
			
		});
		adapter = new NewFriendAdapter(this, newFriendlist);
		listView.setAdapter(adapter);
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
		
	}
	
	private void getFirstData(){
        // Sent as contact.contactFrom.doctorId to ContactModel.getNewFriendList.
        String doctorId=preferences.getString("doctorId", "");
        Map<String, String> data = new HashMap<String, String>();
        data.put("contact.contactFrom.doctorId",doctorId);
        ContactModel.getContactModel(this).getNewFriendList(httpHandler, data);
	}

	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		private final String TAG = "NewFriendList";

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			// Only status 200 with a body is parsed; other statuses log and toast
			// contacts_get_new_friends_err.
			if (bytes != null && i == 200) {
				String response = new String(bytes);
				Log.i(TAG, "request get response = " + response);
				if (response != null && !response.isEmpty()) {
					Map<String, String> responMap = JSONUtils
							.parseKeyAndValueToMap(response);
					if (responMap != null
							&& responMap.get("responseCode").equals(
									HttpStatusEnum.HTTP_OK.getValue())) {
						PaserJson pJson = new PaserJson();
						String newFriendStr = responMap.get("returnObject");
						ArrayList<Contact> contactList = pJson
								.getContacts(newFriendStr);
						// Replacing the contents rather than appending keeps repeated loads from
						// duplicating rows.
						newFriendlist.clear();
						newFriendlist.addAll(contactList);
						adapter.notifyDataSetChanged();
					} else if (responMap != null) {
							// A non-OK responseCode is turned into a message by
							// HttpStatusEnum.getErrorStr.
							Toast.makeText(
									NewFriendActivity.this,
									HttpStatusEnum.getErrorStr(
											NewFriendActivity.this,
											responMap.get("responseCode")), YHTApp.TOST_TIME)
									.show();
					} else {
						Toast.makeText(NewFriendActivity.this,
								getString(R.string.contacts_get_new_friends_err),
								YHTApp.TOST_TIME).show();
					}
				}
			} else {
				Log.e(TAG,
						" server not reply and response code ="
								+ i);
				Toast.makeText(NewFriendActivity.this,
						getString(R.string.contacts_get_new_friends_err),
						YHTApp.TOST_TIME).show();
				if (bytes != null) {
					Log.i(TAG,
							"request get response = " + new String(bytes));
				}
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes,
				Throwable throwable) {
			// A failed request leaves the current list unchanged and only informs the user.
			Toast.makeText(NewFriendActivity.this,
					getString(R.string.contacts_get_new_friends_err),
					YHTApp.TOST_TIME).show();
			Log.i(TAG, "server not reply and response code ="
					+ i);
			if (bytes != null) {
				Log.i(TAG, "server not reply and response arg2 ="
						+ new String(bytes));
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 equals Activity.RESULT_OK. remove(Object) drops the first element equal to the
		// returned doctor; if none match, the list is unchanged and the adapter simply redraws.
		switch (resultCode) {
		case -1:
			if (data != null) {
				Doctor doctor = (Doctor) data.getSerializableExtra("doctor");
				newFriendlist.remove(doctor);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	};
}
