/*
 * Callback reporting a patient lookup's success, or its failure with a message.
 */
package com.fenmefen.common.widit;

/**
 * 将检索病人信息的结果反馈给客户的接口
 * 
 */
public interface SendEncountRecordListener {

	/**
	 * 检索成功时回调
	 */
	public void onPatientLookupSuccess();

	public void onPatientLookupFailure(String message);
}
