/*
 * Stand-in for the HTTP response entity of the trinea Android common library
 * (cn.trinea.android.common), which cannot be had. It carries what HttpCache read back for a url:
 * the status code and the body text.
 */
package cn.trinea.android.common.entity;

public class HttpResponse {

	private String url;
	private int responseCode = -1;
	private String responseBody;

	public HttpResponse(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The HTTP status code, or -1 when no answer was read (connection error).
	 */
	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * The body as UTF-8 text, or null when no answer was read.
	 */
	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}
}
