/*
 * Holds one day's sleep record: turn-over count, deep and light sleep time, get-up count, start
 * and end time strings, and the record, device and patient ids. Only getters and setters act on
 * these; numeric fields start at 0 and the time strings at null. It is not Serializable.
 */
package com.fenmefen.yhtp.bean;

public class SleepDay{
    private int sleepId;
	/* 翻身次数 */
	private double motionNum;
	/* 深睡时间 */
	private double deepSleep;
	/* 浅睡时间 */
	private double lightSleep;
	/* 起床次数 */
	private double getupNum;
	/* 启示时间    终止时间 */
	private String startTime ;
	/**
	 * Unlike the heart-rate beans, which keep the span in one String, start and end are separate
	 * fields here, and nothing checks that end follows start.
	 */
	private String endTime ;
	private int deviceId;
	private int patientId;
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
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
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
	public int getSleepId() {
		return sleepId;
	}
	public void setSleepId(int sleepId) {
		this.sleepId = sleepId;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	
	
}
