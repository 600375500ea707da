/*
 * Stand-in for the app's backend server: inquiries (a patient's questions to doctors about a
 * record) and their messages. A doctor's message comes in through the same addInquiryMessage call
 * as the patient's, with the doctor as sender (senderType 0); the patient receives it through
 * getUnreadInquiryMessage, which then marks it delivered.
 */
package com.fenmefen.stubserver;

import com.fenmefen.stubserver.StubServer.Reply;
import com.fenmefen.stubserver.StubServer.Request;
import com.fenmefen.stubserver.StubServer.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class InquiryHandler {

	private final Store store;

	InquiryHandler(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> routes) {
		routes.put("findByPatientIdInquiry", r -> list(r, null));
		routes.put("searchInquiry", r -> list(r, r.get("searchKeys")));
		routes.put("addInquiry", this::add);
		routes.put("deleteInquiry", this::delete);
		routes.put("closeInquiry", this::close);
		routes.put("askPayInquiry", this::askPay);
		routes.put("addInquiryMessage", this::addMessage);
		routes.put("getOldMessageInquiryMessage", this::oldMessages);
		routes.put("getUnreadInquiryMessage", this::unreadMessages);
	}

	/** The patient's inquiries in use (not deleted, fee paid), the latest message first. */
	List<Store.Inquiry> listOf(String patientId) {
		List<Store.Inquiry> list = new ArrayList<Store.Inquiry>();
		for (Store.Inquiry i : store.inquiries.values()) {
			if (i.patientId.equals(patientId) && i.active && !i.deleted) {
				list.add(i);
			}
		}
		Collections.sort(list, new Comparator<Store.Inquiry>() {
			@Override
			public int compare(Store.Inquiry a, Store.Inquiry b) {
				return lastTime(b).compareTo(lastTime(a));
			}
		});
		return list;
	}

	private Date lastTime(Store.Inquiry i) {
		Date last = i.start;
		for (Store.Message m : store.messagesOf(i.id)) {
			if (m.sent.after(last)) {
				last = m.sent;
			}
		}
		return last;
	}

	/**
	 * inquiry.medicalRecord.patient.patientId [, startIndex, pageCnt] [, searchKeys: found in a
	 * doctor's name, the hospital or the record's conclusion] -> PatientInquiry list.
	 */
	private Reply list(Request r, String keys) {
		String patientId = r.get("inquiry.medicalRecord.patient.patientId");
		if (patientId == null || !store.patients.containsKey(patientId)) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		List<Object> list = new ArrayList<Object>();
		for (Store.Inquiry i : listOf(patientId)) {
			if (keys == null || matches(i, keys.trim())) {
				list.add(store.patientInquiryJson(i));
			}
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	private boolean matches(Store.Inquiry i, String key) {
		StringBuilder text = new StringBuilder();
		List<String> doctorIds = new ArrayList<String>(i.consultationIds);
		doctorIds.add(i.doctorId);
		for (String id : doctorIds) {
			Store.Doctor d = store.doctors.get(id);
			if (d != null) {
				text.append(d.name).append(' ');
				Store.Hospital h = store.hospitals.get(d.hospitalId);
				text.append(h == null ? "" : h.name).append(' ');
			}
		}
		Store.Record record = store.records.get(i.recordId);
		if (record != null) {
			text.append(record.conclusion);
		}
		return text.toString().contains(key);
	}

	/**
	 * inquiry.medicalRecord.recordId, inquiry.mainDoctor.doctorId, inquiry.createBy -> Inquiry: the
	 * open one of the record with that doctor, else a new one.
	 */
	private Reply add(Request r) {
		Store.Record record = store.records.get(r.get("inquiry.medicalRecord.recordId"));
		Store.Doctor doctor = store.doctors.get(r.get("inquiry.mainDoctor.doctorId"));
		if (record == null || doctor == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		Store.Inquiry open = null;
		for (Store.Inquiry i : store.inquiries.values()) {
			if (record.id.equals(i.recordId) && doctor.id.equals(i.doctorId) && !i.deleted && i.end == null
					&& (open == null || (!store.isPaid(open) && store.isPaid(i)))) {
				open = i;
			}
		}
		if (open != null) {
			open.active = true;
			return Reply.ok(store.inquiryJson(open));
		}
		Store.Inquiry i = store.newInquiry();
		i.patientId = record.patientId;
		i.recordId = record.id;
		i.doctorId = doctor.id;
		i.createBy = r.get("inquiry.createBy");
		return Reply.ok(store.inquiryJson(i));
	}

	/** inquiry.inquiryId: gone from the patient's list, its messages count as read. */
	private Reply delete(Request r) {
		Store.Inquiry i = store.inquiries.get(Store.parseInt(r.get("inquiry.inquiryId"), -1));
		if (i == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		i.deleted = true;
		for (Store.Message m : store.messagesOf(i.id)) {
			m.delivered = true;
		}
		return Reply.ok("");
	}

	/** inquiry.inquiryId -> Inquiry, ended now. */
	private Reply close(Request r) {
		Store.Inquiry i = store.inquiries.get(Store.parseInt(r.get("inquiry.inquiryId"), -1));
		if (i == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		if (i.end == null) {
			i.end = new Date();
		}
		return Reply.ok(store.inquiryJson(i));
	}

	/** inquiry.inquiryId -> "true" when the inquiry is free or its fee is paid. */
	private Reply askPay(Request r) {
		Store.Inquiry i = store.inquiries.get(Store.parseInt(r.get("inquiry.inquiryId"), -1));
		return i == null ? Reply.fail(StubServer.BAD_PARAMETER) : Reply.ok(store.isPaid(i) ? "true" : "false");
	}

	/**
	 * In the query: inquiryMessage.inquiryMessageType (0 bill, 1 text, 2 picture, 4 voice),
	 * inquiryId, inquiryMessageContent, sender, senderType (1 patient, 0 doctor), other (a voice's
	 * seconds, a bill's flow id), receivers, receiverTypes; a picture or voice comes as the
	 * multipart part "file", kept, and its path becomes the content -> InquiryMessage.
	 */
	private Reply addMessage(Request r) {
		Store.Inquiry i = store.inquiries.get(Store.parseInt(r.get("inquiryMessage.inquiryId"), -1));
		String sender = r.get("inquiryMessage.sender");
		int senderType = Store.parseInt(r.get("inquiryMessage.senderType"), 1);
		if (i == null || sender == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		boolean fromDoctor = senderType == 0;
		if (fromDoctor ? !store.doctors.containsKey(sender) : !sender.equals(i.patientId)) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		Store.Message m = store.newMessage();
		m.inquiryId = i.id;
		m.type = Store.parseInt(r.get("inquiryMessage.inquiryMessageType"), 1);
		m.sender = sender;
		m.senderType = senderType;
		m.other = r.get("inquiryMessage.other");
		byte[] file = r.files.get("file");
		if (file != null && file.length > 0) {
			m.content = store.newFile("inquiry", file, UserHandler.contentType(file));
		} else {
			m.content = r.params.get("inquiryMessage.inquiryMessageContent");
		}
		if (fromDoctor) {
			// a doctor writing again brings the inquiry back to the patient's list
			i.deleted = false;
		}
		return Reply.ok(store.messageJson(m));
	}

	/** inquiryMessage.inquiryId, startIndex, pageCnt -> InquiryMessage list, the latest first. */
	private Reply oldMessages(Request r) {
		Store.Inquiry i = store.inquiries.get(Store.parseInt(r.get("inquiryMessage.inquiryId"), -1));
		if (i == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		List<Store.Message> all = store.messagesOf(i.id);
		Collections.reverse(all);
		List<Object> list = new ArrayList<Object>();
		for (Object o : Store.page(all, r.get("startIndex"), r.get("pageCnt"))) {
			Store.Message m = (Store.Message) o;
			if (m.senderType == 0) {
				m.delivered = true;
			}
			list.add(store.messageJson(m));
		}
		return Reply.ok(list);
	}

	/**
	 * receivers (the patient's id), receiverTypes [, inquiryMessage.inquiryId] [, dateSended: sent
	 * at or after, ms] -> the doctors' messages the patient has not had yet, oldest first; they
	 * count as delivered from then on.
	 */
	private Reply unreadMessages(Request r) {
		List<String> receivers = Store.split(r.get("receivers"));
		List<String> types = Store.split(r.get("receiverTypes"));
		String patientId = null;
		for (int k = 0; k < receivers.size() && patientId == null; k++) {
			if (k >= types.size() || types.get(k).equals("1")) {
				patientId = receivers.get(k);
			}
		}
		if (patientId == null || !store.patients.containsKey(patientId)) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		int inquiryId = Store.parseInt(r.get("inquiryMessage.inquiryId"), -1);
		long since = Store.parseLong(r.get("dateSended"), 0);
		List<Object> list = new ArrayList<Object>();
		for (Store.Message m : store.messages) {
			Store.Inquiry i = store.inquiries.get(m.inquiryId);
			if (i == null || !i.patientId.equals(patientId) || m.senderType != 0 || m.delivered
					|| (inquiryId >= 0 && m.inquiryId != inquiryId) || m.sent.getTime() < since) {
				continue;
			}
			m.delivered = true;
			list.add(store.messageJson(m));
		}
		return Reply.ok(list);
	}
}
