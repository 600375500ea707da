/*
 * Holds one aggregated heart-rate record: the heartbeatStt figure, the maximum, minimum and
 * average rate, an abnormal count, the time span as text, and the device and patient ids. It
 * carries the same fields as HeartBeatWeek, except that heartbeatQuarterName takes the place of
 * heartbeatDateName, and only getters and setters act on them. Unlike HeartBeatWeek and
 * HeartbeatHour, it does not implement Serializable, so it cannot be passed to an API that
 * requires a Serializable.
 */
package com.fenmefen.yhtp.bean;

public class HeartBeatYear{

	private int heartbeatId;
	private double heartbeatStt;
	private double heartbeatMax;
	private double heartbeatMin;
	private double heartbeatAvg;
	/**
	 * heartbeatTime is a single String, so a start and end pair must share it in whatever layout
	 * the caller writes.
	 */
	private String heartbeatTime ;
	private String heartbeatQuarterName ;
	private int deviceId;
	private int patientId;
	private double heartbeatAbnormal;
	
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public double getHeartbeatAbnormal() {
		return heartbeatAbnormal;
	}
	public void setHeartbeatAbnormal(double heartbeatAbnormal) {
		this.heartbeatAbnormal = heartbeatAbnormal;
	}
	public double getHeartbeatAvg() {
		return heartbeatAvg;
	}
	public void setHeartbeatAvg(double heartbeatAvg) {
		this.heartbeatAvg = heartbeatAvg;
	}
	public int getHeartbeatId() {
		return heartbeatId;
	}
	public void setHeartbeatId(int heartbeatId) {
		this.heartbeatId = heartbeatId;
	}
	public double getHeartbeatMax() {
		return heartbeatMax;
	}
	public void setHeartbeatMax(double heartbeatMax) {
		this.heartbeatMax = heartbeatMax;
	}
	public double getHeartbeatMin() {
		return heartbeatMin;
	}
	public void setHeartbeatMin(double heartbeatMin) {
		this.heartbeatMin = heartbeatMin;
	}
	public String getHeartbeatQuarterName() {
		return heartbeatQuarterName;
	}
	public void setHeartbeatQuarterName(String heartbeatQuarterName) {
		this.heartbeatQuarterName = heartbeatQuarterName;
	}
	public double getHeartbeatStt() {
		return heartbeatStt;
	}
	public void setHeartbeatStt(double heartbeatStt) {
		this.heartbeatStt = heartbeatStt;
	}
	public String getHeartbeatTime() {
		return heartbeatTime;
	}
	public void setHeartbeatTime(String heartbeatTime) {
		this.heartbeatTime = heartbeatTime;
	}
	public int getPatientId() {
		return patientId;
	}
	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}
}
