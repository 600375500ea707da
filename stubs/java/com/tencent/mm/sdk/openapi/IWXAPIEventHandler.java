/*
 * Stand-in for the event handler interface of the WeChat SDK (com.tencent.mm.sdk), which cannot be
 * had. IWXAPI.handleIntent hands it what an intent carries.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
