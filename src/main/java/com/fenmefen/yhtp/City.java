/*
 * A serializable row of the CITY table, used for provinces and cities alike. CityDao builds it
 * through the six-argument constructor in column order and writes it back through the getters.
 * isSelect lives only in memory, for list check boxes.
 */
package com.fenmefen.yhtp;

import java.io.Serializable;

/**
 * Entity mapped to table CITY.
 * 省份和城市在同一张表里：省份的 cityLevel 为 "1"，城市的 cityParentCode 是所属省份的 cityCode。
 */
public class City implements Serializable {

	/**
	 * Fixed so a serialized City can still be read back as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 7253384716640271145L;

	/**
	 * Null until the row is inserted; CityDao then sets it from the new row id.
	 */
	private Long id;
	private String cityId;
	private String cityCode;
	private String cityName;
	private String cityParentCode;
	private String cityLevel;

	/**
	 * 列表里是否选中，只在界面上用，不存入数据库
	 */
	private boolean isSelect;

	public City() {
	}

	/**
	 * Argument order matches CITY columns 0 to 5; isSelect is not a parameter and starts false.
	 */
	public City(Long id, String cityId, String cityCode, String cityName, String cityParentCode, String cityLevel) {
		this.id = id;
		this.cityId = cityId;
		this.cityCode = cityCode;
		this.cityName = cityName;
		this.cityParentCode = cityParentCode;
		this.cityLevel = cityLevel;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityParentCode() {
		return cityParentCode;
	}

	public void setCityParentCode(String cityParentCode) {
		this.cityParentCode = cityParentCode;
	}

	public String getCityLevel() {
		return cityLevel;
	}

	public void setCityLevel(String cityLevel) {
		this.cityLevel = cityLevel;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
