/*
 * Sends medical-record requests through one lazily created instance and passes login on to
 * LoginModel's instance. Most methods look up an address in MyConfig and hand the caller's map to
 * the five-argument fetch, which posts it as form parameters through anotherHttpClient and reads
 * neither STATE value. getRecordScanDoctor takes its address from the caller instead of from
 * MyConfig. Two further overloads go straight to anotherHttpClient, one posting a list of
 * name-value pairs as an entity and one issuing a bare GET.
 */
package com.fenmefen.yhtp.model;

import android.content.Context;

import cn.trinea.android.common.entity.HttpRequest;
import cn.trinea.android.common.service.HttpCache;

import com.fenmefen.common.AModel;
import com.fenmefen.common.utils.MyConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * 個人病历
 * 
 */
public class RecordModel extends AModel {
	/**
	 * Null until getRecordModel first runs, then the object every later call returns.
	 */
	static RecordModel model = null;

	public RecordModel(Context context) {
		super(context);
	}

	/**
	 * Only the first call's context is kept; later context arguments are ignored.
	 */
	public static RecordModel getRecordModel(Context context) {
		if (model == null) {
			model = new RecordModel(context);
		}
		return model;
	}

	@Override
	public void fetch(STATE state) {

	}

	/**
	 * Cached GET with the inherited TIME_OUT.
	 */
	@Override
	public void fetch(STATE state, String relativeUrl, HttpCache.HttpCacheListener httpListener, Map<String, String> paras) {
		HttpRequest httpRequest = new HttpRequest(relativeUrl);
		httpRequest.setParasMap(paras);
		httpRequest.setConnectTimeout(TIME_OUT);
		// No method of this class calls this overload; its result reaches httpListener through
		// AModel's HttpCache.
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
	public void doLogin(HttpCache.HttpCacheListener httpListener, Map<String, String> paras) {
		// Login posted as LoginModel posts it, with no GET and no cache.
		LoginModel.getLoginModel(mContext).doLogin(httpListener, paras);
	}

	/**
	 * 獲取個人病曆
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void getByPatientMedicalRecord(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getByPatientMedicalRecord"), httpListener, paras, STATE.POST);
	}

	/**
	 * 檢索個人病歷
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void patientSearchMedicalRecord(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("patientSearchMedicalRecord"), httpListener, paras, STATE.POST);
	}

	/**
	 * 添加电子病历
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void addMedicalRecord(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("addMedicalRecord"), httpListener, paras, STATE.POST);
	}

	/**
	 * 录入病历时扫描医生
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void getRecordScanDoctor(AsyncHttpResponseHandler httpListener, Map<String, String> paras, String url) {
		// url is used exactly as the caller passes it, with no MyConfig lookup, so it has to be a
		// complete address the client can reach.
		fetch(STATE.DATA_REFRESH_ONLY, url, httpListener, paras, STATE.POST);
	}

	/**
	 * 更新电子病历
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void updateMedicalRecord(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("updateMedicalRecord"), httpListener, paras, STATE.POST);
	}

	/**
	 * 獲取電子病歷詳情
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void getByIdMedicalRecord(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("getByIdMedicalRecord"), httpListener, paras, STATE.POST);
	}

	/**
	 * 刪除電子病歷
	 * 
	 * @param httpListener
	 * @param paras
	 */
	public void deleteMedicalRecord(AsyncHttpResponseHandler httpListener, Map<String, String> paras) {
		fetch(STATE.DATA_REFRESH_ONLY, MyConfig.getUrlByName("deleteMedicalRecord"), httpListener, paras, STATE.POST);
	}

	@Override
	public void fetch(STATE state, String relativeUrl, AsyncHttpResponseHandler httpListener, Map<String, String> paras, STATE dataWay) {
		// state and dataWay are ignored; paras become RequestParams for a POST to relativeUrl.
		anotherHttpClient.post(relativeUrl, new RequestParams(paras), httpListener);
	}

	/**
	 * Encodes the pairs as a form entity and sends it as the body of a POST carrying a JSON content type.
	 */
	public void fetch(Context context, String relativeUrl, AsyncHttpResponseHandler httpListener, List<NameValuePair> list) {
		UrlEncodedFormEntity formEntity = null;
		try {
			formEntity = new UrlEncodedFormEntity(list);
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the trace is printed and execution reaches the post below with
			// formEntity still null.
			e.printStackTrace();
		}
		// context and httpListener go to anotherHttpClient unchanged; the response arrives only
		// through httpListener.
		anotherHttpClient.post(context, relativeUrl, formEntity, "application/json;charset=utf-8", httpListener);
	}

	public void fetch(String relativeUrl, AsyncHttpResponseHandler httpListener) {
		// A plain GET with no parameters and no HttpCache involvement; any query has to be in
		// relativeUrl already.
		anotherHttpClient.get(relativeUrl, httpListener);
	}
}
