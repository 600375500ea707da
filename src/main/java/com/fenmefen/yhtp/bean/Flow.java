/*
 * Describes one money flow for a user: amount, type code, payment source code, time string,
 * external trade number, status code and a list of OtherSide name-and-fee entries. getStatus and
 * getType turn the status and type codes into fixed Chinese labels. Both unbox their Integer
 * fields, so a null code throws NullPointerException there.
 */
package com.fenmefen.yhtp.bean;

import java.util.List;

public class Flow {
	private String flowId;
	private Integer userId;
	/**
	 * These defaults of 0 mean that getType and getStatus return their code-0 labels until a
	 * setter or the full constructor replaces the values.
	 */
	private Double flowAmount = 0.0;
	private Integer flowType = 0;
	private Integer payFrom;
	private String flowTime;
	private String outTradeNO;
	private Integer flowStatus = 0;
	
	private List<OtherSide> others;
	
	/**
	 * Non-static inner class: creating one needs an enclosing Flow instance, as in flow.new
	 * OtherSide(name, fee).
	 */
	public class OtherSide{
		private String name;
		private Double fee;
		
		public OtherSide(){
			
		}
		
		public OtherSide(String name,Double fee){
			this.name = name;
			this.fee = fee;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Double getFee() {
			return fee;
		}

		public void setFee(Double fee) {
			this.fee = fee;
		}
		
		
	}

	public Flow() {

	}

	// 构造函数
	public Flow(String flowId, Integer patientId, Double flowAmount,
			Integer flowType, Integer payFrom, String flowTime, Integer flowStatus) {
		// Leaves outTradeNO and others null. Passing null for flowType or flowStatus replaces the
		// 0 default and makes the label getters throw.
		this.flowId = flowId;
		this.userId = patientId;
		this.flowAmount = flowAmount;
		this.flowType = flowType;
		this.payFrom = payFrom;
		this.flowTime = flowTime;
		this.flowStatus = flowStatus;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer patientId) {
		this.userId = patientId;
	}

	public Double getFlowAmount() {
		return flowAmount;
	}

	public void setFlowAmount(Double flowAmount) {
		this.flowAmount = flowAmount;
	}

	public Integer getFlowType() {
		return flowType;
	}

	public void setFlowType(Integer flowType) {
		this.flowType = flowType;
	}

	public Integer getPayFrom() {
		return payFrom;
	}

	public void setPayFrom(Integer payFrom) {
		this.payFrom = payFrom;
	}

	public String getFlowTime() {
		return flowTime;
	}

	public void setFlowTime(String flowTime) {
		this.flowTime = flowTime;
	}

	public Integer getFlowStatus() {
		return flowStatus;
	}

	public void setFlowStatus(Integer flowStatus) {
		this.flowStatus = flowStatus;
	}

	public String getOutTradeNO() {
		return outTradeNO;
	}

	public void setOutTradeNO(String outTradeNO) {
		this.outTradeNO = outTradeNO;
	}

	
	public List<OtherSide> getOthers() {
		return others;
	}

	public void setOthers(List<OtherSide> receivers) {
		this.others = receivers;
	}

	public String getStatus() {
		String status = "";
		// Codes 0 to 3 each map to one label; any other code falls to default and returns an empty
		// string.
		switch (flowStatus) {
		case 0:
			status = "正在进行中";
			break;
		case 1:
			status = "完成";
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
		// The codes exclude each other, so at most one assignment runs; codes outside 0 to 4
		// return an empty string.
		if(flowType == 0){
			str = "问询费";
		}
		if(flowType == 1){
			str = "设备费";
		}
		if(flowType == 2){
			str = "红包";
		}
		if(flowType == 3){
			str = "充值";
		}
		if(flowType == 4){
			str = "提现";
		}
		return str;
	}
}
