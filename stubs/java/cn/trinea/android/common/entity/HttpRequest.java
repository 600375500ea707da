/*
 * Stand-in for the HTTP request entity of the trinea Android common library
 * (cn.trinea.android.common), which cannot be had. It holds what HttpCache needs for a GET: the
 * url, the parameters and the timeouts.
 */
package cn.trinea.android.common.entity;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

	private String url;
	private Map<String, String> parasMap;
	private int connectTimeout = -1;

	public HttpRequest(String url) {
		this.url = url;
		this.parasMap = new HashMap<String, String>();
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParasMap() {
		return parasMap;
	}

	/**
	 * The parameters sent with the request; a null map means none.
	 */
	public void setParasMap(Map<String, String> parasMap) {
		this.parasMap = parasMap == null ? new HashMap<String, String>() : parasMap;
	}

	/**
	 * Connect timeout in milliseconds; a negative value keeps the connection's default.
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int timeoutMillis) {
		this.connectTimeout = timeoutMillis;
	}
}
