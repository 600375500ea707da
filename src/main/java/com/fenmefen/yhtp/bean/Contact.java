/*
 * Links a contact record's Integer id to two Doctor objects, one in contactFrom and one in
 * contactTo. The id is an Integer, so it can stay null until one is assigned. Serializing a
 * Contact also serializes both referenced Doctor objects.
 */
package com.fenmefen.yhtp.bean;

import java.io.Serializable;

public class Contact implements Serializable {
	private static final long serialVersionUID = -835031215056115219L;
	private Integer contactId;
	private Doctor contactFrom;
	private Doctor contactTo;

	public Integer getContactId() {
		return contactId;
	}

	public void setContactId(Integer contactId) {
		this.contactId = contactId;
	}

	public Doctor getContactFrom() {
		return contactFrom;
	}

	public void setContactFrom(Doctor contactFrom) {
		this.contactFrom = contactFrom;
	}

	public Doctor getContactTo() {
		return contactTo;
	}

	public void setContactTo(Doctor contactTo) {
		this.contactTo = contactTo;
	}

}
