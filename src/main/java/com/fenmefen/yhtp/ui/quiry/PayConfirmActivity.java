/*
 * Shows one bill for confirmation and lets the patient pay it from the account balance, through
 * Alipay or through WeChat Pay. onCreate reads the flow id and the optional context extras, then
 * sends the balance request and the bill detail request without waiting for either, and wires the
 * three checkboxes so that at most one stays checked. The next button picks one payment path, and
 * each successful path leads to checkDonePatientFlow. That method asks the server whether the bill
 * is done and gives up after the third negative answer. mHandler receives the payment SDK results,
 * dlg holds the single loading dialog that showDialog replaces, and toPayResult passes the saved
 * context extras on to the result screen and closes this one.
 */
package com.fenmefen.yhtp.ui.quiry;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.common.widit.DialogHelper;
import com.fenmefen.yhtp.PaserJson;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.bean.PatientFlow;
import com.fenmefen.yhtp.bean.PayResult;
import com.fenmefen.yhtp.bean.delay.DoctorWhenViewOut;
import com.fenmefen.yhtp.model.BillModel;
import com.fenmefen.yhtp.ui.HttpStatusEnum;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.fenmefen.yhtp.ui.my.PayResultActivity;
import com.fenmefen.yhtp.utils.AlipayUtil;
import com.fenmefen.yhtp.wxapi.WXPayEntryActivity;
import com.fenmefen.yhtp.wxapi.WXPayUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * @Description:与个人缴费确认
 */
public class PayConfirmActivity extends ABaseActivity implements View.OnClickListener {

    /**
     * Filled from two sources: initView copies fields of the loaded bill, and the balance reply
     * writes tvBalance. checkAccount parses the text of tvBalance and tvPayNum, and the Alipay
     * call sends tvPayNum's text, so what is shown is also what is paid.
     */
    private TextView tvFlowId, tvTime, tvPayNum, tvGetUser, tvPayType, tvBalance;
    private Button nextBtn;
    /**
     * Kept mutually exclusive by the listeners set in onCreate. Having none checked is allowed,
     * and onClick answers that case with a toast.
     */
    private CheckBox accountPayCheckBox, alipayCheckbox, weichatPayCheckBox;

    /**
     * Both are built at the end of onCreate with mHandler, so their results arrive as messages in
     * handleMessage.
     */
    private AlipayUtil alipayUtil;
    private WXPayUtil wxPayUtil;

    /**
     * flowId starts as the Intent extra. A successful WeChat order reply overwrites it with the
     * flowId the server returns, and every later check reads whatever value is current. doctorName
     * is only displayed.
     */
    private String flowId = "", doctorName;
    private PatientFlow flow;
    /**
     * Formats the bill time as four-digit year, month and day followed by 24-hour hours, minutes
     * and seconds.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The one loading dialog this screen tracks. showDialog replaces it, and most reply handlers
     * and toPayResult dismiss it.
     */
    private Dialog dlg;

    // 充值记录见面
    private String mwhere;
    /**
     * Like mwhere, recordId and doctorWhenViewOut are never read here except to be forwarded to
     * PayResultActivity by toPayResult.
     */
    private String recordId;
    private DoctorWhenViewOut doctorWhenViewOut;

    // 检测支付结果次数
    private int wait_sum = 0;

    // 微信预支付订单
    private String prepayId;

