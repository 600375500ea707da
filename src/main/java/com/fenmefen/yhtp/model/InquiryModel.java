/*
 * Sends the requests of a consultation feature, from starting a consultation and checking its
 * payment flag to exchanging messages, searching, closing and deleting, through one lazily created
 * instance. Most methods look up an address in MyConfig and pass the caller's map to the
 * five-argument fetch, which posts it as form parameters through anotherHttpClient and reads
 * neither STATE value. addInquiryMessage instead builds its own address with a query string and
 * sends a PUT. The four-argument fetch runs a cached GET through AModel's HttpCache and is not
 * called from this class.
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

/**
 * 咨询model
 * 
 */
public class InquiryModel extends AModel {
	/**
	 * Null until getQuiryModel first runs; afterwards every call returns this same object.
	 */
	static InquiryModel model = null;

	public InquiryModel(Context context) {
		super(context);
	}

	/**
	 * Later calls ignore their context argument; the instance keeps the context of the first call.
	 */
	public static InquiryModel getQuiryModel(Context context) {
		if (model == null) {
			model = new InquiryModel(context);
		}
		return model;
	}

	@Override
	public void fetch(STATE state) {

	}

	@Override
	public void fetch(STATE state, String relativeUrl, HttpCache.HttpCacheListener httpListener, Map<String, String> paras) {
		HttpRequest httpRequest = new HttpRequest(relativeUrl);
		httpRequest.setParasMap(paras);
		httpRequest.setConnectTimeout(TIME_OUT);
		super.getHttpCache().httpGet(httpRequest, httpListener);
	}

	@Override
	public List<?> getData() {
		return null;
	}

	/**
	 * 获取咨询支付标志
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void askPayInquiry(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("askPayInquiry"), httpListener, paras, STATE.POST);
	}

	/**
	 * 获取会话信息
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void findByPatientIdInquiry(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("findByPatientIdInquiry"), httpListener, paras, STATE.POST);
	}

	/**
	 * 消息聊天列表
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void getOldMessageInquiryMessage(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getOldMessageInquiryMessage"), httpListener, paras, STATE.POST);
	}
	
	/**
	 * 未读消息列表
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void getUnreadInquiryMessage(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getUnreadInquiryMessage"), httpListener, paras, STATE.POST);
	}

	/**
	 * 新增咨询消息
	 * 
	 * @param httpListener
	 * @param params
	 * @param app 拼接在地址后的查询参数
	 */
	public void addInquiryMessage(AsyncHttpResponseHandler httpListener, RequestParams params, String app) {
		// app is joined after a literal "?" with no encoding, so it has to be a ready query
		// string: app "a=1&b=2" yields the configured address followed by ?a=1&b=2.
		String url = MyConfig.getUrlByName("addInquiryMessage") + "?" + app;
		// Unlike the other methods this sends a PUT, with params as the body, straight to
		// anotherHttpClient rather than through fetch.
		anotherHttpClient.put(url, params, httpListener);
	}

	@Override
	public void fetch(STATE state, String relativeUrl, AsyncHttpResponseHandler httpListener, Map<String, String> paras, STATE dataWay) {
		// The state and dataWay arguments are not read; every call here is a POST of paras to
		// relativeUrl.
		anotherHttpClient.post(relativeUrl, new RequestParams(paras), httpListener);
	}

	/**
	 * 发起咨询
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void addInquiry(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {

		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("addInquiry"), httpListener, paras, STATE.POST);
	}

	/**
	 * 获得该问诊人电子病历
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void getCourseDisease(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {

		// The address comes from the "getContentsMedicalRecord" key, not from a key named after
		// this method.
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getContentsMedicalRecord"), httpListener, paras, STATE.POST);
	}

	/**
	 * 查询历史咨询
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void searchInquiry(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {

		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("searchInquiry"), httpListener, paras, STATE.POST);
	}

	/**
	 * 关闭咨询
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void closeInquiry(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {

		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("closeInquiry"), httpListener, paras, STATE.POST);
	}

	/**
	 * 删除咨询信息
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void deleteInquiry(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {

		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("deleteInquiry"), httpListener, paras, STATE.POST);
	}
}
