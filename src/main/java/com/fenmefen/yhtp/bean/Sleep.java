/*
 * Holds sleep figures as doubles with plain accessors: sleep count, turn-over count, deep and
 * light sleep time, and get-up count. It carries no record, device or patient id and no time span,
 * and it does not implement Serializable.
 */
package com.fenmefen.yhtp.bean;

public class Sleep {
	/**
	 * 睡眠次数
	 */
	private double sleepNum;
	/**
	 * 翻动次数
	 */
	private double motionNum;
	/**
	 * 深睡时间
	 */
	private double deepSleep;
	/**
	 * 浅睡时间
	 */
	private double lightSleep;
	/**
	 * 起床次数
	 */
	private double getupNum;
	
	public double getDeepSleep() {
		return deepSleep;
	}
	public void setDeepSleep(double deepSleep) {
		this.deepSleep = deepSleep;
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
	public double getSleepNum() {
		return sleepNum;
	}
	public void setSleepNum(double sleepNum) {
		this.sleepNum = sleepNum;
	}
}
