/*
 * Holds a hospital found by a name search: a string id and a name.
 */
package com.fenmefen.yhtp.bean.delay;

/**
 * 按名称搜索医院时返回的医院
 */
public class HospitalNew {
	private String id;//医院id
	private String name;//医院名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
