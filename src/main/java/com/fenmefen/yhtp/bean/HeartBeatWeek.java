/*
 * Holds one aggregated heart-rate record for a named period: the heartbeatStt figure, the maximum,
 * minimum and average rate, an abnormal-reading count, the covered time span as text, the period
 * label, and the device and patient ids it belongs to. It is a plain bean with paired getters and
 * setters and no logic, so every numeric field stays 0 and each String stays null until a setter
 * runs. It implements Serializable, so instances can be written with Java object serialization.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;

public class HeartBeatWeek implements Serializable{

    /**
     * Changing this value makes instances serialized before the change fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 7357382817440795152L;
    /*心率表  */
    private int heartbeatId;
	/* 次    |    次/分钟   */
	private double heartbeatStt;
	/**
	 * No setter checks that minimum ≤ average ≤ maximum; each value is stored exactly as given.
	 */
	private double heartbeatMax;
	private double heartbeatMin;
	private double heartbeatAvg;
	/* 启示时间    终止时间 */
	private String heartbeatTime ;
	/* 时间周期名称 ： 一天 周一 一月 一年 */
	private String heartbeatDateName ;
	private int deviceId;
	private int patientId;
	/* 心率异常次数 */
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
	public String getHeartbeatDateName() {
		return heartbeatDateName;
	}
	public void setHeartbeatDateName(String heartbeatDateName) {
		this.heartbeatDateName = heartbeatDateName;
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
