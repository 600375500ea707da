/*
 * Receives WeChat SDK callbacks after a login or share request returns to the app, turns each
 * response into a toast or a jump to the login screen, and closes itself. onCreate and onNewIntent
 * pass the incoming intent to the API object held by the application class, which calls back onReq
 * or onResp on this handler. Every branch of onReq and onResp ends in finish, so the activity does
 * not stay on screen.
 */
package com.fenmefen.yhtp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenmefen.yhtp.YHTApp;
import com.fenmefen.yhtp.ui.LoginActivity;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private BaseResp mResp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is read from a static field on the application class, so it must be set
        // up there before WeChat opens this activity.
        api = YHTApp.WXApi;
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests from WeChat are not processed; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            mResp = resp;
        }

        // response type 2 is a share (send message) response; anything else is treated as login
        switch (resp.errCode) {
            // Denied and cancelled responses are handled alike: a toast, and for a login response
            // LoginActivity is reopened without any code extra.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                String result = "用户拒绝授权";
                if (2 == resp.getType()) {
                    IosToast.getInstance().showToast(this, result);
                    finish();
                } else {
                    IosToast.getInstance().showToast(this, result);
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                String result2 = "用户取消";
                if (2 == resp.getType()) {
                    IosToast.getInstance().showToast(this, result2);
                    finish();
                } else {
                    IosToast.getInstance().showToast(this, result2);
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (2 != resp.getType()) {

                    // The cast relies on every non-share response being a SendAuth.Resp; the code
                    // is handed to LoginActivity under the "code" key.
                    SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    String code = sendResp.code;
                    //登录 获取code
                    Intent intent = new Intent();
                    intent.putExtra("code", code);
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    IosToast.getInstance().showToast(this, "分享成功");
                    finish();
                }
                break;
            default:
                // Any other error code shows the same toast for both response types and never
                // reopens the login screen.
                String result3 = "发送返回";
                if (2 == resp.getType()) {
                    IosToast.getInstance().showToast(this, result3);
                    finish();
                } else {
                    IosToast.getInstance().showToast(this, result3);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent in step with the latest launch before it is
        // handled again.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }
}
