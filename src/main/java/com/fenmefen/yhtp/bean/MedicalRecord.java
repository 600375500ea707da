/*
 * Gathers one medical record. It holds whole Patient, Hospital, Department and Doctor objects
 * rather than their ids, so serializing a record serializes all four, and each must be
 * Serializable. The age, the visit date and the creator flag are kept as strings.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;

/**
 * 病历：患者、就诊医院、科室、医生、就诊日期、诊断结论和图片。
 */
public class MedicalRecord implements Serializable {
	/**
	 * Fixed serial identity; changing it makes earlier serialized records unreadable.
	 */
	private static final long serialVersionUID = 4127963520841907613L;
	//病历id
	private String recordId;
	//患者
	private Patient patient;
	//患者年龄
	private String patientAge;
	//就诊医院
	private Hospital hospital;
	//就诊科室
	private Department department;
	//就诊医生
	private Doctor doctor;
	//就诊日期
	private String medicalDate;
	//诊断结论
	private String medicalConclusion;
	//病历图片，逗号分隔
	private String medicalPictures;
	//创建人 0患者 1医生
	private String createBy;

	/**
	 * The record id is a string, unlike the Integer ids in MedicalContentOut.
	 */
	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public String getPatientAge() {
		return patientAge;
	}

	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}

	public Hospital getHospital() {
		return hospital;
	}

	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}

	public String getMedicalDate() {
		return medicalDate;
	}

	public void setMedicalDate(String medicalDate) {
		this.medicalDate = medicalDate;
	}

	public String getMedicalConclusion() {
		return medicalConclusion;
	}

	public void setMedicalConclusion(String medicalConclusion) {
		this.medicalConclusion = medicalConclusion;
	}

	public String getMedicalPictures() {
		return medicalPictures;
	}

	public void setMedicalPictures(String medicalPictures) {
		this.medicalPictures = medicalPictures;
	}

	/**
	 * Holds "0" or "1" as text, so it is compared as a string, not as a number.
	 */
	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

}
