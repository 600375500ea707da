/*
 * Carries one stored respiration record: the max, min, avg and respirationStt figures found in
 * Breath, plus respirationAbnormal, a record id, device and patient ids, a time string and an
 * hour-name label. Every member is a plain getter or setter with no derivation or checks, so the
 * values are exactly what the filling code set.
 */
package com.fenmefen.yhtp.bean;

public class BreathDay {
	/**
	 * The ids are primitive ints that start at 0, so an id that was never set cannot be told apart
	 * from a real id of 0.
	 */
	private int deviceId;
	private int patientId;
	private double respirationAbnormal;
	private double respirationAvg;
	/**
	 * Free-form label kept apart from respirationTime; neither string is parsed or compared here,
	 * so the caller decides its format.
	 */
	private String respirationHourName;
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

	public String getRespirationHourName() {
		return respirationHourName;
	}

	public void setRespirationHourName(String respirationHourName) {
		this.respirationHourName = respirationHourName;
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
