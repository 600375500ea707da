/*
 * Holds four respiration figures as doubles: maximum, minimum, average and respirationStt. Each is
 * read and written only through its getter and setter, with no calculation or range check. A value
 * never set reads as 0.0, so an unset figure looks the same as a real zero.
 */
package com.fenmefen.yhtp.bean;

public class Breath {
	private double respirationMax;
	private double respirationMin;
	private double respirationAvg;
	private double respirationStt;

	public double getRespirationAvg() {
		return respirationAvg;
	}

	public void setRespirationAvg(double respirationAvg) {
		this.respirationAvg = respirationAvg;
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

}
