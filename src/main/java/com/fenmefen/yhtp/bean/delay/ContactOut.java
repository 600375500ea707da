/*
 * Holds one contact doctor, given whole to the constructor and changeable through setters.
 */
package com.fenmefen.yhtp.bean.delay;

/**
 * 联系人医生：联系人记录id和医生的id、姓名、头像
 */
public class ContactOut {
	private Integer contactId;//联系人记录id
	private Integer doctorId;//医生id
	private String doctorName;//医生姓名
	private String doctorAvatar;//头像

	/**
	 * This is the only constructor, so every ContactOut is built with all four values given, any
	 * of which may be null.
	 */
	public ContactOut(Integer contactId, Integer doctorId, String doctorName, String doctorAvatar) {
		this.contactId = contactId;
		this.doctorId = doctorId;
		this.doctorName = doctorName;
		this.doctorAvatar = doctorAvatar;
	}

	public Integer getContactId() {
		return contactId;
	}

	public void setContactId(Integer contactId) {
		this.contactId = contactId;
	}

	public Integer getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Integer doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorAvatar() {
		return doctorAvatar;
	}

	public void setDoctorAvatar(String doctorAvatar) {
		this.doctorAvatar = doctorAvatar;
	}
}
