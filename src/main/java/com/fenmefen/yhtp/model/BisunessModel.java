/*
 * Sends requests for hospital, department and doctor lookups, profile updates, inquiry payment,
 * and file upload and download. Most methods resolve an endpoint URL by name through MyConfig and
 * pass it to the AsyncHttpResponseHandler fetch overload, which posts the parameter map as form
 * data. upload and download instead call the inherited anotherHttpClient directly, with PUT and
 * GET. getBisunessModel returns a lazily created static instance.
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

public class BisunessModel extends AModel{
	/**
	 * Set by the first getBisunessModel call; later calls reuse it whatever context they pass.
	 */
	static BisunessModel model =null;
	public static BisunessModel getBisunessModel(Context context){
		if(model==null){
			model=new BisunessModel(context);
		}
				return model;
	}
	/**
	 * Returns null, so this model supplies no list.
	 */
	@Override
	public List<?> getData() {
		return null;
	}
	public BisunessModel(Context context) {
		super(context);
	}
	/**
	 * Has no body; requests here go through the other fetch overloads.
	 */
	@Override
	public void fetch(STATE state) {
		
	}
	@Override
	public void fetch(STATE state, String url,
			HttpCache.HttpCacheListener httpCacheListener, Map<String, String> parasMap) {
		// After the map and TIME_OUT are set on the request, it goes to the inherited HttpCache's
		// httpGet.
		HttpRequest httpRequest = new HttpRequest(url);
		// post方式提交时，需要调用此方法设置参数，参数名及参数值均不能为空；
		// get方式提交时，不能调用此方法，只需将参数写在URL里即可
		httpRequest.setParasMap(parasMap);
		// 设置超时时间，单位：毫秒
		httpRequest.setConnectTimeout(TIME_OUT);

		super.getHttpCache().httpGet(httpRequest, httpCacheListener);
	}
	/**
	 * 根据城市筛查医院列表
	 * @param httpListener
	 * @param parasMap
	 */
	public void findHospitalByCity(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("findHospitalByCity"), httpListener, parasMap,STATE.POST);
		
	}
	
	/**
	 * 根据城市筛查医院列表（按医院名称模糊查找）
	 * @param httpListener
	 * @param parasMap
	 */
	public void searchHospitalByCityAndKeyword(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("searchHospitalByCityAndKeyword"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 按关键字查找科室
	 * @param httpListener
	 * @param parasMap 
	 */
	public void searchDeptByKeywork(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("searchDeptByKeywork"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 查找医院下科室列表
	 * @param httpListener
	 * @param parasMap 
	 */
	public void findDepartmentByHospital(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("findDepartmentByHospital"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 查找科室下医生列表
	 * @param httpListener
	 * @param parasMap 
	 */
	public void finddoctorByHospDep(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		// finddoctorByHospDep and findDoctorByHospDep look up names that differ only in case, so
		// each resolves to whatever URL MyConfig holds for that spelling.
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("finddoctorByHospDep"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 查询指定编号医生
	 * @param httpListener
	 * @param parasMap doctorCode
	 */
	public void getDRCodeDoctor(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getDRCodeDoctor"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 查询指定编号医生
	 * @param httpListener
	 * @param parasMap doctorCode|tel
	 */
	public void getDetailDoctor(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		// Takes the same keys as getDetailDoctorNew; the two differ only in the endpoint name
		// looked up.
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getDetailDoctor"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 查询指定编号医生
	 * @param httpListener
	 * @param parasMap doctorCode|tel
	 */
	public void getDetailDoctorNew(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("getDetailDoctorNew"), httpListener, parasMap,STATE.POST);
		
	}
	/**
	 * 修改个人信息
	 * @param httpListener
	 * @param parasMap accessToken|tel|nick|info|loginTime|age|province|city|sex
	 */
	public void updateSelfInfoPatient(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("updateSelfInfoPatient"), httpListener, parasMap,STATE.POST);
		
	}
	
	/**
	 * Looks up the endpoint named "test" and posts like the other methods.
	 */
	public void test(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("test"), httpListener, parasMap,STATE.POST);
		
	}
	public void upload(AsyncHttpResponseHandler httpListener,
			RequestParams params,String paramStr ){
		// paramStr is appended after "?" as given, so it must already be a query string such as
		// a=1&b=2; the RequestParams form the PUT body.
		String url=MyConfig.getUrlByName("upload")+"?"+paramStr;
        anotherHttpClient.put(url,params,httpListener);	
	}
	public void askPayInquiry(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("askPayInquiry"), httpListener, parasMap,STATE.POST);
		
	}
	public void download(AsyncHttpResponseHandler httpListener,String path){
		// path is appended after "path=" exactly as passed, so any encoding it needs is up to the
		// caller; the request is a GET with no body.
		String url=MyConfig.getUrlByName("download")+"?path="+path;
        anotherHttpClient.get(url,httpListener);	
	}
	public void findDoctorByHospDep(AsyncHttpResponseHandler httpListener,
			Map<String, String> parasMap){
		fetch(STATE.DATA_REFRESH_ONLY,
				MyConfig.getUrlByName("findDoctorByHospDep"), httpListener, parasMap,STATE.POST);
		
	}
	  @Override
	    public void fetch(STATE state, String url,
	    		AsyncHttpResponseHandler httpListener, Map<String, String> param
	    		,STATE method) {
	        // Ignores state and method and always posts the map as form parameters.
	        anotherHttpClient.post(url,new RequestParams(param),httpListener);
	    }
}
