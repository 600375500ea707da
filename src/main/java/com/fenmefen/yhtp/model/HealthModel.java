/*
 * Posts requests to configured addresses for heartbeat, breathing and sleep figures over day,
 * week, month and year ranges, all through one lazily created instance. Each of the twelve range
 * methods looks up its address in MyConfig under a key spelled exactly like its own name. It hands
 * the caller's map and AsyncHttpResponseHandler to the five-argument fetch, which posts the map as
 * form parameters through anotherHttpClient and reads neither STATE value. The four-argument fetch
 * runs a GET through AModel's HttpCache instead, and no method here calls it.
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
 * 健康信息
 * 
 */
public class HealthModel extends AModel {
	/**
	 * Null until the first getHealthModel call, then holds the one instance that call and every
	 * later call return.
	 */
	static HealthModel model = null;

	public HealthModel(Context context) {
		super(context);
	}

	/**
	 * Only the first call's context builds the instance; later calls return it and ignore their
	 * own context, so all callers share one object and whatever it inherits from AModel.
	 */
	public static HealthModel getHealthModel(Context context) {
		if (model == null) {
			model = new HealthModel(context);
		}
		return model;
	}

	@Override
	public void fetch(STATE state) {

	}

	@Override
	public void fetch(STATE state, String relativeUrl, HttpCache.HttpCacheListener httpListener, Map<String, String> paras) {
		// The relative address goes in unchanged and paras are attached to the request. TIME_OUT
		// bounds the connection attempt before the cache reports to httpListener.
		HttpRequest httpRequest = new HttpRequest(relativeUrl);
		httpRequest.setParasMap(paras);
		httpRequest.setConnectTimeout(TIME_OUT);
		super.getHttpCache().httpGet(httpRequest, httpListener);
	}

	@Override
	public List<?> getData() {
		return null;
	}

	@Override
	public void fetch(STATE state, String relativeUrl, AsyncHttpResponseHandler httpListener, Map<String, String> paras, STATE dataWay) {
		// Both STATE arguments are ignored, so the DATA_REFRESH_ONLY and POST values passed by the
		// methods below have no effect on how the request is sent.
		anotherHttpClient.post(relativeUrl, new RequestParams(paras), httpListener);
	}

	/**
	 * 按天获取心跳
	 * 
	 */
	public void getHeartbeatByDate(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		// With a map holding, say, two entries, both are posted to the address stored under
		// "getHeartbeatByDate"; the week, month and year variants differ only in that key.
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getHeartbeatByDate"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按周获取心跳
	 * 
	 */
	public void getHeartbeatByWeek(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getHeartbeatByWeek"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按月获取心跳
	 * 
	 */
	public void getHeartbeatByMonth(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getHeartbeatByMonth"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按年获取心跳
	 * 
	 */
	public void getHeartbeatByYear(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getHeartbeatByYear"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按天获取呼吸
	 * 
	 */
	public void getBreathByDate(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getBreathByDate"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按周获取呼吸
	 * 
	 */
	public void getBreathByWeek(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getBreathByWeek"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按月获取呼吸
	 * 
	 */
	public void getBreathByMonth(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getBreathByMonth"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按年获取呼吸
	 * 
	 */
	public void getBreathByYear(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getBreathByYear"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按天获取睡眠信息
	 * 
	 */
	public void getSleepByDate(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getSleepByDate"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按周获取睡眠信息
	 * 
	 */
	public void getSleepByWeek(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getSleepByWeek"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按月获取睡眠信息
	 * 
	 */
	public void getSleepByMonth(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getSleepByMonth"), httpListener, paras, STATE.POST);
	}

	/**
	 * 按年获取睡眠信息
	 * 
	 */
	public void getSleepByYear(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getSleepByYear"), httpListener, paras, STATE.POST);
	}

}
