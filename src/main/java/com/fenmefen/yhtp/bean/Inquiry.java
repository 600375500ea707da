/*
 * Links one inquiry to its medical record, main doctor and payment flow, with start and end times
 * and a String of consultation ids. Only getters and setters act on the fields. Because it
 * implements Serializable and holds these objects by reference, serializing an Inquiry also
 * serializes each non-null referenced object. Each of those must therefore be Serializable itself,
 * or writeObject throws NotSerializableException.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;
import java.util.Date;

public class Inquiry implements Serializable {
	private static final long serialVersionUID = 2950313833946576087L;
	/**
	 * Integer rather than int, so it stays null until assigned.
	 */
	private Integer inquiryId;
	// 医案
	private MedicalRecord medicalRecord;
	// 接诊医生
	private Doctor mainDoctor;
	// 交易流水
	private PatientFlow patientFlow;
	// 问诊开始时间
	private Date inquiryStartTime;
	// 问诊结束时间
	private Date inquiryEndTime;
	// 会诊信息ID
	private String consultationIds;

	public String getConsultationIds() {
		return consultationIds;
	}

	public void setConsultationIds(String consultationIds) {
		this.consultationIds = consultationIds;
	}

	public Integer getInquiryId() {
		return inquiryId;
	}

	public void setInquiryId(Integer inquiryId) {
		this.inquiryId = inquiryId;
	}

	public MedicalRecord getMedicalRecord() {
		return medicalRecord;
	}

	public void setMedicalRecord(MedicalRecord medicalRecord) {
		this.medicalRecord = medicalRecord;
	}

	public Doctor getMainDoctor() {
		return mainDoctor;
	}

	public void setMainDoctor(Doctor mainDoctor) {
		this.mainDoctor = mainDoctor;
	}

	public PatientFlow getPatientFlow() {
		return patientFlow;
	}

	public void setPatientFlow(PatientFlow patientFlow) {
		this.patientFlow = patientFlow;
	}

	public Date getInquiryStartTime() {
		return inquiryStartTime;
	}

	public void setInquiryStartTime(Date inquiryStartTime) {
		this.inquiryStartTime = inquiryStartTime;
	}

	public Date getInquiryEndTime() {
		return inquiryEndTime;
	}

	public void setInquiryEndTime(Date inquiryEndTime) {
		this.inquiryEndTime = inquiryEndTime;
	}

}
