/*
 * Holds heartbeat maximum and minimum as ints and average and heartbeatStt as doubles. Breath, by
 * contrast, keeps all four of its figures as doubles, so a fractional max or min must be cast
 * before it is set here.
 */
package com.fenmefen.yhtp.bean;

public class HeartBeat {
	private int heartbeatMax;
	private int heartbeatMin;
	private double heartbeatAvg;
	private double heartbeatStt;

	public int getHeartbeatMax() {
		return heartbeatMax;
	}

	public void setHeartbeatMax(int heartbeatMax) {
		this.heartbeatMax = heartbeatMax;
	}

	public int getHeartbeatMin() {
		return heartbeatMin;
	}

	public void setHeartbeatMin(int heartbeatMin) {
		this.heartbeatMin = heartbeatMin;
	}

	public double getHeartbeatAvg() {
		return heartbeatAvg;
	}

	public void setHeartbeatAvg(double heartbeatAvg) {
		this.heartbeatAvg = heartbeatAvg;
	}

	public double getHeartbeatStt() {
		return heartbeatStt;
	}

	public void setHeartbeatStt(double heartbeatStt) {
		this.heartbeatStt = heartbeatStt;
	}

}
