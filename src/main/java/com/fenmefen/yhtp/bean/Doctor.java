/*
 * Holds a doctor's profile as string fields for contact handles, phone, password, personal
 * details, title, fees, pictures and flags, with Hospital, Department and DoctorStatistic
 * references alongside. Apart from getters and setters, the only logic is calcAge, which turns the
 * birthday string into an age label. The class is Serializable, so serialization succeeds only if
 * every non-null referenced object is Serializable too. The isSelect field is not transient and is
 * therefore written out with the profile.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;
import java.util.Calendar;

public class Doctor implements Serializable {
	/**
	 * Fixed version id; changing it makes Doctor objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -7692945364967496959L;

	private String doctorId;
	private Hospital hospital;
	private Department department;
	private String doctorQQ;
	private String doctorWechatId;
	private String doctorTeleno;
	private String doctorPassword;
	private String doctorName;
	private String doctorSex;
	private String doctorBirthday;
	/**
	 * Values that look numeric, such as working age and the fees, are kept as strings, so any
	 * arithmetic or sorting must parse them first.
	 */
	private String doctorWorkingAge;
	private String doctorTitle;
	private String doctorFee;
	private String doctorAvatar;
	private String doctorPictures;
	private String doctorBind;
	private String doctorIsactive;
	private String consultationFee;
	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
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

	public String getDoctorQQ() {
		return doctorQQ;
	}

	public void setDoctorQQ(String doctorQQ) {
		this.doctorQQ = doctorQQ;
	}

	public String getDoctorWechatId() {
		return doctorWechatId;
	}

	public void setDoctorWechatId(String doctorWechatId) {
		this.doctorWechatId = doctorWechatId;
	}

	public String getDoctorTeleno() {
		return doctorTeleno;
	}

	public void setDoctorTeleno(String doctorTeleno) {
		this.doctorTeleno = doctorTeleno;
	}

	public String getDoctorPassword() {
		return doctorPassword;
	}

	public void setDoctorPassword(String doctorPassword) {
		this.doctorPassword = doctorPassword;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorSex() {
		return doctorSex;
	}

	public void setDoctorSex(String doctorSex) {
		this.doctorSex = doctorSex;
	}

	public String getDoctorBirthday() {
		return doctorBirthday;
	}

	public void setDoctorBirthday(String doctorBirthday) {
		this.doctorBirthday = doctorBirthday;
	}

	public String getDoctorWorkingAge() {
		return doctorWorkingAge;
	}

	public void setDoctorWorkingAge(String doctorWorkingAge) {
		this.doctorWorkingAge = doctorWorkingAge;
	}

	public String getDoctorTitle() {
		return doctorTitle;
	}

	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}

	public String getDoctorFee() {
		return doctorFee;
	}

	public void setDoctorFee(String doctorFee) {
		this.doctorFee = doctorFee;
	}

	public String getDoctorAvatar() {
		return doctorAvatar;
	}

	public void setDoctorAvatar(String doctorAvatar) {
		this.doctorAvatar = doctorAvatar;
	}

	public String getDoctorPictures() {
		return doctorPictures;
	}

	public void setDoctorPictures(String doctorPictures) {
		this.doctorPictures = doctorPictures;
	}

	public String getDoctorBind() {
		return doctorBind;
	}

	public void setDoctorBind(String doctorBind) {
		this.doctorBind = doctorBind;
	}

	public String getDoctorIsactive() {
		return doctorIsactive;
	}

	public void setDoctorIsactive(String doctorIsactive) {
		this.doctorIsactive = doctorIsactive;
	}

	public String getConsultationFee() {
		return consultationFee;
	}

	public void setConsultationFee(String consultationFee) {
		this.consultationFee = consultationFee;
	}

	
	/**
	 * Selection flag with no link to the other fields; it starts false and changes only through
	 * setSelect.
	 */
	private boolean isSelect = false;
	
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	private DoctorStatistic doctorStatistic;

	public DoctorStatistic getDoctorStatistic() {
		return doctorStatistic;
	}

	public void setDoctorStatistic(DoctorStatistic doctorStatistic) {
		this.doctorStatistic = doctorStatistic;
	}

	// Age from the year part of a "yyyy-..." birthday string
	public String calcAge(){
		// A null birthday skips parsing and returns a placeholder label.
		if(doctorBirthday != null){
			// Takes the current year from the default time zone, so the age counts calendar years
			// only and ignores month and day.
			int nowYear = Calendar.getInstance().get(Calendar.YEAR);
			// Takes everything before the first '-'. A birthday without '-' makes indexOf return
			// -1, and substring then throws StringIndexOutOfBoundsException. A non-numeric prefix
			// makes parseInt throw NumberFormatException.
			String bY = doctorBirthday.substring(0, doctorBirthday.indexOf("-"));
			int birthY = Integer.parseInt(bY);
			// A year part that is 40 less than the current year yields "40岁", even when the
			// birthday falls later in the year.
			return (nowYear - birthY) + "岁";
		}
		// The null case returns a space before 岁 and no number.
		return " 岁";
	}
	

}
