/*
 * Holds a department found by a name search: a string id and a name.
 */
package com.fenmefen.yhtp.bean.delay;

/**
 * 按名称搜索科室时返回的科室；id 是数字字符串
 */
public class DepartmentNew {
	private String id;//科室id
	private String name;//科室名称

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
