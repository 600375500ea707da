/*
 * Describes one patient inquiry. The receiving doctor's id, name, avatar and title are flattened
 * into its own fields, while the other consulting doctors are kept as a list of Doctor objects. It
 * also counts unread messages, and since it is Serializable, those Doctor objects are serialized
 * with it.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 患者的一次问询：接诊医生、会诊的其他医生和未读消息数。
 */
public class PatientInquiry implements Serializable {
	private static final long serialVersionUID = -2236427851905472190L;
	//问询id
	private Integer inquiryId;
	//病历id
	private Integer medicalRecordId;
	//患者id
	private Integer patientId;
	//接诊医生id
	private Integer doctorId;
	//接诊医生姓名
	private String doctorName;
	//接诊医生头像
	private String doctorAvatar;
	//接诊医生头衔
	private String doctorTile;
	//会诊的其他医生
	private List<Doctor> doctors = new ArrayList<Doctor>();
	//未读消息数
	private int unreadMessageNum;

	/**
	 * The ids are boxed Integers and stay null until they are set.
	 */
	public Integer getInquiryId() {
		return inquiryId;
	}

	public void setInquiryId(Integer inquiryId) {
		this.inquiryId = inquiryId;
	}

	public Integer getMedicalRecordId() {
		return medicalRecordId;
	}

	public void setMedicalRecordId(Integer medicalRecordId) {
		this.medicalRecordId = medicalRecordId;
	}

	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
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

	public String getDoctorTile() {
		return doctorTile;
	}

	public void setDoctorTile(String doctorTile) {
		this.doctorTile = doctorTile;
	}

	/**
	 * Returns the held list itself. It starts empty, so it is non-null unless setDoctors was given
	 * null.
	 */
	public List<Doctor> getDoctors() {
		return doctors;
	}

	/**
	 * Keeps the caller's list rather than a copy.
	 */
	public void setDoctors(List<Doctor> doctors) {
		this.doctors = doctors;
	}

	/**
	 * Returns 0 when never set, since the field is a primitive int.
	 */
	public int getUnreadMessageNum() {
		return unreadMessageNum;
	}

	public void setUnreadMessageNum(int unreadMessageNum) {
		this.unreadMessageNum = unreadMessageNum;
	}

}
