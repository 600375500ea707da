/*
 * Holds a statistic id, commentStore, a comment count and an asked-times count, all as strings.
 * Doctor refers to it through its doctorStatistic field, and implementing Serializable lets it
 * travel inside a serialized Doctor.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;

public class DoctorStatistic implements Serializable {
	private static final long serialVersionUID = -5479764098512432765L;
	private String statisticId;
	private String commentStore;
	/**
	 * Counts are stored as strings, so summing or comparing them needs parsing first.
	 */
	private String commentCount;
	private String askedTimes;

	public String getStatisticId() {
		return statisticId;
	}

	public void setStatisticId(String statisticId) {
		this.statisticId = statisticId;
	}

	public String getCommentStore() {
		return commentStore;
	}

	public void setCommentStore(String commentStore) {
		this.commentStore = commentStore;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getAskedTimes() {
		return askedTimes;
	}

	public void setAskedTimes(String askedTimes) {
		this.askedTimes = askedTimes;
	}

}
