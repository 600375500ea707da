/*
 * Holds a user profile: account and contact ids, a password field, name, sex, city, birthday text,
 * avatar, bind flag, status code and patientWeibo. Apart from getters and setters, calcAge derives
 * a display age string from the year at the front of patientBirthday. The class is Serializable,
 * so its City reference must also be Serializable for serialization to succeed.
 */
package com.fenmefen.yhtp.bean;

import com.fenmefen.yhtp.City;

import java.io.Serializable;
import java.util.Calendar;

public class Patient implements Serializable{

	private static final long serialVersionUID = 3821324158915818438L;
	//用户id
	private String patientId;
	//用户QQ
	private String patientQQ;
	/**
	 * 用户微信
	 */
	private String patientWechatId;
	/**
	 * 用户电话
	 */
	private String patientTeleno;
	/**
	 * 用户密码
	 */
	private String patientPassword;
	/**
	 * 用户姓名
	 */
	private String patientName;
	/**
	 * 用户性别
	 */
	private String patientSex;
	/**
	 * 用户城市
	 */
	private City city;
	/**
	 * 用户生日
	 */
	private String patientBirthday;
	/**
	 * 用户头像
	 */
	private String patientAvatar;
	/**
	 * 是否绑定设备 Y/N
	 */
	private String patientBind;
	/**
	 * 用户状态
	 * 0 激活
	 * 1 封号
	 * 2 失效
	 */
	private int patientStatus;
	
	/**
	 * 微博用户id
	 */
	private String patientWeibo;
	
	public String getPatientId() {
		return patientId;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public String getPatientQQ() {
		return patientQQ;
	}
	public void setPatientQQ(String patientQQ) {
		this.patientQQ = patientQQ;
	}
	public String getPatientWechatId() {
		return patientWechatId;
	}
	public void setPatientWechatId(String patientWechatId) {
		this.patientWechatId = patientWechatId;
	}
	public String getPatientTeleno() {
		return patientTeleno;
	}
	public void setPatientTeleno(String patientTeleno) {
		this.patientTeleno = patientTeleno;
	}
	public String getPatientPassword() {
		return patientPassword;
	}
	public void setPatientPassword(String patientPassword) {
		this.patientPassword = patientPassword;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getPatientSex() {
		return patientSex;
	}
	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}
	public City getCity() {
		return city;
	}
	public void setCity(City city) {
		this.city = city;
	}
	public String getPatientBirthday() {
		return patientBirthday;
	}
	public void setPatientBirthday(String patientBirthday) {
		this.patientBirthday = patientBirthday;
	}
	public String getPatientAvatar() {
		return patientAvatar;
	}
	public void setPatientAvatar(String patientAvatar) {
		this.patientAvatar = patientAvatar;
	}
	public String getPatientBind() {
		return patientBind;
	}
	public void setPatientBind(String patientBind) {
		this.patientBind = patientBind;
	}
	public int getPatientStatus() {
		return patientStatus;
	}
	public void setPatientStatus(int patientStatus) {
		this.patientStatus = patientStatus;
	}
	
	/**
	 * Returns the current calendar year minus the integer before the first '-' in patientBirthday,
	 * followed by 岁. Month and day are ignored, so the result counts calendar years, not full
	 * years lived; for example, a prefix 25 below the current year yields "25岁". A null birthday,
	 * or one with no '-', returns " 岁" with a leading space and no number. An empty or non-numeric
	 * prefix, such as text that starts with '-', makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public String calcAge(){
		String age=" 岁";
		if(patientBirthday!=null){
			int year=Calendar.getInstance().get(Calendar.YEAR);
			if(patientBirthday.indexOf("-")>=0){
				int birth=Integer.parseInt((patientBirthday.substring(0, patientBirthday.indexOf("-"))));
				age=year-birth+"岁";
			}
		}
		return age;
	}
	public String getPatientWeibo() {
		return patientWeibo;
	}
	public void setPatientWeibo(String patientWeibo) {
		this.patientWeibo = patientWeibo;
	}
	
	
}
