/*
 * Lists blocked patients in swipeable rows and deletes a block entry on the server when a row's
 * menu is tapped. The swipe library calls generateView to build a row and fillValues to bind it. A
 * menu click records the row's position in curDelPosition; deleteBlackList then captures the
 * BlockList at that position, sends its id through ContactModel and routes the reply to
 * httpHandlerDelete. The entry is removed from the list only after the server answers with the OK
 * response code; any other answer or a failed request only shows a message.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.BaseSwipeAdapter;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeItemMangerImpl;
import com.daimajia.swipe.SwipeLayout;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.BlockList;
import com.fenmefen.yhtp.model.ContactModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ContactsBlankAdapter extends BaseSwipeAdapter {

    private LayoutInflater mInflater = null;
    private Context mContext;
    private boolean isViewCheckBox = false;
    private List<BlockList> mBlacks = null;
    /**
     * Position of the row whose delete is in flight; -1 until a row is generated or a delete is
     * sent.
     */
    private int curDelPosition = -1;

    public ContactsBlankAdapter(Context context, List<BlockList> black, boolean isViewCheckBox) {
        this.mBlacks = black;
        this.mContext = context;
        this.isViewCheckBox = isViewCheckBox;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public int getCount() {
        return mBlacks.size();
    }

    @Override
    public BlockList getItem(int position) {
        return mBlacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when a row is removed.
        return position;
    }

      @Override
	public View generateView(int position, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.listitem_contact_black, parent, false);
		// The menu click overwrites this before any delete is sent, so this value does not decide
		// which row is deleted.
		curDelPosition = position;
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.setSwipeEnabled(true);
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
				Toast.makeText(mContext, "Open", Toast.LENGTH_SHORT).show();
			}
		});
		swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {
				Toast.makeText(mContext, "DoubleClick", Toast.LENGTH_SHORT).show();
			}
		});

		v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the position the swipe library keeps on the layout. This view can be
				// rebound to another row after generateView, so the position passed to
				// generateView may no longer apply.
				SwipeItemMangerImpl.ValueBox vb = (SwipeItemMangerImpl.ValueBox) swipeLayout.getTag(R.id.swipe);
				// 记录要删除的位置，请求成功后从列表中移除
				curDelPosition = vb.getPosition();
				deleteBlackList(mBlacks.get(vb.getPosition()).getBlockId());
				swipeLayout.close();
				// Refreshes at once, but the row itself stays in mBlacks until the server reply
				// removes it.
				notifyDataSetChanged();
			}
		});

		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.headerImg = (ImageView) convertView.findViewById(R.id.header_img);
		holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
		holder.deleteHolder = (ViewGroup) convertView.findViewById(R.id.holder);
		BlockList item = mBlacks.get(position);
		// Only the patient name is bound, and getPatient must return non-null for every entry.
		holder.name.setText(item.getPatient().getPatientName());
	}

    static class ViewHolder {
        ImageView headerImg;
        TextView name;
        TextView title;
        CheckBox checkbox;
        ViewGroup deleteHolder;
    }
    
    
    /**
     * One shared handler serves every delete request; each reply first sets curDelPosition to
     * the position of the row that its request was sent for.
     */
    AsyncHttpResponseHandler httpHandlerDelete = new AsyncHttpResponseHandler(){  
    	  
        private final String TAG = "BlackList";  

        @Override  
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            // Only an HTTP 200 reply with a body is parsed; any other status shows the inquiry
            // error toast.
            if(arg2!=null&&arg0== HttpURLConnection.HTTP_OK){
            	
                String response = new String(arg2);
                Log.i(TAG,"login request get response = "+response);
                if (null == response || response.isEmpty())  return;
                Map<String,String> responMap = JSONUtils.parseKeyAndValueToMap(response);

                // The delete counts as done only when the JSON field responseCode equals the value
                // of HttpStatusEnum.HTTP_OK. Other codes are shown through
                // HttpStatusEnum.getErrorStr.
                if (null != responMap && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
                	Toast.makeText(mContext, mContext.getString(R.string.delete_black_contact_ok), YHTApp.TOST_TIME).show();
                	// This removes by index; the row is no longer listed when its delete was sent
                	// twice.
                	if (curDelPosition >= 0)
                		mBlacks.remove(curDelPosition);
                	notifyDataSetChanged();
                } else if (null != responMap) {
                	Toast.makeText(mContext, HttpStatusEnum.getErrorStr(mContext, responMap.get("responseCode")), YHTApp.TOST_TIME).show();
                } else {
                	Toast.makeText(mContext, mContext.getString(R.string.delete_black_contact_err), YHTApp.TOST_TIME).show();
                }
            }else{
            	Log.e(TAG,"server not reply and response code ="+arg0);  
            	Toast.makeText(mContext, mContext.getString(R.string.inquiry_error), YHTApp.TOST_TIME).show();
                if(arg2!=null)
                    Log.i(TAG,"request get response = "+new String(arg2));  
            }  
        }  
   
        @Override  
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
        	// A failed request leaves the list unchanged.
        	Toast.makeText(mContext, mContext.getString(R.string.delete_black_contact_err), YHTApp.TOST_TIME).show();
        	Log.i(TAG,"server not reply and response code ="+arg0);  
        	if(arg2!=null)
            	Log.i(TAG,"server not reply and response arg2 ="+new String(arg2));
        }  
    }; 
    
    private void deleteBlackList(int blackId) {
    	Map<String,String> data = new HashMap<String,String>();

        // The id is sent as a string in the blockIds field; here the field holds a single id.
        data.put("blockIds", ""+blackId);
        // Captures the entry itself, not only its index, so the reply can still find it after
        // other deletes have shifted the list.
        final BlockList target = mBlacks.get(curDelPosition);
        ContactModel.getContactModel(mContext).deleteBlockList(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // Example: a request sent for row 3 while row 0 is removed before the reply
                // arrives finds its entry at index 2. If the entry is already gone, indexOf gives
                // -1 and nothing is removed.
                curDelPosition = mBlacks.indexOf(target);
                httpHandlerDelete.onSuccess(statusCode, headers, body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                httpHandlerDelete.onFailure(statusCode, headers, body, error);
            }
        }, data);
    }
}
