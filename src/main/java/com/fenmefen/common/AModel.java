/*
 * Base for data models that fetch server data in one of two ways: through a per-model HttpCache,
 * or through one static AsyncHttpClient shared by every model. A subclass gets its context when it
 * is built, picks a fetch overload and exposes the result through getData. STATE is used both as
 * the submit method (GET/POST) and as a refresh-only flag. The shared client is created and given
 * its timeout once, when the class loads, so every model sees the same settings.
 */
package com.fenmefen.common;

import android.content.Context;

import cn.trinea.android.common.service.HttpCache;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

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
	 * timeout. Each request runs in its own context over the client's shared one: the http library
	 * keeps the request's connection there, and requests on other threads must not replace it.
	 */
	protected static AsyncHttpClient anotherHttpClient = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// A BasicHttpContext with a parent reads any attribute it lacks from the shared
			// context but keeps its own writes, so shared settings stay visible while per-request
			// state does not leak.
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	static {
		// This runs after the field initializer above because static code executes in source
		// order; TIME_OUT is 10 000 ms.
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
