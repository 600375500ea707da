/*
 * Holds one heart-rate record for a named span of the day: the heartbeatStt figure, the maximum,
 * minimum and average rate, an abnormal count, the time span as text, the span label, and the
 * record, device and patient ids. Fields and accessors match HeartBeatWeek, except that
 * heartbeatHourName is the label, and the class adds a static accessor for its serialization id.
 * It implements Serializable, and its primitive fields stay 0 until set.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;

/**
 * 一天24小时心率
 * 
 */
public class HeartbeatHour implements Serializable {


    /**
     * Changing this value breaks deserialization of instances written before the change.
     */
    private static final long serialVersionUID = -7838503668877625754L;
	private double heartbeatAbnormal;
	/* 8-12 12-18 ,18 - 24 */
	private String heartbeatHourName ;
	/* 心率记录表id */
	private int heartbeatId;
	/* 次  |  次/分钟   */
	private double heartbeatStt;
	private double heartbeatMax;
	private double heartbeatMin;
	private double heartbeatAvg;
	/* 启示时间    终止时间 */
	private String heartbeatTime ;
	private int deviceId;
	private int patientId;
	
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
	public int getPatientId() {
		return patientId;
	}
	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}
	public String getHeartbeatHourName() {
		return heartbeatHourName;
	}
	public void setHeartbeatHourName(String heartbeatHourName) {
		this.heartbeatHourName = heartbeatHourName;
	}
	public double getHeartbeatMin() {
		return heartbeatMin;
	}
	public void setHeartbeatMin(double heartbeatMin) {
		this.heartbeatMin = heartbeatMin;
	}

	public int getHeartbeatId() {
		return heartbeatId;
	}

	public void setHeartbeatId(int heartbeatId) {
		this.heartbeatId = heartbeatId;
	}

	public double getHeartbeatStt() {
		return heartbeatStt;
	}
	public void setHeartbeatStt(double heartbeatStt) {
		this.heartbeatStt = heartbeatStt;
	}
	public double getHeartbeatMax() {
		return heartbeatMax;
	}
	public void setHeartbeatMax(double heartbeatMax) {
		this.heartbeatMax = heartbeatMax;
	}
	public double getHeartbeatAvg() {
		return heartbeatAvg;
	}
	public void setHeartbeatAvg(double heartbeatAvg) {
		this.heartbeatAvg = heartbeatAvg;
	}
	public String getHeartbeatTime() {
		return heartbeatTime;
	}
	public void setHeartbeatTime(String heartbeatTime) {
		this.heartbeatTime = heartbeatTime;
	}
	/**
	 * Static, so it reads the class constant without an instance; it returns the same value that
	 * serialization checks against.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
