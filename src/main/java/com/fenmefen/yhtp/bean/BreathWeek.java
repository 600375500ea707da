/*
 * Holds the same respiration record shape as BreathDay and BreathMonth, but labels it with
 * respirationDateName. The fields are max, min, avg, respirationStt and respirationAbnormal
 * values, a record id, device and patient ids, and a time string. Getters and setters only copy
 * values in and out, with no derivation or validation.
 */
package com.fenmefen.yhtp.bean;

public class BreathWeek {
	/**
	 * The ids are primitive ints that start at 0, so an id never assigned cannot be told apart
	 * from a real id of 0.
	 */
	private int deviceId;
	private int patientId;
	private double respirationAbnormal;
	private double respirationAvg;
	/**
	 * Label string kept separately from respirationTime; neither is parsed here, so their formats
	 * depend entirely on the code that sets them.
	 */
	private String respirationDateName;
	private int respirationId;
	private double respirationMax;
	private double respirationMin;
	private double respirationStt;
	private String respirationTime;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getPatientId() {
		return patientId;
	}

	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}

	public double getRespirationAbnormal() {
		return respirationAbnormal;
	}

	public void setRespirationAbnormal(double respirationAbnormal) {
		this.respirationAbnormal = respirationAbnormal;
	}

	public double getRespirationAvg() {
		return respirationAvg;
	}

	public void setRespirationAvg(double respirationAvg) {
		this.respirationAvg = respirationAvg;
	}

	public String getRespirationDateName() {
		return respirationDateName;
	}

	public void setRespirationDateName(String respirationDateName) {
		this.respirationDateName = respirationDateName;
	}

	public int getRespirationId() {
		return respirationId;
	}

	public void setRespirationId(int respirationId) {
		this.respirationId = respirationId;
	}

	public double getRespirationMax() {
		return respirationMax;
	}

	public void setRespirationMax(double respirationMax) {
		this.respirationMax = respirationMax;
	}

	public double getRespirationMin() {
		return respirationMin;
	}

	public void setRespirationMin(double respirationMin) {
		this.respirationMin = respirationMin;
	}

	public double getRespirationStt() {
		return respirationStt;
	}

	public void setRespirationStt(double respirationStt) {
		this.respirationStt = respirationStt;
	}

	public String getRespirationTime() {
		return respirationTime;
	}

	public void setRespirationTime(String respirationTime) {
		this.respirationTime = respirationTime;
	}

}
