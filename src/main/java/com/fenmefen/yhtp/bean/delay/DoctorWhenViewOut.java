/*
 * Builds the doctor view shown with an answer: identity, sex, hospital, department, fees, title,
 * comment count and score, specialty, honors and an age string. It derives one field, age, from a
 * birthday argument that is not itself stored, by subtracting the birth year from the current
 * year. Specialty and honor get the same null-to-placeholder default as the other doctor objects.
 * All later access goes through plain getters and setters.
 */
package com.fenmefen.yhtp.bean.delay;

import com.fenmefen.common.utils.DateUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 复诊查看医生的回答的对象
 */
public class DoctorWhenViewOut implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These zero defaults are always overwritten by the constructor, the only one, so a null
     * argument stores null here.
     */
    private Integer commentCount = 0;
    private Double commentStore = 0d;
    private Integer id;//id
    private String name;//姓名
    private String avatar;//头像
    private Integer doctorSex;//性别
    private String hospitalName;//医院名称
    private String departmentName;//科室名称
    private Double doctorFee;//原价
    private Double consultationFee;//现价
    private String doctorTitle ;//头衔
    private Integer askedTimes;//询问量
    /**
     * Kept as a String holding a whole number of years, or "0" when no birthday was given.
     */
    private String age;//年龄
    private String doctorSpecialty;//专长
    private String doctorHonor;//荣誉


    /**
     * Argument order differs from field order: specialty and honor come before the two fees, and
     * doctorBirthday, used only to compute age, comes second to last.
     */
    public DoctorWhenViewOut(Integer id, String name, String avatar, Integer doctorSex, String hospitalName, String departmentName,String doctorSpecialty, String doctorHonor, Double doctorFee, Double consultationFee, Integer commentCount, Double commentStore, String doctorBirthday, String doctorTitle) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.doctorSex = doctorSex;
        this.hospitalName = hospitalName;
        this.departmentName = departmentName;
        this.doctorFee = doctorFee;
        this.consultationFee = consultationFee;
        this.commentCount = commentCount;
        this.commentStore = commentStore;

        this.doctorTitle = doctorTitle;
        this.askedTimes = askedTimes;

        // A null or empty birthday gives age "0" instead of being parsed.
        if("".equals(doctorBirthday)||doctorBirthday==null){//1994-01-01
            this.age = "0";
        }else {
            // 年龄按当前年份与出生年份之差计算
            Integer birthdayint =Integer.valueOf(DateUtil.date2Str(new Date(),"yyyy-MM-dd HH:mm:ss.SSS").substring(0,4));
            // doctorBirthday must start with four digits; a shorter or non-numeric start makes
            // substring or Integer.valueOf throw. Months and days are ignored, so a birthday
            // starting with year N, read in year N + 30, gives "30" whatever the month.
            Integer age = birthdayint-  Integer.valueOf(doctorBirthday.substring(0,4));
            this.age = age.toString();
        }
        // Only null becomes the placeholder; an empty specialty or honor stays empty.
        if(doctorSpecialty==null){
            this.doctorSpecialty = "该医生未填写";
        }else {
            this.doctorSpecialty = doctorSpecialty;
        }
        if(doctorHonor==null){
            this.doctorHonor = "该医生未填写";
        }else {
            this.doctorHonor = doctorHonor;
        }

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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public Integer getDoctorSex() {
        return doctorSex;
    }

    public void setDoctorSex(Integer doctorSex) {
        this.doctorSex = doctorSex;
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

    public String getDoctorSpecialty() {
        return doctorSpecialty;
    }

    public void setDoctorSpecialty(String doctorSpecialty) {
        this.doctorSpecialty = doctorSpecialty;
    }

    public String getDoctorHonor() {
        return doctorHonor;
    }

    public void setDoctorHonor(String doctorHonor) {
        this.doctorHonor = doctorHonor;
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

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public Double getCommentStore() {
        return commentStore;
    }

    public void setCommentStore(Double commentStore) {
        this.commentStore = commentStore;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public Integer getAskedTimes() {
        return askedTimes;
    }

    public void setAskedTimes(Integer askedTimes) {
        this.askedTimes = askedTimes;
    }
}
