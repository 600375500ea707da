/*
 * Sends the app's billing and payment requests: balance, recharge, bill and flow lists and
 * details, and inquiry payments. Each public request method looks up its endpoint URL by name
 * through MyConfig. It passes that URL, the caller's parameter map and the response handler to the
 * AsyncHttpResponseHandler overload of fetch, which posts the map as form parameters without
 * reading the state or method arguments. A second fetch overload routes a request through the
 * inherited HttpCache. Instances come from a lazily created static held in model.
 */
package com.fenmefen.yhtp.model;

import android.content.Context;

import cn.trinea.android.common.entity.HttpRequest;
import cn.trinea.android.common.service.HttpCache;

import com.fenmefen.common.AModel;
import com.fenmefen.common.utils.MyConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

public class BillModel extends AModel{
	
	/**
	 * Created on the first getBillModel call with that call's context; later calls return it and
	 * ignore their own context.
	 */
	static BillModel model =null;
	public static BillModel getBillModel(Context context){
		if(model==null){
			model=new BillModel(context);
		}
				return model;
	}
	/**
	 * Returns null, so callers get no list from this model.
	 */
	@Override
	public List<?> getData() {
		return null;
	}
	public BillModel(Context context) {
		super(context);
	}

	/**
	 * Has no body; requests go through the other fetch overloads.
	 */
	@Override
	public void fetch(STATE state) {
		
	}

	@Override
	public void fetch(STATE state, String url,
			HttpCache.HttpCacheListener httpCacheListener, Map<String, String> parasMap) {
		// The parameters and the inherited TIME_OUT are set on the request, which is then passed
		// with the listener to the cache's httpGet.
		HttpRequest httpRequest = new HttpRequest(url);
		// post方式提交时，需要调用此方法设置参数，参数名及参数值均不能为空；
		// get方式提交时，不能调用此方法，只需将参数写在URL里即可
		httpRequest.setParasMap(parasMap);
		// 设置超时时间，单位：毫秒
		httpRequest.setConnectTimeout(TIME_OUT);

		super.getHttpCache().httpGet(httpRequest, httpCacheListener);
	}
	/**
	 * 获取账单列表
	 * @param httpListener
	 * @param parasMap tel|accessToken
	 */
	public void getAllBillList(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		// The name passed to MyConfig must match a configured endpoint name; every request method
		// below follows this pattern with its own name.
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getAllBillList"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 获取账单详情
	 * @param httpListener
	 * @param parasMap flowId|accessToken
	 */
	public void getBillDetail(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getBillDetail"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 获取流水详情
	 * @param httpListener
	 * @param parasMap flowId|accessToken
	 */
	public void getFlowDetailPatientFlow(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getFlowDetailPatientFlow"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 获取订单记录
	 * @param httpListener
	 * @param parasMap accessToken
	 */
	public void getAllPatientFlow(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getAllPatientFlow"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 获取余额
	 * @param httpListener
	 * @param parasMap accessToken
	 */
	public void getBalance(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getBalance"), httpListener, parasMap,STATE.POST);
		
	}
	
	/**
	 * 充值余额
	 * @param httpListener
	 * @param parasMap : money|accessToken
	 */
	public void rechargePatientFlow(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("rechargePatientFlow"), httpListener, parasMap,STATE.POST);
		
	}	
	/**
	 * 到诊
	 * @param httpListener
	 * @param parasMap :inquiryId|accessToken
	 */
	public void askExpertInquiry(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("askExpertInquiry"), httpListener, parasMap,STATE.POST);
		
	}
	
	/**
	 * 到诊打赏
	 * @param httpListener
	 * @param parasMap : inquiryId|money|accessToken
	 */
	public void payByWXpayPatientFlow(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		// Takes the same keys as payByBalancePatientFlow; the two differ only in the endpoint name
		// looked up.
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("payByWXpayPatientFlow"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 确认交易完成
	 * @param httpListener
	 * @param parasMap : flowId|accessToken
	 */
	public void checkDonePatientFlow(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("checkDonePatientFlow"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 完成交易
	 * @param httpListener
	 * @param parasMap : flowId|accessToken
	 */
	public void getByFlowIdPatientFlow(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getByFlowIdPatientFlow"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 余额打赏
	 * @param httpListener
	 * @param parasMap : inquiryId|money|accessToken
	 */
	public void payByBalancePatientFlow(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("payByBalancePatientFlow"), httpListener, parasMap,STATE.POST);
		
	}	
	
	  /**
	   * Posts the map as form parameters through the inherited anotherHttpClient; state and method
	   * are ignored, so every request from this class is a POST whatever STATE is passed.
	   */
	  @Override
	    public void fetch(STATE state, String url,
	    		AsyncHttpResponseHandler httpListener, Map<String, String> param
	    		,STATE method) {
	        anotherHttpClient.post(url,new RequestParams(param),httpListener);
	    }
}
