/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which cannot be had: there is no WeChat client
 * behind it, so it never signs in and never pays.
 * - registerApp(appId) keeps the app id and answers true.
 * - isWXAppInstalled() and isWXAppSupportAPI() answer true, so the app's sign-in and pay paths run.
 * - sendReq(req) answers at once, as WeChat answers through the app's entry activities: a sign-in
 *   (SendAuth.Req) starts <package>.wxapi.WXEntryActivity with a cancelled sign-in
 *   (ERR_USER_CANCEL), a payment (PayReq) starts <package>.wxapi.WXPayEntryActivity with a failed,
 *   unpaid payment (ERR_COMM). Any other request is not sent and it answers false.
 * - handleIntent(intent, handler) builds a response from the intent's extras and hands it to
 *   handler.onResp, so that the app's WXEntryActivity / WXPayEntryActivity can be driven by an
 *   intent. It answers false, calling nothing, when the intent has no "wx_resp_type" extra.
 *   Extras:
 *     "wx_resp_type"        int    1 = sign-in (a SendAuth.Resp), 5 = pay (a PayResp),
 *                                  any other value (e.g. 2 = share) = a plain BaseResp of that type
 *     "wx_resp_errCode"     int    BaseResp.errCode (BaseResp.ErrCode values); ERR_COMM (-1) if absent
 *     "wx_resp_errStr"      String BaseResp.errStr
 *     "wx_resp_transaction" String BaseResp.transaction
 *     "wx_resp_code"        String SendAuth.Resp.code (type 1)
 *     "wx_resp_state"       String SendAuth.Resp.state (type 1)
 *     "wx_resp_prepayId"    String PayResp.prepayId (type 5)
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	public static final String EXTRA_RESP_TYPE = "wx_resp_type";
	public static final String EXTRA_RESP_ERR_CODE = "wx_resp_errCode";
	public static final String EXTRA_RESP_ERR_STR = "wx_resp_errStr";
	public static final String EXTRA_RESP_TRANSACTION = "wx_resp_transaction";
	public static final String EXTRA_RESP_CODE = "wx_resp_code";
	public static final String EXTRA_RESP_STATE = "wx_resp_state";
	public static final String EXTRA_RESP_PREPAY_ID = "wx_resp_prepayId";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	/**
	 * checkSignature is ignored here, whereas the SDK uses it to decide whether to verify the
	 * signature of the WeChat client it talks to.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalWXAPI(context, appId);
	}

	private static class LocalWXAPI implements IWXAPI {

		private static final String TAG = "WXAPI";

		private Context context;
		private String appId;

		LocalWXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// The SDK answers by looking for the WeChat package on the device; this stub answers
			// true even where WeChat is absent.
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// The SDK passes the request to the WeChat client, and the answer reaches the entry
			// activity later from WeChat; here the entry activity starts at once with no WeChat
			// involved.
			Intent answer = new Intent().putExtra(EXTRA_RESP_TYPE, req.getType());
			if (req instanceof SendAuth.Req) {
				answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				answer.putExtra(EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				answer.putExtra(EXTRA_RESP_STATE, ((SendAuth.Req) req).state);
			} else if (req instanceof PayReq) {
				answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				answer.putExtra(EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				answer.putExtra(EXTRA_RESP_PREPAY_ID, ((PayReq) req).prepayId);
			} else {
				Log.i(TAG, "sendReq type " + req.getType() + " for app " + appId + " not sent");
				return false;
			}
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(answer);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
			BaseResp resp;
			if (type == SendAuth.TYPE) {
				SendAuth.Resp authResp = new SendAuth.Resp();
				authResp.code = intent.getStringExtra(EXTRA_RESP_CODE);
				authResp.state = intent.getStringExtra(EXTRA_RESP_STATE);
				resp = authResp;
			} else if (type == PayReq.TYPE) {
				PayResp payResp = new PayResp();
				payResp.prepayId = intent.getStringExtra(EXTRA_RESP_PREPAY_ID);
				resp = payResp;
			} else {
				resp = new BaseResp() {

					@Override
					public int getType() {
						return type;
					}
				};
			}
			resp.errCode = intent.getIntExtra(EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.errStr = intent.getStringExtra(EXTRA_RESP_ERR_STR);
			resp.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
