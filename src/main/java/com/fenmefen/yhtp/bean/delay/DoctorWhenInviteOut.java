/*
 * Adds the doctor's title, current fee, department, hospital, rating score and specialty to the
 * fields that ContactOut receives. The constructor hands the first four arguments to ContactOut
 * and stores the rest in this class.
 */
package com.fenmefen.yhtp.bean.delay;

/**
 * 复诊邀请医生的对象
 */
public class DoctorWhenInviteOut extends ContactOut{
    private String doctorTitle;//头衔
    private Double consultationFee;//现价
    private String departmentName;//科室

    private String hospitalName;//医院
    private Double commentStore;//评分
    private String doctorSpecialty;//专长

    /**
     * Argument order matters: contactId, doctorId, doctorName and doctorAvatar go to the
     * ContactOut constructor in exactly that order before any local field is set.
     */
    public DoctorWhenInviteOut(Integer contactId, Integer doctorId, String doctorName, String doctorAvatar, String doctorTitle, Double consultationFee, String departmentName, String hospitalName, Double commentStore, String doctorSpecialty) {
        super(contactId,doctorId,doctorName,doctorAvatar);
        this.doctorTitle = doctorTitle;
        this.consultationFee = consultationFee;
        this.departmentName = departmentName;
        this.hospitalName = hospitalName;
        this.commentStore = commentStore;
        // Both null and the empty string become the placeholder text; for example "" is stored as
        // "该医生未填写", while any other string, even one made of spaces, is kept.
        this.doctorSpecialty = doctorSpecialty==null||"".equals(doctorSpecialty)?"该医生未填写":doctorSpecialty;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public Double getConsultationFee() {
        return consultationFee;
    }

    public void setConsultationFee(Double consultationFee) {
        this.consultationFee = consultationFee;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public Double getCommentStore() {
        return commentStore;
    }

    public void setCommentStore(Double commentStore) {
        this.commentStore = commentStore;
    }

    public String getDoctorSpecialty() {
        return doctorSpecialty;
    }

    /**
     * Setting null or "" here stores it unchanged, since the default is applied only in the
     * constructor.
     */
    public void setDoctorSpecialty(String doctorSpecialty) {
        this.doctorSpecialty = doctorSpecialty;
    }
}
