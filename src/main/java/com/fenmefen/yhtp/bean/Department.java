/*
 * A serializable department record holding an id and a name.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;

/**
 * 科室
 */
public class Department implements Serializable {
	/**
	 * Fixed, so recompiling the class keeps its serial identity; changing it makes earlier
	 * serialized copies unreadable.
	 */
	private static final long serialVersionUID = 6405517237380961148L;
	//科室id
	private int departmentId;
	//科室名称
	private String departmentName;

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

}
