/*
 * Carries a short summary of one doctor: id, name, avatar, title, current fee, department,
 * hospital, rating score and specialty. The single constructor fills every field and puts
 * placeholder text in place of a null specialty. Setters and getters then expose the fields
 * unchanged. The class is Serializable, so instances can be written and read with Java
 * serialization.
 */
package com.fenmefen.yhtp.bean.delay;

import java.io.Serializable;

public class DoctorWhenFindOnLineOut implements Serializable {

    /**
     * Keeping this value fixed lets compatible field changes still read older serialized
     * instances; changing it makes those instances fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1401324020413349275L;
    private Integer doctorId;//医生id
    private String doctorName;//医生姓名
    private String doctorAvatar;//头像
    private String doctorTitle;//头衔
    private Double consultationFee;//现价
    private String departmentName;//科室

    private String hospitalName;//医院
    private Double commentStore;//评分
    private String doctorSpecialty;//专长



    /**
     * This is the only constructor, and there is no no-argument one, so every instance gets the
     * specialty default at creation.
     */
    public DoctorWhenFindOnLineOut(Integer doctorId, String doctorName, String doctorAvatar, String doctorTitle, Double consultationFee, String departmentName, String hospitalName, Double commentStore, String doctorSpecialty) {
        this.doctorId = doctorId;
        this.doctorName = doctorName;
        this.doctorAvatar = doctorAvatar;
        this.doctorTitle = doctorTitle;
        this.consultationFee = consultationFee;
        this.departmentName = departmentName;
        this.hospitalName = hospitalName;
        this.commentStore = commentStore;
        // Only null is replaced with the placeholder; an empty string passes through, unlike
        // DoctorWhenInviteOut, which also replaces "".
        if(doctorSpecialty==null){
            this.doctorSpecialty = "该医生未填写";
        }else {
            this.doctorSpecialty = doctorSpecialty;
        }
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
     * Stores the value as given, so a null set here is not turned into the placeholder.
     */
    public void setDoctorSpecialty(String doctorSpecialty) {
        this.doctorSpecialty = doctorSpecialty;
    }
}
