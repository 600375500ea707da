package com.fenmefen.yhtp.model;

import android.content.Context;

import cn.trinea.android.common.entity.HttpRequest;
import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;

import com.fenmefen.common.AModel;
import com.fenmefen.common.utils.MyConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Login, registration and third-party sign-in requests, exposed through a shared instance.
 */
public class LoginModel extends AModel {

	/**
	 * Text compared against server replies elsewhere to detect a successful login. The server's
	 * wording must stay identical.
	 */
	public static final String loginSuccessFlag = "登录成功";
	/**
	 * Shared instance, created on the first getLoginModel call.
	 */
	static LoginModel model = null;

	public LoginModel(Context context) {
		super(context);
	}

	/**
	 * Lazily creates the shared instance. Only the first context passed is retained.
	 */
	public static LoginModel getLoginModel(Context context) {
		if (model == null) {
			model = new LoginModel(context);
		}
		return model;
	}

	@Override
	public void fetch(STATE state) {

	}

	/**
	 * Cached GET; the HttpCacheListener variant of doLogin posts instead. The connect timeout comes
	 * from AModel.TIME_OUT.
	 */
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
	 * 登录信息提交
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void doLogin(final HttpCache.HttpCacheListener httpListener, Map<String, String> paras) {
		// Posted as the AsyncHttpResponseHandler doLogin posts it, so the password stays out of the
		// URL and out of the cache; the answer reaches the listener as the cache would hand it on.
		httpListener.onPreGet();
		doLogin(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				httpListener.onPostGet(toHttpResponse(statusCode, responseBody), false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				httpListener.onPostGet(toHttpResponse(statusCode, responseBody), false);
			}
		}, paras);
	}

	private static HttpResponse toHttpResponse(int statusCode, byte[] responseBody) {
		HttpResponse response = new HttpResponse(MyConfig.getUrlByName("login_url"));
		response.setResponseCode(statusCode > 0 ? statusCode : -1);
		response.setResponseBody(responseBody == null ? null : new String(responseBody));
		return response;
	}

	/**
	 * 注冊发送验证码
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void registerCode(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("register_sendCode"), httpListener, paras, STATE.POST);
	}

	/**
	 * 注冊
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void register(AsyncHttpResponseHandler httpListener, Map<String, String> paras,String app) {
		// Registration data travels only in the query string built from app. The paras argument is
		// not sent, because null is passed as the body map.
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("register")+"?"+app, httpListener,null , STATE.POST);
	}

	/**
	 * 登录
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void doLogin(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		// Login by form POST. The endpoint key is shared with the cached variant above.
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("login_url"), httpListener, paras, STATE.POST);
	}

	/**
	 * 重置密码
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void resetPwd(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("resetPwd"), httpListener, paras, STATE.POST);
	}

	/**
	 * Central sender for login calls. It logs the URL, then posts a form built from paras, which
	 * may be null as register passes.
	 */
	@Override
	public void fetch(STATE state, String relativeUrl, AsyncHttpResponseHandler httpListener, Map<String, String> paras, STATE dataWay) {
		if (paras != null) {
			// only the parameter names are logged, the values may hold passwords or tokens
			Log.v("devlog", "url:" + relativeUrl + "----data:" + paras.keySet().toString());
		} else {
			Log.v("devlog", "url:" + relativeUrl + "----");
		}
		// State and dataWay are not consulted, so every caller of this overload ends up here.
		anotherHttpClient.post(relativeUrl, new RequestParams(paras), httpListener);
	}

	/**
	 * 微信登录
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void wxLogin(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("loginByWx"), httpListener, paras, STATE.POST);
	}

	/**
	 * 获取微信登录的AccessToken
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void getAccessTokenForWX(String URL, AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		// The full URL comes from the caller rather than from MyConfig.
		fetch(STATE.DATA_REFRESH_ONLY, URL, httpListener, paras, STATE.GET);
	}

	/**
	 * 获取微信登录的RefreshToken
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void getRefreshTokenForWX(String URL, AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, URL, httpListener, paras, STATE.GET);
	}

	/**
	 * 获取微信登录的用户信息
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void getUserInfoForWX(String URL, AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, URL, httpListener, paras, STATE.GET);
	}

	/**
	 * QQ登录
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void loginByQQNo(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("patientLoginByQQNo"), httpListener, paras, STATE.GET);
	}

	/**
	 * 新浪微博登录
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void loginByWeiBo(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("patientLoginByWeibo"), httpListener, paras, STATE.GET);
	}
}
