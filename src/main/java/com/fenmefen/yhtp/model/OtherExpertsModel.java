/*
 * Posts a doctor recommendation request through one lazily created instance.
 * getRecommendDoctorFirst looks up the address under "recommendDoctor" and passes the caller's map
 * to the five-argument fetch, which posts it via anotherHttpClient and ignores both STATE values.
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

public class OtherExpertsModel extends AModel {
	static OtherExpertsModel model = null;

	public OtherExpertsModel(Context context) {
		super(context);
	}

	/**
	 * The first call's context builds the instance; later calls return it and ignore their
	 * context.
	 */
	public static OtherExpertsModel getOtherExpertsModel(Context context) {
		if (model == null) {
			model = new OtherExpertsModel(context);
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
		// Not called from this class; it runs a GET through AModel's HttpCache with TIME_OUT as
		// the connect timeout.
		super.getHttpCache().httpGet(httpRequest, httpListener);
	}

	@Override
	public void fetch(STATE state, String relativeUrl, AsyncHttpResponseHandler httpListener, Map<String, String> paras, STATE dataWay) {
		anotherHttpClient.post(relativeUrl, new RequestParams(paras), httpListener);
	}

	@Override
	public List<?> getData() {
		return null;
	}

	/**
	 * 为您推荐的医生
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void getRecommendDoctorFirst(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {

		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("recommendDoctor"), httpListener, paras, STATE.POST);
	}
}
