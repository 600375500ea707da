/*
 * Lets the user type a feedback message, shows a live character count against a 200-character
 * limit, and submits the message. onCreate wires the title bar and attaches a text watcher that
 * rewrites the counter on each edit. The send button checks the length, opens a loading dialog and
 * passes the message and the stored patient id to FeedModel along with httpListener. The
 * listener's callbacks close that dialog, report the outcome in a toast and close the activity
 * when the reply carries the OK code. onResume and onPause report the screen to the analytics
 * agent.
 */
package com.fenmefen.yhtp.ui.my;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.model.FeedModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class FeedBackActivity extends ABaseActivity{
    private TextView textNum;
    private Dialog dlg;
    private EditText et;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The title comes from the launching intent's "title" extra; if the extra is absent, the
        // title view receives null.
        String titleStr = getIntent().getStringExtra("title");
        
        initTitleBar(titleStr);
        et = (EditText) findViewById(R.id.content);
        textNum = (TextView) findViewById(R.id.text_num);
        MyEditTextListener editListener = new MyEditTextListener();
        et.addTextChangedListener(editListener);
    }
    
    class MyEditTextListener implements TextWatcher{
        @Override
        public void afterTextChanged(Editable s) {
            
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }

        /**
         * Runs after every edit, including deletion, and shows the current length over 200; for
         * example, 15 characters give 15/200. The counter is not capped, and the limit is checked
         * only when sending.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if(s!=null&&s.length()==0){
                 textNum.setText("您已输入0/200");
            }else{
                textNum.setText("您已输入"+s.length()+"/200");
            }
        }
        
    }
    
    private void initTitleBar(String titleStr) {
        ImageView leftButton =  (ImageView) findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleStr);

        TextView rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setText(getResources().getString(R.string.send));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only lengths from 1 to 200 are sent. A length of 0, or anything above 200 such
                // as 201, stops here with a hint toast and no request.
                if(et.getText().length()==0){
                    Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.app_feedback_hint_null),
                            YHTApp.TOST_TIME).show();
                }else if(et.getText().length()>200){
                    Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.app_feedback_hint),
                            YHTApp.TOST_TIME).show();
                }else{
                    //发送意见反馈
                    showDialog();
                    Map<String , String> data = new HashMap<String, String>();
                    data.put("feedback.feedbackQuestion", et.getText().toString());
                    // The patient id is read from MyPreference at send time rather than cached in
                    // onCreate.
                    data.put("feedback.feedbackPatientId", MyPreference.getInstance(FeedBackActivity.this).getPatientId());
                    FeedModel.getFeedModel(FeedBackActivity.this).sendFeedback(httpListener, data);
                }
            }
        });

    }

    /**
     * Both replaceContentWith overrides are empty, so requests to swap fragments into this
     * activity do nothing.
     */
    @Override
    public void replaceContentWith(ABaseFragment fragment) {
        
    }

    @Override
    public void replaceContentWith(int id, ABaseFragment fragment) {

    }
    
    /**
     * Created when the activity object is constructed, before onCreate, so it exists by the time
     * the send button can be tapped.
     */
    AsyncHttpResponseHandler httpListener = new AsyncHttpResponseHandler() {
        private final String TAG = "feedBack";

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            // Both callbacks close the dialog before anything else, so the loading dialog goes
            // away whatever the outcome.
            if (dlg != null)
                dlg.dismiss();
            // A missing body or any status other than 200 is treated as a failure even though this
            // success callback fired.
            if (arg2 == null || arg0 != 200) {
                Log.e(TAG, "feedBack server not reply and response code ="
                        + arg0);
                Toast.makeText(FeedBackActivity.this,
                        getString(R.string.setting_feedback_err), YHTApp.TOST_TIME).show();
                if (arg2 != null)
                    Log.i(TAG,
                            "feedBack request get response = "
                                    + new String(arg2));
                return;
            }

            String response = new String(arg2);
            Log.i(TAG, "feedBack request get response = " + response);
            // An empty body ends here without any toast.
            if (response == null || response.isEmpty()) {
                return;
            }
            Map<String, String> responMap = JSONUtils
                    .parseKeyAndValueToMap(response);

            // 服务器响应正确
            if (responMap != null
                    && responMap.get("responseCode").equals(
                            HttpStatusEnum.HTTP_OK.getValue())) {
                Toast.makeText(FeedBackActivity.this,
                        getString(R.string.setting_feedback_ok), YHTApp.TOST_TIME).show();
                FeedBackActivity.this.finish();
                return;
            } else if (responMap != null) {
                Toast.makeText(FeedBackActivity.this,
                        HttpStatusEnum.getErrorStr(FeedBackActivity.this,
                                responMap.get("responseCode")), YHTApp.TOST_TIME).show();
                return;
            }
            // Reached only when responMap is null.
            Toast.makeText(FeedBackActivity.this,
                    getString(R.string.setting_feedback_err), YHTApp.TOST_TIME).show();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                Throwable arg3) {
            // The user sees only the generic error, while the status code and body go to the log.
            if (dlg != null)
                dlg.dismiss();
            Toast.makeText(FeedBackActivity.this,
                    getString(R.string.setting_feedback_err), YHTApp.TOST_TIME).show();

            Log.i(TAG, "feedBack server not reply and response code =" + arg0);
            if (arg2 != null)
                Log.i(TAG, "feedBack server not reply and response arg2 ="
                        + new String(arg2));
        }
    };

    /**
     * 显示Dialog
     */
    void showDialog() {
        // create dialog
        DialogHelper dh = new DialogHelper(FeedBackActivity.this);
        // An earlier dialog is dismissed before a new one is created, so repeated sends do not
        // stack dialogs.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }

        dlg = dh.ShowLoading(R.string.login_ing_en);
        // Touches outside the dialog do not close it, so it stays until a callback dismisses it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }
    
    /**
     * onResume and onPause call the analytics agent as a pair, marking when this activity becomes
     * visible and when it is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
