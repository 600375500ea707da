/*
 * Holds one entry added to a medical record: the author's name and title, the text, a
 * comma-separated picture list and the time it was added.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 病程：医生为一份病历添加的一条就诊内容。
 */
public class MedicalContentOut implements Serializable {
	/**
	 * Fixed serial identity, kept when the class is recompiled.
	 */
	private static final long serialVersionUID = -6630518872140965271L;
	//病程id
	private Integer contentId;
	//医生姓名
	private String doctorName;
	//医生头衔
	private String doctorTitle;
	//就诊内容
	private String content;
	//图片，逗号分隔
	private String fileUrl;
	//添加时间
	private Date addTime;

	/**
	 * The id is a boxed Integer, so it stays null until it is set.
	 */
	public Integer getContentId() {
		return contentId;
	}

	public void setContentId(Integer contentId) {
		this.contentId = contentId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorTitle() {
		return doctorTitle;
	}

	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * Returns the stored Date object itself, which is mutable; changing it changes this entry.
	 */
	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

}
