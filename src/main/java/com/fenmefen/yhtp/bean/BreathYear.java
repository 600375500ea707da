/*
 * Holds one respiration record with the same fields as BreathDay, except that the label is
 * respirationQuarterName. The fields are max, min, avg, respirationStt and respirationAbnormal
 * values, a record id, device and patient ids, and a time string. Nothing here computes, orders or
 * checks values; each field changes only through its setter.
 */
package com.fenmefen.yhtp.bean;

public class BreathYear {
	/**
	 * deviceId and patientId are primitive ints that default to 0, so a missing id reads as id 0
	 * rather than as absent.
	 */
	private int deviceId;
	private int patientId;
	private double respirationAbnormal;
	private double respirationAvg;
	/**
	 * Label string stored unparsed beside respirationTime; the class never interprets it, so the
	 * setter's caller fixes its format.
	 */
	private String respirationQuarterName;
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

	public String getRespirationQuarterName() {
		return respirationQuarterName;
	}

	public void setRespirationQuarterName(String respirationQuarterName) {
		this.respirationQuarterName = respirationQuarterName;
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
