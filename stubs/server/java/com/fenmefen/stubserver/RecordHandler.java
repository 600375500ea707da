/*
 * Stand-in for the app's backend server: medical records (list, search, create, edit, detail,
 * delete) with their photos, and each record's course of disease written by doctors.
 */
package com.fenmefen.stubserver;

import com.fenmefen.stubserver.StubServer.Reply;
import com.fenmefen.stubserver.StubServer.Request;
import com.fenmefen.stubserver.StubServer.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class RecordHandler {

	private final Store store;

	RecordHandler(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> routes) {
		routes.put("getByPatientMedicalRecord", r -> list(r, null));
		routes.put("patientSearchMedicalRecord", r -> list(r, r.get("searchKeys")));
		routes.put("addMedicalRecord", this::add);
		routes.put("updateMedicalRecord", this::update);
		routes.put("getByIdMedicalRecord", this::byId);
		routes.put("deleteMedicalRecord", this::delete);
		routes.put("getContentsMedicalRecord", this::contents);
	}

	/** The patient's records, the latest visit first. */
	static List<Store.Record> recordsOf(Store store, String patientId) {
		List<Store.Record> list = new ArrayList<Store.Record>();
		for (Store.Record r : store.records.values()) {
			if (r.patientId.equals(patientId)) {
				list.add(r);
			}
		}
		Collections.sort(list, new Comparator<Store.Record>() {
			@Override
			public int compare(Store.Record a, Store.Record b) {
				int byDate = String.valueOf(b.date).compareTo(String.valueOf(a.date));
				return byDate != 0 ? byDate : Integer.parseInt(b.id) - Integer.parseInt(a.id);
			}
		});
		return list;
	}

	/**
	 * medicalRecord.patient.patientId, startIndex, pageCnt [, searchKeys: words found in the
	 * conclusion, hospital, department, doctor or date] -> MedicalRecord list.
	 */
	private Reply list(Request r, String keys) {
		String patientId = r.get("medicalRecord.patient.patientId");
		if (patientId == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		List<Object> list = new ArrayList<Object>();
		for (Store.Record record : recordsOf(store, patientId)) {
			if (keys == null || matches(record, keys)) {
				list.add(store.recordJson(record));
			}
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	private boolean matches(Store.Record r, String keys) {
		StringBuilder text = new StringBuilder();
		text.append(r.conclusion).append(' ').append(r.date).append(' ').append(r.doctorName);
		Store.Hospital h = store.hospitals.get(r.hospitalId);
		if (h != null) {
			text.append(' ').append(h.name);
		}
		Store.Department d = r.departmentId == null ? null : store.departments.get(r.departmentId);
		if (d != null) {
			text.append(' ').append(d.name);
		}
		Store.Doctor doctor = r.doctorId == null ? null : store.doctors.get(r.doctorId);
		if (doctor != null) {
			text.append(' ').append(doctor.name);
		}
		for (String key : keys.trim().split("\\s+")) {
			if (!text.toString().contains(key)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * medicalRecord.patient.patientId, patientAge, hospital.hospitalId, doctor.doctorId (empty for a
	 * name typed by hand), doctor.doctorName, doctor.department.departmentId, medicalDate,
	 * medicalConclusion, medicalPictures (paths joined by ",") -> the new MedicalRecord.
	 */
	private Reply add(Request r) {
		Store.Patient p = store.patients.get(r.get("medicalRecord.patient.patientId"));
		if (p == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		Store.Record record = store.newRecord();
		record.patientId = p.id;
		record.createBy = r.get("medicalRecord.createBy") == null ? "1" : r.get("medicalRecord.createBy");
		fill(record, r);
		return Reply.ok(store.recordJson(record));
	}

	/** medicalRecord.recordId and the fields of addMedicalRecord -> the MedicalRecord as changed. */
	private Reply update(Request r) {
		Store.Record record = store.records.get(r.get("medicalRecord.recordId"));
		if (record == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		fill(record, r);
		return Reply.ok(store.recordJson(record));
	}

	private void fill(Store.Record record, Request r) {
		if (r.get("medicalRecord.patientAge") != null) {
			record.patientAge = r.get("medicalRecord.patientAge");
		}
		if (store.hospitals.containsKey(r.get("medicalRecord.hospital.hospitalId"))) {
			record.hospitalId = r.get("medicalRecord.hospital.hospitalId");
		}
		String doctorId = r.get("medicalRecord.doctor.doctorId");
		if (doctorId != null && store.doctors.containsKey(doctorId)) {
			record.doctorId = doctorId;
			record.doctorName = null;
		} else if (r.get("medicalRecord.doctor.doctorName") != null) {
			record.doctorId = null;
			record.doctorName = r.get("medicalRecord.doctor.doctorName");
		}
		int departmentId = Store.parseInt(r.get("medicalRecord.doctor.department.departmentId"), -1);
		if (store.departments.containsKey(departmentId)) {
			record.departmentId = departmentId;
		}
		if (r.get("medicalRecord.medicalDate") != null) {
			record.date = r.get("medicalRecord.medicalDate");
		}
		if (r.get("medicalRecord.medicalConclusion") != null) {
			record.conclusion = r.get("medicalRecord.medicalConclusion");
		}
		// the app always sends the whole list of photos; none sent means none kept
		record.pictures = r.get("medicalRecord.medicalPictures");
	}

	/** medicalRecord.recordId -> MedicalRecord. */
	private Reply byId(Request r) {
		Store.Record record = store.records.get(r.get("medicalRecord.recordId"));
		return record == null ? Reply.fail(StubServer.BAD_PARAMETER) : Reply.ok(store.recordJson(record));
	}

	/** medicalRecord.recordId [, medicalRecord.patient.patientId: must be its patient]. */
	private Reply delete(Request r) {
		Store.Record record = store.records.get(r.get("medicalRecord.recordId"));
		String patientId = r.get("medicalRecord.patient.patientId");
		if (record == null || (patientId != null && !patientId.equals(record.patientId))) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		store.records.remove(record.id);
		return Reply.ok("");
	}

	/** mcContent.recordId, mcContent.userId, mcContent.userType, startIndex, pageCnt -> MedicalContentOut list, latest first. */
	private Reply contents(Request r) {
		String recordId = r.get("mcContent.recordId");
		if (recordId == null || !store.records.containsKey(recordId)) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		List<Store.Content> found = new ArrayList<Store.Content>();
		for (Store.Content c : store.contents) {
			if (c.recordId.equals(recordId)) {
				found.add(c);
			}
		}
		Collections.sort(found, new Comparator<Store.Content>() {
			@Override
			public int compare(Store.Content a, Store.Content b) {
				int byTime = b.time.compareTo(a.time);
				return byTime != 0 ? byTime : b.id - a.id;
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Store.Content c : found) {
			list.add(store.contentJson(c));
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}
}
