/*
 * Sends feedback and app-update-check requests. Each resolves an endpoint name through MyConfig
 * and posts the caller's map with the inherited anotherHttpClient, using the same singleton and
 * two-overload fetch layout as the other model classes.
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

public class FeedModel extends AModel{
	/**
	 * Created on the first getFeedModel call; later calls reuse it.
	 */
	static FeedModel model =null;
	public static FeedModel getFeedModel(Context context){
		if(model==null){
			model=new FeedModel(context);
		}
				return model;
	}
	@Override
	public List<?> getData() {
		return null;
	}
	public FeedModel(Context context) {
		super(context);
	}

	@Override
	public void fetch(STATE state) {
		
	}

	@Override
	public void fetch(STATE state, String url,
			HttpCache.HttpCacheListener httpCacheListener, Map<String, String> parasMap) {
		HttpRequest httpRequest = new HttpRequest(url);
		// post方式提交时，需要调用此方法设置参数，参数名及参数值均不能为空；
		// get方式提交时，不能调用此方法，只需将参数写在URL里即可
		httpRequest.setParasMap(parasMap);
		// 设置超时时间，单位：毫秒
		httpRequest.setConnectTimeout(TIME_OUT);

		super.getHttpCache().httpGet(httpRequest, httpCacheListener);
	}
	
	/**
	 * 意见反馈
	 * @param httpListener
	 * @param parasMap
	 */
	public void sendFeedback(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		// Looks up the name "feedBack", which differs from the method's name.
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("feedBack"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 更新APP
	 * @param httpListener
	 * @param parasMap
	 */
	public void checkUpdate(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("checkUpdate"), httpListener, parasMap,STATE.POST);
		
	}
	
	  @Override
	    public void fetch(STATE state, String url,
	    		AsyncHttpResponseHandler httpListener, Map<String, String> param
	    		,STATE method) {
	        // Posts the map whatever STATE values are passed.
	        anotherHttpClient.post(url,new RequestParams(param),httpListener);
	    }
}
