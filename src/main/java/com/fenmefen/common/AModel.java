package com.fenmefen.common;

import android.content.Context;

import cn.trinea.android.common.service.HttpCache;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;
import java.util.Map;

/**
 * 数据模型的基类：子类通过HttpCache或anotherHttpClient向服务器取数据
 */
public abstract class AModel {

	/**
	 * 超时时间，单位：毫秒
	 */
	public static final int TIME_OUT = 10 * 1000;

	/**
	 * 请求方式及数据状态
	 */
	public enum STATE {
		// 只刷新数据
		DATA_REFRESH_ONLY,
		// post方式提交
		POST,
		// get方式提交
		GET
	}

	/**
	 * One client shared by every model, so all requests use the same connection pool and
	 * timeout.
	 */
	protected static AsyncHttpClient anotherHttpClient = new AsyncHttpClient();

	static {
		anotherHttpClient.setTimeout(TIME_OUT);
	}

	protected Context mContext;

	private HttpCache httpCache;

	public AModel(Context context) {
		mContext = context;
	}

	/**
	 * The cache is built on first use with the model's context and kept for later calls.
	 */
	public HttpCache getHttpCache() {
		if (httpCache == null) {
			httpCache = new HttpCache(mContext);
		}
		return httpCache;
	}

	public abstract void fetch(STATE state);

	/**
	 * 通过HttpCache取数据
	 */
	public abstract void fetch(STATE state, String url,
			HttpCache.HttpCacheListener httpCacheListener, Map<String, String> parasMap);

	/**
	 * 通过anotherHttpClient取数据，method为提交方式
	 */
	public abstract void fetch(STATE state, String url,
			AsyncHttpResponseHandler httpListener, Map<String, String> param, STATE method);

	public abstract List<?> getData();
}
