/*
 * A serializable hospital record with its id, name and city.
 */
package com.fenmefen.yhtp.bean;

import com.fenmefen.yhtp.City;

import java.io.Serializable;

/**
 * 医院
 */
public class Hospital implements Serializable {
	/**
	 * Fixed serial identity. Serializing a hospital also serializes its City, which must itself be
	 * Serializable.
	 */
	private static final long serialVersionUID = -3318205697467152049L;
	//医院id
	private String hospitalId;
	//医院名称
	private String hospitalName;
	//所在城市
	private City city;

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

}
