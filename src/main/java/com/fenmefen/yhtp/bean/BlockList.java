/*
 * Links one integer block id to a Patient object; setPatient stores the reference it is given,
 * whatever its parameter name says.
 */
package com.fenmefen.yhtp.bean;

public class BlockList {
	private int blockId;
	private Patient patient;

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patientId) {
		this.patient = patientId;
	}

}
