/*
 * Binds a list of pending contacts into rows that each show the contact-to doctor's name and
 * avatar and an add button. A click stores that row's contact in curAddContact and calls
 * addNewFriend. addNewFriend reads the logged-in doctor's id from the "setting" preferences and
 * posts it with the target's id through ContactModel. The reply goes to the shared
 * httpHandlerAddNewFriend, which shows a toast. On a success code it removes the contact from the
 * list and refreshes the rows. curAddContact is the only state shared between the click, the
 * request and the reply, so each reply first resets it to its own target.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Contact;
import com.fenmefen.yhtp.model.ContactModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Rows read the very list object given to the constructor, so the removal in the reply handler
 * also changes the caller's list.
 */
public class NewFriendAdapter extends BaseAdapter implements ListAdapter{
	private Context context;
	private List<Contact> list;
	private LayoutInflater inflater = null;
	/**
	 * Holds the last clicked contact; when a reply arrives it is set back to the contact that
	 * request was sent for.
	 */
	private Contact curAddContact = null;	//当前添加的联系人
	/**
	 * Opened in mode 0 (private); it supplies the "doctorId" of the logged-in doctor to
	 * addNewFriend.
	 */
	private SharedPreferences preferences = null;
	
	public NewFriendAdapter(Context context, List<Contact> list){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		preferences = context.getSharedPreferences("setting", 0);
	}
	
	/**
	 * Stored on each row with setTag, so a recycled row gets its child views back without calling
	 * findViewById again.
	 */
	static class ViewHolder{
		TextView from;	//来源
		TextView name;
		ImageView headerImg;
		Button btnAdd;	//添加好友按钮
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		final Contact con = list.get(position);
		if (view == null) {
			// Inflating with a null parent means the list attaches the row itself; the holder can
			// be tagged before its fields are filled because the tag holds the same object.
			view = inflater.inflate(R.layout.listitem_contacts_new_friend, null);
			holder = new ViewHolder();
            view.setTag(holder);
            holder.from = (TextView) view.findViewById(R.id.from);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.headerImg = (ImageView) view.findViewById(R.id.header_img);
            holder.btnAdd = (Button) view.findViewById(R.id.add_btn);
		}else{
			// A recycled row always carries the holder set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		// The from and name fields both show the doctor name of getContactTo(), or nothing for a
		// contact without a contact-to doctor.
		String toName = con.getContactTo() != null ? con.getContactTo().getDoctorName() : "";
		holder.from.setText(toName);
		holder.name.setText(toName);
		String headerImg = con.getContactTo() != null ? con.getContactTo().getDoctorAvatar() : null;
		// The avatar URL is the "download" address plus "?path=" and the stored value; for
		// example, a path "a/b.png" gives "<download>?path=a/b.png".
		if (!TextUtils.isEmpty(headerImg)) {
			ImageLoader.getInstance().displayImage(MyConfig.getUrlByName("download")+"?path="+headerImg, holder.headerImg);
		}
		
		// The button's look, text and enabled state are reset on every bind because the row view
		// may have been used for another contact.
		holder.btnAdd.setBackgroundResource(R.drawable.btn_add_friend_selector);
		holder.btnAdd.setEnabled(true);
		holder.btnAdd.setText(context.getResources().getString(R.string.contacts_add));
		holder.btnAdd.setTextColor(context.getResources().getColor(R.color.white));
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// con is the final local for this position, so the click always sends the contact
            	// shown in the clicked row.
            	curAddContact = con;
            	addNewFriend();//添加联系人
                
            }
        });
		holder.headerImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		return view;
	}
	
	/**
	 * Does nothing when no contact has been clicked or the clicked contact has no contact-to
	 * doctor. doctorId falls back to "" when the preferences hold none.
	 */
	private void addNewFriend(){
		String doctorId = preferences.getString("doctorId", "");	//当前登录医生的ID
		if(curAddContact != null){
			Map<String, String> data = new HashMap<String, String>();
			// The map keys are the form field names the add request sends, one for the requesting
			// doctor and one for the doctor being added.
			data.put("contact.contactFrom.doctorId", doctorId);//申请加法方的id
			if(curAddContact.getContactTo() != null){
				data.put("contact.contactTo.doctorId",curAddContact.getContactTo().getDoctorId());//被加方的id
				// Another click can overwrite curAddContact before this reply arrives. Keeping
				// target lets onSuccess put back the contact this request was actually for.
				final Contact target = curAddContact;
				ContactModel.getContactModel(context).addContact(new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						curAddContact = target;
						httpHandlerAddNewFriend.onSuccess(statusCode, headers, body);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
						// Failures are forwarded without touching curAddContact, since the failure
						// path never reads it.
						httpHandlerAddNewFriend.onFailure(statusCode, headers, body, error);
					}
				}, data);
			}
		}
		
	}
	
	/**
	 * A single handler handles the reply of every add request from this adapter.
	 */
	AsyncHttpResponseHandler httpHandlerAddNewFriend = new AsyncHttpResponseHandler() {
		private final String TAG = "NewFriendList";
		@Override
		public void onSuccess(int statusCode, Header[] arg1, byte[] arg2) {
			// Only a 200 status with a body is parsed; any other status logs the code and shows
			// the generic error toast.
			if(arg2 != null && statusCode ==HttpStatus.SC_OK){
				// Decodes the body with the platform's default charset.
				String response = new String(arg2);
				Log.i(TAG, "request get response = "+response);
				
				// An empty body shows no message at all.
				if(response == null || response.isEmpty()){
				}else{
					Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
					// Success means the parsed "responseCode" value equals the value of
					// HttpStatusEnum.HTTP_OK.
					if(responMap != null && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())){
						//添加成功
						if (curAddContact != null) {
							Toast.makeText(context, context.getString(R.string.contacts_add_new_friends_ok), YHTApp.TOST_TIME).show();
							// remove drops the first element equal to curAddContact, so the added
							// contact's row disappears after notifyDataSetChanged.
							list.remove(curAddContact);//操作了，就移除
							NewFriendAdapter.this.notifyDataSetChanged();
		            	}
					}else{
						if(responMap != null){
							// Any other response code is turned into a message by
							// HttpStatusEnum.getErrorStr.
							Toast.makeText(context, HttpStatusEnum.getErrorStr(context, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
						}else{
							Toast.makeText(context, context.getString(R.string.contacts_add_new_friends_err), YHTApp.TOST_TIME).show();
						}
					}
				}
			}else{
				Log.e(TAG, " server not reply and response code ="+statusCode);
				Toast.makeText(context, context.getString(R.string.contacts_add_new_friends_err), YHTApp.TOST_TIME).show();
				if(arg2 != null){
					Log.i(TAG, "request get response = "+ new String(arg2));
				}
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			// Network or server failures always show the generic error toast and log the status
			// code.
			Toast.makeText(context, context.getString(R.string.contacts_add_new_friends_err), YHTApp.TOST_TIME).show();
			Log.i(TAG, "server not reply and response code ="+arg0);
			if(arg2 != null){
				Log.i(TAG, "server not reply and response arg2 ="+new String(arg2));
			}
		}
	};
	
	
}