    /**
     * Created in a field initializer, so it exists at construction, before onCreate runs. It is
     * passed to WXPayUtil and registered just before a WeChat order is requested.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * Views are looked up before initView and loadData so the reply handlers find them set. Both
     * requests are asynchronous, so the bill fields stay empty and flow stays null until their
     * replies arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_confirm);
        // getStringExtra returns null when the extra is absent, and that null is then sent as the
        // flow id in every request.
        flowId = getIntent().getStringExtra("flowId");
        doctorName = getIntent().getStringExtra("doctorName");

        // The context extras are read only when present. Absent ones leave their fields null, and
        // toPayResult then skips them.
        if (getIntent().hasExtra("where")) {
            mwhere = getIntent().getStringExtra("where");
        }

        if (getIntent().hasExtra("recordId")) {
            recordId = getIntent().getStringExtra("recordId");
        }

        if (getIntent().hasExtra("doctorWhenViewOut")) {
            doctorWhenViewOut = (DoctorWhenViewOut) getIntent().getSerializableExtra("doctorWhenViewOut");

        }

        accountPayCheckBox = (CheckBox) findViewById(R.id.account_check);
        alipayCheckbox = (CheckBox) findViewById(R.id.alipay_check);
        weichatPayCheckBox = (CheckBox) findViewById(R.id.weichatpay_check);
        tvBalance = (TextView) findViewById(R.id.accout_cash_num);

        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        initTitleBar();
        initView();
        loadData();
        // This dialog covers the bill detail request on the next line, whose onSuccess and
        // onFailure both dismiss it.
        showDialog();
        // The bill details are requested with the flowId from the Intent. flow stays null until
        // this reply succeeds, and the WeChat pay path reads flow directly.
        getByFlowIdPatientFlow(flowId);

        // 设置支付方式Checkbox的选择状态
        accountPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Checking a box unchecks the other two. Their listeners then fire with isChecked
            // false and do nothing, so the calls do not loop. Unchecking a box never checks
            // another one.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weichatPayCheckBox.setChecked(false);
                    alipayCheckbox.setChecked(false);
                }
            }
        });
        alipayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    accountPayCheckBox.setChecked(false);
                    weichatPayCheckBox.setChecked(false);
                }
            }
        });
        weichatPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    accountPayCheckBox.setChecked(false);
                    alipayCheckbox.setChecked(false);
                }
            }
        });
        // mHandler is a field created at construction, so it is already set when the utilities
        // receive it here.
        alipayUtil = new AlipayUtil(PayConfirmActivity.this, mHandler);
        wxPayUtil = new WXPayUtil(this,mHandler,msgApi);
    }

    /**
     * Builds the result Intent with only the context extras that are non-null, plus the is_success
     * flag. finish() removes this screen, so going back from the result screen skips it.
     */
    private void toPayResult(boolean isSuccess) {
        Intent intent = new Intent(PayConfirmActivity.this, PayResultActivity.class);
        // 结果页需要传递的数据
        if (mwhere != null) {
            intent.putExtra("where", mwhere);
        }
        if (recordId != null) {
            intent.putExtra("recordId", recordId);
        }
        if (doctorWhenViewOut != null) {
            intent.putExtra("doctorWhenViewOut", doctorWhenViewOut);
        }
        intent.putExtra("is_success", isSuccess);
        if (dlg != null) {
            dlg.dismiss();
        }
        startActivity(intent);
        finish();
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // The left button only closes the screen. The right button gets its text but is INVISIBLE,
        // so it keeps its layout space while staying hidden and inert.
        ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.pay_cash_confirm));

        TextView rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setText(getResources().getString(R.string.cash_bill));
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // The first call from onCreate finds flow null and only looks up views. The bill detail
        // reply calls it again to fill them. The amount and type are concatenated with an empty
        // string, so a double amount of 12.5 shows as "12.5".
        tvFlowId = (TextView) findViewById(R.id.cash_bill_flow_id);
        tvTime = (TextView) findViewById(R.id.cash_bill_flow_time);
        tvPayNum = (TextView) findViewById(R.id.cash_bill_pay_money);
        tvGetUser = (TextView) findViewById(R.id.cash_bill_flow_get_user);
        tvPayType = (TextView) findViewById(R.id.cash_bill_pay_type);

        if (flow != null) {
            tvFlowId.setText(flow.getPatientFlowId());
            tvTime.setText(sdf.format(flow.getPatientFlowTime()));
            tvPayNum.setText(flow.getPatientFlowAmount() + "");
            tvGetUser.setText(doctorName);
            tvPayType.setText(flow.getType() + "");
        }
    }

    /**
     * 检测余额是否足够支付
     * @return boolean
     */
    private boolean checkAccount() {
        // Compares the two displayed numbers. A balance of "50.00" against an amount of "12.5"
        // passes, as does an equal pair such as "12.5" and "12.5". A balance of "10" against the
        // same amount fails. Empty or non-numeric text, as before a reply arrives, throws
        // NumberFormatException, which is caught and counted as not enough.
        try {
            double balance = Double.parseDouble(tvBalance.getText().toString());
            double payAmount = Double.parseDouble(tvPayNum.getText().toString());
            if (balance < payAmount) {
                // 余额不足
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Handles only the next button. The chosen checkbox decides which payment request is sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // Resetting the counter gives each new payment attempt its full three completion
                // checks.
                wait_sum = 0;
                if (accountPayCheckBox.isChecked() || alipayCheckbox.isChecked() || weichatPayCheckBox.isChecked()) {
                    // 账户余额支付
                    if (accountPayCheckBox.isChecked()) {
                        // 检验余额是否足够
                        if (checkAccount()) {
                            // The account path opens a dialog and sends the balance payment. When
                            // the balance check fails, break leaves the switch before any other
                            // method is tried.
                            showDialog();
                            payByAccount();
                        } else {
                            IosToast.getInstance().showToast(PayConfirmActivity.this, "余额不足，请先充值或使用其他支付方式");
                            break;
                        }
                    }
                    // Reached for whichever method is checked. showDialog dismisses any open
                    // dialog first, so the dialog from the account branch is replaced and not
                    // stacked.
                    showDialog();
                    // 支付宝支付
                    if (alipayCheckbox.isChecked()) {
                        // 调用支付宝支付
                        alipayUtil.pay(
                                0,
                                flowId,
                                tvPayNum.getText().toString());
                    }
                    // 微信支付
                    if (weichatPayCheckBox.isChecked()) {
                        // 调用微信支付
                        boolean isPaySupported = (YHTApp.WXApi.isWXAppInstalled() && YHTApp.WXApi
                                .isWXAppSupportAPI());
                        // Both conditions must hold. return leaves onClick before an order is
                        // requested.
                        if (!isPaySupported) {
                            IosToast.getInstance().showToast(PayConfirmActivity.this, "您的微信版本过低或未安装微信客户端，请安装完成以后继续操作");
                            return;
                        }
                        // 将该app注册到微信
                        msgApi.registerApp("YOUR_WX_APP_ID");
                        // The order uses the id and amount of the loaded bill, not the displayed
                        // text. Its reply goes to httpHandlerPatientFlow.
                        rechargePatientFlow(flow.getPatientFlowId(),flow.getPatientFlowAmount());
                    }
                } else {
                    // Nothing was checked, so no request is sent and only a toast is shown.
                    Toast.makeText(
                            PayConfirmActivity.this,
                            getString(R.string.cash_select_pay_type),
                            YHTApp.TOST_TIME).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * @param patientFlowId
     * @param patientFlowAmount
     * @Title: rechargePatientFlow
     * @Description: 执行支付流程
     * @return void
     */
    private void rechargePatientFlow(String patientFlowId, double patientFlowAmount) {
        // Sends the bill as form fields. The amount goes through String.valueOf(double), so 30 is
        // sent as "30.0" and 12.5 as "12.5". httpHandlerPatientFlow parses the reply.
        Map<String, String> data = new HashMap<String, String>();
        data.put("flowList.flowId", patientFlowId);
        data.put("flowList.flowAmount", String.valueOf(patientFlowAmount));
        data.put("clientType", "1");
        data.put("clientIp", "192.168.0.100");
        BillModel.getBillModel(this).payByWXpayPatientFlow(httpHandlerPatientFlow, data);
    }

    /** 
     * @Title: loadData 
     * @Description: 加载数据
     * @return void
     */
    private void loadData() {
        // Reads the patient id saved in preferences. httpHandler puts the returned balance into
        // tvBalance, which checkAccount depends on.
        String patientId = MyPreference.getInstance(this).getPatientId();
        Map<String, String> data = new HashMap<String, String>();
        data.put("patientAccount.patient.patientId", patientId);
        BillModel.getBillModel(this).getBalance(httpHandler, data);
    }

    /** 
     * @Title: payByAccount 
     * @Description: 账户支付流程
     * @return void
     */
    private void payByAccount() {
        // Pays with the patient id from preferences and the current flowId.
        // httpHandlerPayByAccount handles the reply and, on success, starts the completion checks.
        String patientId = MyPreference.getInstance(this).getPatientId();
        Map<String, String> data = new HashMap<String, String>();
        data.put("patientFlow.patient.patientId", patientId);
        data.put("patientFlow.patientFlowId", flowId);
        BillModel.getBillModel(this).payByBalancePatientFlow(httpHandlerPayByAccount, data);
    }

    /** 
     * @Title: getByFlowIdPatientFlow 
     * @Description: 获取订单详细信息
     * @return void
     */
    private void getByFlowIdPatientFlow(String flowId) {
        // Sends the flow id and handles the reply inline. The handler fills flow and the views on
        // success, or marks the bill as paid when the server answers with the 509 code.
        Map<String, String> data = new HashMap<String, String>();
        data.put("patientFlow.patientFlowId", flowId);
        BillModel.getBillModel(this).getByFlowIdPatientFlow(new AsyncHttpResponseHandler() {

            private final String TAG = "getBillDetail";

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Closes the dialog opened in onCreate, whatever the outcome.
                if (dlg != null) {
                    dlg.dismiss();
                }
                if (responseBody != null && statusCode == 200) {
                    String response = new String(responseBody);
                    Log.i(TAG, "request get response = " + response);
                    if (response != null && !response.isEmpty()) {
                        Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                        String responseCode = "";
                        // responseCode is assigned inside this condition so the else-if below can
                        // compare it again. When responMap is null the assignment never runs,
                        // responseCode stays "", and the null check there fails too.
                        if (responMap != null
                                && (responseCode = responMap.get("responseCode"))
                                        .equals(HttpStatusEnum.HTTP_OK.getValue())) {
                            flow = new PaserJson().getPatientFlow(responMap
                                    .get("returnObject"));
                            initView();
                        } else if(responMap!=null && responseCode.equals(HttpStatusEnum.HTTP_EEROR509.getValue())) {
                            // The bill is still parsed and shown in this case, but the payment
                            // options in ll_pay are hidden and the next button is greyed,
                            // relabelled and made unclickable, so no further payment can start.
                            flow = new PaserJson().getPatientFlow(responMap
                                    .get("returnObject"));
                            initView();
                            
                            findViewById(R.id.ll_pay).setVisibility(View.GONE);
                            
                            nextBtn.setBackgroundResource(R.drawable.login_btn_unclick);
                            nextBtn.setText("已支付");
                            nextBtn.setClickable(false);
                            
                        } else {
                            // Any other code is turned into a message by
                            // HttpStatusEnum.getErrorStr. A map that failed to parse shows a
                            // generic error, and flow stays null in both cases.
                            if (responMap != null) {
                                Toast.makeText(PayConfirmActivity.this,
                                        HttpStatusEnum.getErrorStr(
                                                PayConfirmActivity.this, responMap.get("responseCode")),
                                        YHTApp.TOST_TIME).show();
                            } else {
                                Toast.makeText(
                                        PayConfirmActivity.this,
                                        getString(R.string.cash_bill_search_money_err),
                                        YHTApp.TOST_TIME).show();
                            }
                        }
                    }
                } else {
                    // A null body or a status other than 200 only reports an error. The body is
                    // logged when there is one.
                    Log.e(TAG,
                            "server not reply and response code ="
                                    + statusCode);
                    Toast.makeText(PayConfirmActivity.this,
                            getString(R.string.cash_bill_search_detail_err),
                            YHTApp.TOST_TIME).show();
                    if (responseBody != null) {
                        String response = new String(responseBody);
                        Log.i(TAG, "request get response = " + response);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                // A transport failure leaves flow null and the views empty.
                Log.i(TAG, " server not reply and response code =" + statusCode);
                Toast.makeText(PayConfirmActivity.this,
                        getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
                        .show();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Log.i(TAG, " server not reply and response arg2 =" + response);
                }
            }

        }, data);
    }

    /**
     * @param patientFlowId
     * @Title: checkDonePatientFlow
     * @Description:检测支付是否完成(非线下支付轮询接口)
     * @return void
     */
    private void checkDonePatientFlow(final String patientFlowId) {
        // patientFlowId is final so the delayed Runnable can capture it for the retry. A new
        // loading dialog is opened on every call, retries included.
        showDialog();
        Map<String, String> data = new HashMap<String, String>();
        data.put("patientFlow.patientFlowId", patientFlowId);
        BillModel.getBillModel(this).checkDonePatientFlow(new AsyncHttpResponseHandler() {
            private final String TAG = "httpHandlerCheckDone";

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && statusCode == 200) {
                    String response = new String(responseBody);
                    Log.i(TAG, "request get response = " + response);
                    if (response != null && !response.isEmpty()) {
                        Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                        if (responMap != null
                                && responMap.get("responseCode")
                                        .equals(HttpStatusEnum.HTTP_OK.getValue())) {
                            // The server answers with the string "true" once the bill is done. Any
                            // other value counts as not yet paid.
                            if (responMap.get("returnObject").equals("true")) {
                                // 支付成功
                                toPayResult(true);
                            } else {
                                // 未超过2次继续检测，超过2次仍未支付视为支付失败
                                wait_sum++;
                                // Counting from the reset in onClick, the first two negative
                                // answers move wait_sum to 1 and 2 and schedule a retry. The third
                                // moves it to 3, which is greater than 2, and opens the failure
                                // result. That makes at most three checks per attempt.
                                if (wait_sum > 2) {
                                    toPayResult(false);
                                } else {
                                    // The re-check runs 2000 ms after the previous answer arrives,
                                    // and it reopens the loading dialog through showDialog each
                                    // time.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkDonePatientFlow(patientFlowId);
                                        }
                                    }, 2000);
                                }
                            }
                        } else {
                            // An error code ends the checks here. No retry is scheduled and only a
                            // toast is shown.
                            if (responMap != null) {
                                Toast.makeText(PayConfirmActivity.this,
                                        HttpStatusEnum.getErrorStr(
                                                PayConfirmActivity.this, responMap.get("responseCode")),
                                        YHTApp.TOST_TIME).show();
                            } else {
                                Toast.makeText(
                                        PayConfirmActivity.this,
                                        getString(R.string.cash_bill_search_money_err),
                                        YHTApp.TOST_TIME).show();
                            }
                        }
                    }
                } else {
                    Log.e(TAG,
                            "server not reply and response code ="
                                    + statusCode);
                    Toast.makeText(PayConfirmActivity.this,
                            getString(R.string.cash_bill_search_detail_err),
                            YHTApp.TOST_TIME).show();
                    if (responseBody != null) {
                        String response = new String(responseBody);
                        Log.i(TAG, "request get response = " + response);

                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed check request dismisses the dialog and ends the checks without opening
                // the result screen.
                if (dlg != null) {
                    dlg.dismiss();
                }
                Log.i(TAG, " server not reply and response code =" + statusCode);
                Toast.makeText(PayConfirmActivity.this,
                        getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
                        .show();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Log.i(TAG, " server not reply and response arg2 =" + response);

                }
            }
        }, data);
    }

    /**
     * Both replaceContentWith overrides of ABaseActivity have empty bodies, so calls to them do
     * nothing on this screen.
     */
    @Override
    public void replaceContentWith(int id, ABaseFragment newFragment) {

    }

    @Override
    public void replaceContentWith(ABaseFragment newFragment) {

    }

    /**
     * Every message first dismisses the loading dialog. Message 44 is sent by the WeChat result
     * callback on success, SDK_PAY_FLAG carries the Alipay result string in msg.obj, and message 2
     * shows msg.obj in a toast.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if(dlg!=null) {
                dlg.dismiss();
            }
            switch (msg.what) {
                case 44:
                    // Waits 2000 ms before the first completion check for the current flowId, the
                    // one the WeChat order reply stored.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // 调用接口 检查是否交易成功
                            checkDonePatientFlow(flowId);
                        }
                    }, 2000);
                    break;
                case AlipayUtil.SDK_PAY_FLAG:
                    // 支付宝支付结果
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    // Only "9000" leads to completion checks. "6001" shows a toast and keeps this
                    // screen open so another method can be tried. "8000" and every other status
                    // open the failure result at once.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The dialog is reopened because handleMessage dismissed it on entry. The
                        // first check then follows 2000 ms later.
                        showDialog();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 调用接口 检查是否交易成功
                                checkDonePatientFlow(flowId);
                            }
                        }, 2000);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，支付状态未知
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // 支付失败
                            toPayResult(false);
                        } else {
                            // 其他值就可以判断为支付失败，包含用户主动取消支付，或者系统返回的错误
                            if (TextUtils.equals(resultStatus, "6001")) {
                                // 取消交易
                                Toast.makeText(PayConfirmActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                            } else {
                                // 支付失败
                                toPayResult(false);
                            }
                        }
                    }
                    break;
                case 2:
                    // Shows whatever object the message carries, converted to text by string
                    // concatenation.
                    Toast.makeText(PayConfirmActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        };

    };

    /**
     * 微信支付生成订单处理
     */
    AsyncHttpResponseHandler httpHandlerPatientFlow = new AsyncHttpResponseHandler() {
        private final String TAG = "PatientFlow";

        // Handles the WeChat order reply. The loading dialog is dismissed first, and a successful
        // reply installs the result callback before the payment request is built.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (dlg != null) {
                dlg.dismiss();
            }
            if (responseBody != null && statusCode == 200) {
                String response = new String(responseBody);
                Log.i(TAG, "request get response = " + response);
                Log.i("devlog", "request get response = " + response);
                if (response != null && !response.isEmpty()) {
                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    if (responMap != null
                            && responMap.get("responseCode")
                                    .equals(HttpStatusEnum.HTTP_OK.getValue())) {

                        // 获取预支付订单成功，解析返回的订单信息
                        Map<String, String> responMap1 = JSONUtils.parseKeyAndValueToMap(responMap
                                .get("returnObject"));
                        // returnObject is itself a JSON string, so it is parsed a second time.
                        // prepay_id, mch_id, sign and appid from it build the request through
                        // genPayReq, and the returned flowId replaces the current one for the
                        // later checks.
                        prepayId = responMap1.get("prepay_id");
                        // 缓存充值订单号
                        flowId = responMap1.get("flowId");

                        // 监听微信支付状态
                        WXPayEntryActivity.h = new WXPayEntryActivity.hh() {

                            // When invoked, it acts only on a response whose type is 5. errCode 0
                            // goes through message 44 so the checks follow the same handler path
                            // as the Alipay success, -1 opens the failure result, and any other
                            // code shows a cancel toast.
                            @Override
                            public void doResult(BaseResp resp, WXPayEntryActivity ac) {
                                if (resp.getType() == 5) {

                                    // 微信支付返回码errCode 用户是否取消、支付、失败
                                    if (resp.errCode == 0) {
                                        mHandler.sendEmptyMessage(44);
                                    } else if (resp.errCode == -1) {
                                        // 支付失败没有完成支付
                                        toPayResult(false);
                                    } else {

                                        Toast.makeText(PayConfirmActivity.this, "支付取消",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                }

                                // The ac passed in is finished whenever it is non-null, whatever
                                // the response type or code.
                                if (ac != null) {
                                    ac.finish();
                                }
                            }

                        };
                        // 配置请求参数
                        wxPayUtil.genPayReq(prepayId,responMap1.get("mch_id"),responMap1.get("sign"),responMap1.get("appid"));
                    } else {
                        // A non-OK code installs no callback and builds no payment request, so no
                        // payment starts.
                        if (responMap != null) {
                            Toast.makeText(PayConfirmActivity.this,
                                    HttpStatusEnum.getErrorStr(
                                            PayConfirmActivity.this, responMap.get("responseCode")),
                                    YHTApp.TOST_TIME).show();
                        } else {
                            Toast.makeText(PayConfirmActivity.this,
                                    getString(R.string.cash_bill_search_money_err),
                                    YHTApp.TOST_TIME).show();
                        }
                    }
                }
            } else {
                // A null body or a status other than 200 ends the WeChat path with an error toast.
                Log.e(TAG,
                        "server not reply and response code ="
                                + statusCode);
                Toast.makeText(PayConfirmActivity.this,
                        getString(R.string.cash_bill_search_detail_err),
                        YHTApp.TOST_TIME).show();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Log.i(TAG, "request get response = " + response);
                }
            }

        }

        // A transport failure dismisses the dialog and reports the error. No order exists, so
        // nothing further happens.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (dlg != null) {
                dlg.dismiss();
            }
            Log.i(TAG, " server not reply and response code =" + statusCode);
            Toast.makeText(PayConfirmActivity.this,
                    getString(R.string.cash_bill_search_detail_err),
                    YHTApp.TOST_TIME).show();
            if (responseBody != null) {
                String response = new String(responseBody);
                Log.i(TAG, " server not reply and response arg2 =" + response);

            }
        }
    };
    
    /**
     * 获取账户余额处理
     */
    AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

        private final String TAG = "getBillDetail";

        // This handler never touches dlg. The dialog opened in onCreate is closed by the bill
        // detail reply instead.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null && statusCode == 200) {
                String response = new String(responseBody);
                Log.i(TAG, "request get response = " + response);
                if (response != null && !response.isEmpty()) {
                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    if (responMap != null
                            && responMap.get("responseCode")
                                    .equals(HttpStatusEnum.HTTP_OK.getValue())) {

                        // The balance text is shown exactly as returned. checkAccount later has to
                        // parse it as a double.
                        tvBalance.setText(responMap.get("returnObject"));

                    } else {
                        if (responMap != null) {
                            Toast.makeText(PayConfirmActivity.this,
                                    HttpStatusEnum.getErrorStr(
                                            PayConfirmActivity.this, responMap.get("responseCode")),
                                    YHTApp.TOST_TIME).show();
                        } else {
                            Toast.makeText(PayConfirmActivity.this,
                                    getString(R.string.cash_bill_search_money_err),
                                    YHTApp.TOST_TIME).show();
                        }
                    }
                }
            } else {
                Log.e(TAG,
                        "server not reply and response code ="
                                + statusCode);
                Toast.makeText(PayConfirmActivity.this,
                        getString(R.string.cash_bill_search_detail_err),
                        YHTApp.TOST_TIME).show();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Log.i(TAG, "request get response = " + response);
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.i(TAG, " server not reply and response code =" + statusCode);
            Toast.makeText(PayConfirmActivity.this,
                    getString(R.string.cash_bill_search_detail_err), YHTApp.TOST_TIME)
                    .show();
            if (responseBody != null) {
                String response = new String(responseBody);
                Log.i(TAG, " server not reply and response arg2 =" + response);

            }
        }
    };
    
    /**
     * 账户支付处理
     */
    AsyncHttpResponseHandler httpHandlerPayByAccount = new AsyncHttpResponseHandler() {

        private final String TAG = "getBillDetail";

        // The dialog is dismissed before checking the reply, and a successful payment reopens it
        // through checkDonePatientFlow.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (dlg != null) {
                dlg.dismiss();
            }
            if (responseBody != null && statusCode == 200) {
                String response = new String(responseBody);
                Log.i(TAG, "request get response = " + response);
                if (response != null && !response.isEmpty()) {
                    Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                    if (responMap != null
                            && responMap.get("responseCode")
                                    .equals(HttpStatusEnum.HTTP_OK.getValue())) {
                        // 交易成功 检查
                        checkDonePatientFlow(flowId);
                    } else {
                        // The error code is turned into a message by HttpStatusEnum.getErrorStr.
                        // No completion check starts, so the user stays on this screen.
                        Toast.makeText(PayConfirmActivity.this,
                                HttpStatusEnum.getErrorStr(
                                        PayConfirmActivity.this, responMap.get("responseCode")),
                                YHTApp.TOST_TIME).show();
                    }
                }
            } else {
                // A null body or a status other than 200 counts as a failed payment and shows the
                // pay_fail message.
                Log.e(TAG,
                        "server not reply and response code ="
                                + statusCode);
                Toast.makeText(PayConfirmActivity.this,
                        getString(R.string.pay_fail),
                        YHTApp.TOST_TIME).show();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Log.i(TAG, "request get response = " + response);
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A transport failure shows pay_fail and starts no completion check.
            if (dlg != null) {
                dlg.dismiss();
            }
            Log.i(TAG, " server not reply and response code =" + statusCode);
            Toast.makeText(PayConfirmActivity.this,
                    getString(R.string.pay_fail), YHTApp.TOST_TIME)
                    .show();
            if (responseBody != null) {
                String response = new String(responseBody);
                Log.i(TAG, " server not reply and response arg2 =" + response);

            }
        }
    };

    /**
     * 加载提示
     */
    void showDialog() {
        // Any earlier dialog is dismissed and dropped before a new one is created, so only one
        // stays open. Touching outside does not cancel it, so it stays until code dismisses it.
        DialogHelper dh = new DialogHelper(PayConfirmActivity.this);
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
        dlg = dh.ShowLoading(R.string.get_ing);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

}
