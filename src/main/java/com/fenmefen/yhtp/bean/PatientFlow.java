/*
 * Holds one payment-flow entry: its id, the owning Patient, the amount, a type code, the payFrom
 * source, the time, a status code and an external trade number. getStatus and getType turn the
 * status and type codes into Chinese display labels, and toString renders the fields as JSON-like
 * text. Amount, type and status start at 0, so both label methods work on a fresh instance;
 * payFrom, the time and the ids start as null.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;
import java.util.Date;

public class PatientFlow implements Serializable{
	private static final long serialVersionUID = 1L;
	//流水id
	private String patientFlowId;
	//用户
	private Patient patient;
	//金额
	private Double patientFlowAmount = 0D;
	//类型
	private Integer patientFlowType = 0;
	//来源
	private Integer payFrom;
	//时间
	private Date patientFlowTime;
	//交易状态
	//0_交易中 <br/>
	//1_交易成功<br/>
	//2_交易失败<br/>
	//3_充值失败<br/>
	private Integer patientFlowStatus = 0;
	//外部交易号
	private String outTradeNO;
	public String getPatientFlowId() {
		return patientFlowId;
	}
	public void setPatientFlowId(String patientFlowId) {
		this.patientFlowId = patientFlowId;
	}
	public Patient getPatient() {
		return patient;
	}
	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	public Double getPatientFlowAmount() {
		return patientFlowAmount;
	}
	public void setPatientFlowAmount(Double patientFlowAmount) {
		this.patientFlowAmount = patientFlowAmount;
	}
	public Integer getPatientFlowType() {
		return patientFlowType;
	}
	public void setPatientFlowType(Integer patientFlowType) {
		this.patientFlowType = patientFlowType;
	}
	public Integer getPayFrom() {
		return payFrom;
	}
	public void setPayFrom(Integer payFrom) {
		this.payFrom = payFrom;
	}
	public Date getPatientFlowTime() {
		return patientFlowTime;
	}
	public void setPatientFlowTime(Date patientFlowTime) {
		this.patientFlowTime = patientFlowTime;
	}
	public Integer getPatientFlowStatus() {
		return patientFlowStatus;
	}
	public void setPatientFlowStatus(Integer patientFlowStatus) {
		this.patientFlowStatus = patientFlowStatus;
	}
	public String getOutTradeNO() {
		return outTradeNO;
	}
	public void setOutTradeNO(String outTradeNO) {
		this.outTradeNO = outTradeNO;
	}
	@Override
	public String toString() {
		// Values are concatenated without escaping and are all quoted as strings, null fields
		// appear as "null", and patient is rendered by Patient's toString, which Patient does not
		// override.
		return "{\"patientFlowId\":\"" + patientFlowId + "\", \"patient\":\"" + patient + "\", \"patientFlowAmount\":\""
				+ patientFlowAmount + "\", \"patientFlowType\":\"" + patientFlowType + "\", \"payFrom\":\"" + payFrom
				+ "\", \"patientFlowTime\":\"" + patientFlowTime + "\", \"patientFlowStatus\":\"" + patientFlowStatus
				+ "\", \"outTradeNO\":\"" + outTradeNO + "\"}";
	}
	
	public String getStatus(){
		String status = "";
		// The switch unboxes the status, so a status set to null throws NullPointerException.
		// Codes 0 to 3 map to in progress, completed, payment failed and recharge failed; any
		// other code yields an empty string.
		switch (this.patientFlowStatus) {
		case 0:
			status = "正在进行中";
			break;
		case 1:
			status = "已经完成";
			break;
		case 2:
			status = "支付失败";
			break;
		case 3:
			status = "充值失败";
			break;
		default:
			break;
		}
		return status;
	}
	
	public String getType(){
		String str = "";
		// Each test unboxes the type and compares it with an int literal by value, so a null type
		// throws NullPointerException. Codes 0 to 4 map to inquiry fee, device fee, red packet,
		// recharge and withdrawal; any other code yields an empty string.
		if(patientFlowType == 0){
			str = "问诊费";
		}
		if(patientFlowType == 1){
			str = "设备费";
		}
		if(patientFlowType == 2){
			str = "红包";
		}
		if(patientFlowType == 3){
			str = "充值";
		}
		if(patientFlowType == 4){
			str = "提现";
		}
		return str;
	}
	
}
