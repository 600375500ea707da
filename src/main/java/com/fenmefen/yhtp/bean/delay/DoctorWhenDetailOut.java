/*
 * Holds one doctor's full profile: identity, contact handles, birthday, hospital and department,
 * two fees, specialty, honors and pictures. Data enters through the all-arguments constructor or
 * the setters and leaves through the getters. The only logic is in the all-arguments constructor,
 * which replaces a null specialty or honor with fixed placeholder text.
 */
package com.fenmefen.yhtp.bean.delay;

/**
 * 医生询问详情
 */
public class DoctorWhenDetailOut {

    private Integer id;//id
    private String name;//姓名
    private String avatar;//头像
    private Integer doctorSex;//性别
    private String doctorTeleno;//手机号
    private String doctorQQ;//qq
    private String doctorWechatId;//微信
    private String doctorBirthday;//出生日期
    private String hospitalName;//医院名称
    private String departmentName;//科室名称
    /**
     * doctorFee and consultationFee are stored exactly as passed; nothing here compares them or
     * requires either to be non-null.
     */
    private Double doctorFee;//原价
    private Double consultationFee;//现价
    private String doctorSpecialty;//专长
    private String doctorHonor;//荣誉
    /**
     * Held as one String that the class never splits or parses, so whoever fills it decides any
     * list format.
     */
    private String doctorPictures;

    /**
     * Leaves every field null, including doctorSpecialty and doctorHonor, because only the other
     * constructor applies the placeholder text.
     */
    public DoctorWhenDetailOut() {
    }

    /**
     * Arguments map one to one onto fields in declaration order; only doctorSpecialty and
     * doctorHonor get special handling.
     */
    public DoctorWhenDetailOut(Integer id, String name, String avatar, Integer doctorSex, String doctorTeleno, String doctorQQ, String doctorWechatId, String doctorBirthday, String hospitalName, String departmentName, Double doctorFee, Double consultationFee, String doctorSpecialty, String doctorHonor, String doctorPictures) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.doctorSex = doctorSex;
        this.doctorTeleno = doctorTeleno;
        this.doctorQQ = doctorQQ;
        this.doctorWechatId = doctorWechatId;
        this.doctorBirthday = doctorBirthday;
        this.hospitalName = hospitalName;
        this.departmentName = departmentName;
        this.doctorFee = doctorFee;
        this.consultationFee = consultationFee;
        // A null specialty becomes the placeholder text, but an empty string is kept as is, so
        // callers may still see "".
        if(doctorSpecialty==null){
            this.doctorSpecialty = "该医生未填写";
        }else {
            this.doctorSpecialty = doctorSpecialty;
        }
        // Same rule as the specialty: null turns into the placeholder, and any other value,
        // including "", is stored unchanged.
        if(doctorHonor==null){
            this.doctorHonor = "该医生未填写";
        }else {
            this.doctorHonor = doctorHonor;
        }
        this.doctorPictures = doctorPictures;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getDoctorSex() {
        return doctorSex;
    }

    public void setDoctorSex(Integer doctorSex) {
        this.doctorSex = doctorSex;
    }

    public String getDoctorTeleno() {
        return doctorTeleno;
    }

    public void setDoctorTeleno(String doctorTeleno) {
        this.doctorTeleno = doctorTeleno;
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

    public String getDoctorBirthday() {
        return doctorBirthday;
    }

    public void setDoctorBirthday(String doctorBirthday) {
        this.doctorBirthday = doctorBirthday;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public Double getDoctorFee() {
        return doctorFee;
    }

    public void setDoctorFee(Double doctorFee) {
        this.doctorFee = doctorFee;
    }

    public Double getConsultationFee() {
        return consultationFee;
    }

    public void setConsultationFee(Double consultationFee) {
        this.consultationFee = consultationFee;
    }

    public String getDoctorSpecialty() {
        return doctorSpecialty;
    }

    /**
     * Setters bypass the constructor defaults, so passing null here stores null rather than the
     * placeholder.
     */
    public void setDoctorSpecialty(String doctorSpecialty) {
        this.doctorSpecialty = doctorSpecialty;
    }

    public String getDoctorHonor() {
        return doctorHonor;
    }

    /**
     * Like setDoctorSpecialty, this stores null as null.
     */
    public void setDoctorHonor(String doctorHonor) {
        this.doctorHonor = doctorHonor;
    }

    public String getDoctorPictures() {
        return doctorPictures;
    }

    public void setDoctorPictures(String doctorPictures) {
        this.doctorPictures = doctorPictures;
    }
}
