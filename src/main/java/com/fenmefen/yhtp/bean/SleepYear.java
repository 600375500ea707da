/*
 * Holds one sleep record labelled by quarterName: turn-over count, deep and light sleep time,
 * get-up count, sleep count, a creation-time string, and the record, device and patient ids. It
 * mirrors SleepWeek and SleepMonth with quarterName as the label. Only getters and setters act on
 * the fields, which start at 0 or null. It is not Serializable.
 */
package com.fenmefen.yhtp.bean;

public class SleepYear{

	private int sleepId;
	/* 翻身次数 */
	private double motionNum;
	/* 深睡时间 */
	private double deepSleep;
	/* 浅睡时间 */
	private double lightSleep;
	/* 起床次数 */
	private double getupNum;;
	/* 创建时间 */
	private String createTime ;
	/**
	 * The label string is stored as given; no code here restricts its values.
	 */
	private String quarterName;
	private double sleepNum;
	private int deviceId;
	private int patientId;
	
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public double getDeepSleep() {
		return deepSleep;
	}
	public void setDeepSleep(double deepSleep) {
		this.deepSleep = deepSleep;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public double getGetupNum() {
		return getupNum;
	}
	public void setGetupNum(double getupNum) {
		this.getupNum = getupNum;
	}
	public double getLightSleep() {
		return lightSleep;
	}
	public void setLightSleep(double lightSleep) {
		this.lightSleep = lightSleep;
	}
	public double getMotionNum() {
		return motionNum;
	}
	public void setMotionNum(double motionNum) {
		this.motionNum = motionNum;
	}
	public int getPatientId() {
		return patientId;
	}
	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}
	public String getQuarterName() {
		return quarterName;
	}
	public void setQuarterName(String quarterName) {
		this.quarterName = quarterName;
	}
	public int getSleepId() {
		return sleepId;
	}
	public void setSleepId(int sleepId) {
		this.sleepId = sleepId;
	}
	public double getSleepNum() {
		return sleepNum;
	}
	public void setSleepNum(double sleepNum) {
		this.sleepNum = sleepNum;
	}
	 
	
}
