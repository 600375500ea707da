/*
 * Sends contact and block-list requests: listing, adding and deleting contacts, managing the block
 * list, and fetching new friends. Each method resolves its endpoint by name through MyConfig and
 * posts the caller's map through the AsyncHttpResponseHandler fetch overload. The HttpCache
 * overload and the lazily created static instance have the same shape as in the other model
 * classes.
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

public class ContactModel extends AModel{
	/**
	 * The first getContactModel call fixes the context; later calls reuse this instance.
	 */
	static ContactModel model =null;
	public static ContactModel getContactModel(Context context){
		if(model==null){
			model=new ContactModel(context);
		}
				return model;
	}
	@Override
	public List<?> getData() {
		return null;
	}
	public ContactModel(Context context) {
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
		// The map and TIME_OUT are set, then the request goes to the inherited cache's httpGet.
		HttpRequest httpRequest = new HttpRequest(url);
		// post方式提交时，需要调用此方法设置参数，参数名及参数值均不能为空；
		// get方式提交时，不能调用此方法，只需将参数写在URL里即可
		httpRequest.setParasMap(parasMap);
		// 设置超时时间，单位：毫秒
		httpRequest.setConnectTimeout(TIME_OUT);

		super.getHttpCache().httpGet(httpRequest, httpCacheListener);
	}
	/**
	 * 联系人
	 * @param httpListener
	 * @param parasMap 
	 */
	public void getAllContact(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getAllContact"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 *添加联系人
	 * @param httpListener
	 * @param parasMap 
	 */
	public void addContact(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("addContact"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 删除联系人
	 * @param httpListener
	 * @param parasMap
	 */
	public void deleteContact(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("deleteContact"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 获取黑名单列表
	 * @param httpListener
	 * @param parasMap 
	 */
	public void listBlockList(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("listBlockList"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 移除黑名单
	 * @param httpListener
	 * @param parasMap 
	 */
	public void deleteBlockList(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("deleteBlockList"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 添加黑名单
	 * @param httpListener
	 * @param parasMap 
	 */
	public void addBlockList(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("addBlockList"), httpListener, parasMap,STATE.POST);
		
	}
	
	/**
	 * 获取新的好友列表
	 * @param httpListener
	 * @param parasMap
	 */
	public void getNewFriendList(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		// The endpoint name looked up is "getNewFriendsContact", not the method's name.
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getNewFriendsContact"), httpListener, parasMap,STATE.POST);
		
	}
	  @Override
	    public void fetch(STATE state, String url,
	    		AsyncHttpResponseHandler httpListener, Map<String, String> param
	    		,STATE method) {
	        // state and method are not read; every call posts the map as form parameters.
	        anotherHttpClient.post(url,new RequestParams(param),httpListener);
	    }
}
