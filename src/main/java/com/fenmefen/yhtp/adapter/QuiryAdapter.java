/*
 * Shows a patient's inquiry conversations as swipeable list rows and deletes one through the
 * server when its swipe menu is tapped. generateView builds a row and wires its menu, and
 * fillValues fills it from the PatientInquiry at that position. Each row shows doctor avatars, the
 * joined doctor names, an unread badge, and the last message stored in the local database. A
 * delete posts the inquiry id through InquiryModel. On success it marks that inquiry's messages
 * read, asks QuiryFragment to refresh, removes the entry from lists and redraws, so lists is the
 * state that binding and deletion share.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.daimajia.swipe.BaseSwipeAdapter;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeItemMangerImpl;
import com.daimajia.swipe.SwipeLayout;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.InquiryMessage;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.model.InquiryModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.quiry.QuiryFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class QuiryAdapter extends BaseSwipeAdapter {

    /**
     * Backing rows, read by position in fillValues and deleteDoctorInquiry; with the one-argument
     * constructor it starts empty, otherwise it is the caller's list itself.
     */
    public List<PatientInquiry> lists;
    private Context mContext;
    private LayoutInflater mInflater;
    private QuiryFragment quiryFragment ;
    /**
     * Avatar options shared by every ImageLoader call here: the default head image while loading,
     * on failure and for an empty URI, RGB_565 bitmaps, memory and disc caching, and a rounded
     * displayer with radius 100.
     */
    private DisplayImageOptions options2;

    /**
     * Starts with an empty list. The fragment must already be attached, since its Activity
     * supplies the Context for the inflater, the database and toasts.
     */
    public QuiryAdapter(QuiryFragment quiryFragment) {
        this.lists = new ArrayList<PatientInquiry>();
        this.mContext = quiryFragment.getActivity();
        this.quiryFragment = quiryFragment;
        this.mInflater = LayoutInflater.from(mContext);

        options2 = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.user_head_default)
                .showImageForEmptyUri(R.drawable.user_head_default)
                .showImageOnLoading(R.drawable.user_head_default)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100))
                .build();
    }


    /**
     * Uses the given list directly rather than copying it, so later changes to that list show up
     * in the adapter.
     */
    public QuiryAdapter(QuiryFragment quiryFragment,List<PatientInquiry> inquiryList) {
        this.mContext = quiryFragment.getActivity();
        this.quiryFragment = quiryFragment;
        this.lists = inquiryList;
        this.mInflater = LayoutInflater.from(mContext);

        options2 = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.user_head_default)
                .showImageForEmptyUri(R.drawable.user_head_default)
                .showImageOnLoading(R.drawable.user_head_default)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100))
                .build();
    }

    @Override
    public int getCount() {

        // A null list counts as zero rows, but getItem, fillValues and deletion still read lists
        // without this guard.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, whatever the position.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_inquiry, parent, false);

        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

        swipeLayout.setSwipeEnabled(true);

        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the position at click time from the tag the swipe manager keeps under
                // R.id.swipe, rather than the generateView position, because the inflated view is
                // reused for other rows.
                SwipeItemMangerImpl.ValueBox vb = ((SwipeItemMangerImpl.ValueBox) swipeLayout.getTag(R.id.swipe));
                deleteDoctorInquiry(vb.getPosition());
                // Closes the row after starting the delete; the row is removed only later, when
                // the server reply succeeds.
                swipeLayout.close();
            }
        });

        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // Looks the views up again on every bind instead of caching a holder in the view's tag.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivHead1 = (ImageView) convertView.findViewById(R.id.ivHead1);
        viewHolder.ivHead2 = (ImageView) convertView.findViewById(R.id.ivHead2);
        viewHolder.ivHead3 = (ImageView) convertView.findViewById(R.id.ivHead3);
        viewHolder.ivHead4 = (ImageView) convertView.findViewById(R.id.ivHead4);

        viewHolder.headLay2 = (LinearLayout) convertView.findViewById(R.id.headLay2);
        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.quiry_title);
        viewHolder.tvContent = (TextView) convertView.findViewById(R.id.quiry_content);
        viewHolder.tvTime = (TextView) convertView.findViewById(R.id.quiry_time);

        viewHolder.tvMessageNum = (TextView) convertView.findViewById(R.id.new_msg_num);

        PatientInquiry info = lists.get(position);
        // The avatar URL is the configured "download" endpoint plus a path query parameter holding
        // the stored avatar path. ivHead1 always shows the inquiry's own doctor avatar.
        String url = MyConfig.getUrlByName("download") + "?path=" + info.getDoctorAvatar();
        ImageLoader.getInstance().displayImage(url, viewHolder.ivHead1, options2);
        // The visible head slots depend on the extra doctor count. Three or more shows ivHead2 and
        // headLay2. Two shows both and hides ivHead4. One shows ivHead2 and hides headLay2. Zero
        // keeps only ivHead1. A null list skips all of this.
        if (info.getDoctors() != null) {
            if (info.getDoctors().size() > 2) {
                viewHolder.ivHead2.setVisibility(View.VISIBLE);
                viewHolder.headLay2.setVisibility(View.VISIBLE);
            } else if (info.getDoctors().size() == 2) {
                viewHolder.ivHead2.setVisibility(View.VISIBLE);
                viewHolder.headLay2.setVisibility(View.VISIBLE);
                viewHolder.ivHead4.setVisibility(View.INVISIBLE);
            } else if (info.getDoctors().size() == 1) {
                viewHolder.ivHead2.setVisibility(View.VISIBLE);
                viewHolder.headLay2.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.ivHead1.setVisibility(View.VISIBLE);
                viewHolder.ivHead2.setVisibility(View.GONE);
                viewHolder.headLay2.setVisibility(View.GONE);
            }
            // Only the first two extra doctors get images, into ivHead2 and ivHead3; a third or
            // later doctor loads no avatar.
            for (int i = 0; i < info.getDoctors().size(); i++) {
                String heade_url = info.getDoctors().get(i).getDoctorAvatar();
                if (i == 0) {
                    ImageLoader.getInstance().displayImage(MyConfig.getUrlByName("download") + "?path=" + heade_url, viewHolder.ivHead2, options2);
                }
                if (i == 1) {
                    ImageLoader.getInstance().displayImage(MyConfig.getUrlByName("download") + "?path=" + heade_url, viewHolder.ivHead3, options2);
                }
            }
        }

        int unReadNum = info.getUnreadMessageNum();

        // Badge rule: 1 to 99 shows the number, so 7 gives "7"; 100 or more shows "..."; zero or
        // negative hides the badge.
        if (unReadNum > 0 && unReadNum < 100) {
            viewHolder.tvMessageNum.setText(info.getUnreadMessageNum() + "");
            viewHolder.tvMessageNum.setVisibility(View.VISIBLE);
        } else if (unReadNum >= 100) {
            viewHolder.tvMessageNum.setText("...");
            viewHolder.tvMessageNum.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvMessageNum.setVisibility(View.GONE);
        }

        // Names are the main doctor followed by each extra doctor after "、". For example, main "A"
        // with doctors B and C gives "A、B、C".
        StringBuffer nameStr = new StringBuffer();
        nameStr.append(info.getDoctorName());
        if (info.getDoctors() != null && info.getDoctors().size() > 0) {
            for (Doctor doc : info.getDoctors()) {
                nameStr.append("、").append(doc.getDoctorName());
            }
        }
        viewHolder.tvTitle.setText(nameStr);
        //查询数据库最后一条数据

        String myId = MyPreference.getInstance(mContext).getPatientId();
        // The local database is queried on every bind, using the saved patient id and this
        // inquiry's id; only element 0 of the result is used.
        List<InquiryMessage> list = DataBaseManager.getInstance(mContext).getLastInquiryMessage(myId, info.getInquiryId());
        if (list != null && list.size() > 0) {
            InquiryMessage m = list.get(0);
            // Type 4 shows the voice placeholder text and type 2 the image placeholder; any other
            // type, or a null type, shows the raw content.
            if (m.getInquiryMessageType() != null && m.getInquiryMessageType() == 4) {
                viewHolder.tvContent.setText(mContext.getString(R.string.message_voice));
            } else if(m.getInquiryMessageType() != null && m.getInquiryMessageType() == 2){
                viewHolder.tvContent.setText(mContext.getString(R.string.message_image));
            }else {
                viewHolder.tvContent.setText(m.getInquiryMessageContent());
            }

            viewHolder.tvTime.setText(m.getDateSended());
        } else {
            // The text is cleared when there is no stored message so a recycled row doesn't keep a
            // previous inquiry's text.
            viewHolder.tvContent.setText("");
            viewHolder.tvTime.setText("");
        }

    }

    class ViewHolder {
        private ImageView ivHead1;
        private ImageView ivHead2, ivHead3, ivHead4;
        private LinearLayout headLay2;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvContent;
        private TextView tvMessageNum;
    }

    //删除一条会话记录
    private void deleteDoctorInquiry(final int position) {
        // The position is captured now and used again when the reply arrives, to find the entry to
        // mark read and remove.
        final PatientInquiry pi = lists.get(position);
        Map<String,String> params = new HashMap<String,String>();
        params.put("inquiry.inquiryId",pi.getInquiryId().toString());
        InquiryModel.getQuiryModel(mContext).deleteInquiry(new AsyncHttpResponseHandler() {

            private final String TAG = "httpHandlerDelete";
            @Override
            public void onSuccess(int code, Header[] arg1, byte[] arg2) {

                // Success needs both a body and status 200. Anything else shows the delete-error
                // toast and logs the body if there is one.
                if (arg2 != null && code == 200) {
                    String response = new String(arg2);
                    Log.i(TAG, "login request get response = " + response);
                    if (response == null || response.isEmpty()) {
                        return;
                    }
                    // The JSON body is flattened to string pairs, and responseCode is compared
                    // with HTTP_OK's value. A non-OK code shows the matching error text; a null
                    // map shows the generic error.
                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    if (responMap != null
                            && responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) { //删除成功
                        Toast.makeText(mContext,mContext.getString(R.string.delete_inquiry_ok),YHTApp.TOST_TIME).show();
                        //将被删除会话的消息标记为已读
                        PatientInquiry pi = lists.get(position);
                        // Marks the deleted inquiry's messages read in the local database before
                        // the fragment refreshes, so its unread counts no longer include them.
                        DataBaseManager.getInstance(mContext).updateMessageReaded(String.valueOf(pi.getPatientId()), pi.getInquiryId());

                        quiryFragment.updateUIByMsgChange();
                        // The entry is removed only after the fragment update, then both notify
                        // calls make the list redraw.
                        lists.remove(position);
                        notifyDataSetChanged();
                        notifyDataSetInvalidated();
                    } else if (responMap != null) {
                        Toast.makeText(mContext, HttpStatusEnum.getErrorStr(mContext,responMap.get("responseCode")), YHTApp.TOST_TIME).show();
                    } else {
                        Toast.makeText(mContext,mContext.getString(R.string.delete_inquiry_err),YHTApp.TOST_TIME).show();
                    }
                } else {
                    Log.e(TAG, "server not reply and response code =" + code);
                    Toast.makeText(mContext,mContext.getString(R.string.delete_inquiry_err),YHTApp.TOST_TIME).show();
                    if (arg2 != null) {
                        Log.i(TAG, "request get response = " + new String(arg2));
                    }
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] arg2,
                                  Throwable arg3) {
                // A transport failure or error status only shows the error toast and logs; lists
                // and the database stay unchanged.
                Toast.makeText(mContext,mContext.getString(R.string.delete_inquiry_err),YHTApp.TOST_TIME).show();
                Log.i(TAG, " server not reply and response code =" + code);
                if (arg2 != null) {
                    Log.i(TAG, " server not reply and response arg2 =" + new String(arg2));
                }
            }
        }, params);
    }

}
