/*
 * Pairs a response code with a returned payload, both held as plain strings; the no-argument
 * constructor leaves both fields null until their setters run.
 */
package com.fenmefen.yhtp.bean;

public class BaseResult {
	private String responseCode;
	private String returnObject;

	public BaseResult() {
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(String returnObject) {
		this.returnObject = returnObject;
	}

}
