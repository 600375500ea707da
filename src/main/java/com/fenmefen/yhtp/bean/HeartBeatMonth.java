/*
 * Carries one stored heartbeat record: abnormal, average, max, min and heartbeatStt values, a
 * record id, device and patient ids, a time string and a week-name label. Unlike HeartBeat, max
 * and min are doubles here, so copying them into HeartBeat needs a cast to int. All members are
 * plain getters and setters with no checks.
 */
package com.fenmefen.yhtp.bean;

public class HeartBeatMonth {
	/**
	 * The ids are primitive ints that default to 0, so an unset id cannot be told apart from id 0.
	 */
	private int deviceId;
	private double heartbeatAbnormal;
	private double heartbeatAvg;
	private int heartbeatId;
	private double heartbeatMax;
	private double heartbeatMin;
	private double heartbeatStt;
	private String heartbeatTime;
	/**
	 * Label stored unparsed beside heartbeatTime; its format comes from whoever sets it.
	 */
	private String heartbeatWeekName;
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

	public String getHeartbeatWeekName() {
		return heartbeatWeekName;
	}

	public void setHeartbeatWeekName(String heartbeatWeekName) {
		this.heartbeatWeekName = heartbeatWeekName;
	}

	public int getPatientId() {
		return patientId;
	}

	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}

}
