/*
 * Stand-in for the app's backend server: hospitals by city, departments by hospital, doctors (lists,
 * details, recommendations, QR card) from the data file, and the user's doctor contacts, new
 * friends and block list.
 */
package com.fenmefen.stubserver;

import com.fenmefen.stubserver.StubServer.Reply;
import com.fenmefen.stubserver.StubServer.Request;
import com.fenmefen.stubserver.StubServer.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DoctorHandler {

	private final Store store;

	DoctorHandler(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> routes) {
		routes.put("findHospitalByCity", this::hospitalsByCity);
		routes.put("searchHospitalByCityAndKeyword", this::searchHospitals);
		routes.put("findDepartmentByHospital", this::departmentsByHospital);
		routes.put("searchDeptByKeywork", this::searchDepartments);
		routes.put("finddoctorByHospDep", this::doctorsByHospitalAndDepartment);
		routes.put("findDoctorByHospDep", this::doctorsByHospitalAndDepartment);
		routes.put("getDetailDoctor", this::detail);
		routes.put("getDetailDoctorNew", this::detailNew);
		routes.put("recommendDoctor", this::recommend);
		routes.put("getDRCodeDoctor", this::qrCode);
		routes.put("getAllContact", r -> contacts(r, true));
		routes.put("getNewFriendsContact", r -> contacts(r, false));
		routes.put("addContact", this::addContact);
		routes.put("deleteContact", this::deleteContact);
		routes.put("listBlockList", this::blockList);
		routes.put("addBlockList", this::addBlock);
		routes.put("deleteBlockList", this::deleteBlocks);
	}

	/** city.cityId, startIndex, pageCnt -> Hospital list. */
	private Reply hospitalsByCity(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Hospital h : store.hospitals.values()) {
			if (h.cityId.equals(r.get("city.cityId"))) {
				list.add(store.hospitalJson(h));
			}
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	/** queryBasicDataIn.id (city), queryBasicDataIn.name, startIndex -> HospitalNew list (id, name). */
	private Reply searchHospitals(Request r) {
		String keyword = r.get("queryBasicDataIn.name");
		List<Object> list = new ArrayList<Object>();
		for (Store.Hospital h : store.hospitals.values()) {
			if (h.cityId.equals(r.get("queryBasicDataIn.id")) && (keyword == null || h.name.contains(keyword))) {
				list.add(Store.obj("id", h.id, "name", h.name));
			}
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	/** hospital.hospitalId, startIndex, pageCnt -> Department list. */
	private Reply departmentsByHospital(Request r) {
		Store.Hospital h = store.hospitals.get(r.get("hospital.hospitalId"));
		if (h == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		List<Object> list = new ArrayList<Object>();
		for (Integer id : h.departments) {
			list.add(store.departmentJson(id));
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	/** queryBasicDataIn.name, startIndex -> DepartmentNew list (id, name) of every department that matches. */
	private Reply searchDepartments(Request r) {
		String keyword = r.get("queryBasicDataIn.name");
		List<Object> list = new ArrayList<Object>();
		for (Store.Department d : store.departments.values()) {
			if (keyword == null || d.name.contains(keyword)) {
				list.add(Store.obj("id", String.valueOf(d.id), "name", d.name));
			}
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	/** doctor.hospital.hospitalId, doctor.department.departmentId, startIndex, pageCnt -> Doctor list. */
	private Reply doctorsByHospitalAndDepartment(Request r) {
		String hospitalId = r.get("doctor.hospital.hospitalId");
		int departmentId = Store.parseInt(r.get("doctor.department.departmentId"), -1);
		List<Object> list = new ArrayList<Object>();
		for (Store.Doctor d : store.doctors.values()) {
			if (d.hospitalId.equals(hospitalId) && (departmentId < 0 || d.departmentId == departmentId)) {
				list.add(store.doctorJson(d));
			}
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	/** doctor.doctorId -> Doctor (also where a doctor's QR code points). */
	private Reply detail(Request r) {
		Store.Doctor d = store.doctors.get(r.get("doctor.doctorId"));
		return d == null ? Reply.fail(StubServer.BAD_PARAMETER) : Reply.ok(store.doctorJson(d));
	}

	/** doctorWhenDetailIn.id -> DoctorWhenViewOut. */
	private Reply detailNew(Request r) {
		Store.Doctor d = store.doctors.get(r.get("doctorWhenDetailIn.id"));
		return d == null ? Reply.fail(StubServer.BAD_PARAMETER) : Reply.ok(store.doctorViewJson(d));
	}

	/**
	 * recommendDoctorIn.patientId, recommendDoctorIn.departmentId (0: any), recommendDoctorIn.orderBy
	 * (0 rating, 1 fee, high to low), startIndex, pageCnt -> DoctorWhenFindOnLineOut list.
	 */
	private Reply recommend(Request r) {
		int departmentId = Store.parseInt(r.get("recommendDoctorIn.departmentId"), 0);
		final boolean byFee = "1".equals(r.get("recommendDoctorIn.orderBy"));
		List<Store.Doctor> found = new ArrayList<Store.Doctor>();
		for (Store.Doctor d : store.doctors.values()) {
			if (departmentId == 0 || d.departmentId == departmentId) {
				found.add(d);
			}
		}
		Collections.sort(found, new Comparator<Store.Doctor>() {
			@Override
			public int compare(Store.Doctor a, Store.Doctor b) {
				return byFee ? Double.compare(b.consultationFee, a.consultationFee) : Double.compare(b.commentStore, a.commentStore);
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Store.Doctor d : found) {
			list.add(store.doctorOnlineJson(d));
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	/** doctor.doctorId (the app sends its patient id; none: the signed-in one) -> the card's path under /dpc/. */
	private Reply qrCode(Request r) {
		String id = r.get("doctor.doctorId");
		if (id == null) {
			id = store.currentPatientId;
		}
		return id == null ? Reply.fail(StubServer.BAD_PARAMETER) : Reply.ok(Images.qrCodePath(id));
	}

	/** contact.contactFrom.doctorId (empty: the signed-in user), startIndex, pageCnt -> Contact list. */
	private Reply contacts(Request r, boolean accepted) {
		Store.Patient me = store.patientOrCurrent(r.get("contact.contactFrom.doctorId"));
		if (me == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		List<Object> list = new ArrayList<Object>();
		for (Store.Contact c : store.contacts) {
			if (c.ownerId.equals(me.id) && c.accepted == accepted) {
				list.add(store.contactJson(c));
			}
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	/** contact.contactFrom.doctorId (empty: the signed-in user), contact.contactTo.doctorId -> Contact, accepted. */
	private Reply addContact(Request r) {
		Store.Patient me = store.patientOrCurrent(r.get("contact.contactFrom.doctorId"));
		String doctorId = r.get("contact.contactTo.doctorId");
		if (me == null || doctorId == null || !store.doctors.containsKey(doctorId)) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		Store.Contact found = null;
		for (Store.Contact c : store.contacts) {
			if (c.ownerId.equals(me.id) && c.doctorId.equals(doctorId)) {
				found = c;
			}
		}
		if (found == null) {
			found = store.newContact();
			found.ownerId = me.id;
			found.doctorId = doctorId;
		}
		found.accepted = true;
		return Reply.ok(store.contactJson(found));
	}

	/** contact.contactId. */
	private Reply deleteContact(Request r) {
		int id = Store.parseInt(r.get("contact.contactId"), -1);
		for (Iterator<Store.Contact> it = store.contacts.iterator(); it.hasNext();) {
			if (it.next().id == id) {
				it.remove();
				return Reply.ok("");
			}
		}
		return Reply.fail(StubServer.BAD_PARAMETER);
	}

	/** doctor.doctorId (the owner; empty: the signed-in user), startIndex, pageCnt -> BlockList list. */
	private Reply blockList(Request r) {
		Store.Patient me = store.patientOrCurrent(r.get("doctor.doctorId"));
		if (me == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		List<Object> list = new ArrayList<Object>();
		for (Store.Block b : store.blocks) {
			if (b.ownerId.equals(me.id)) {
				list.add(store.blockJson(b));
			}
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	/** doctor.doctorId (the owner; empty: the signed-in user), patient.patientId (who is blocked) -> BlockList. */
	private Reply addBlock(Request r) {
		Store.Patient me = store.patientOrCurrent(r.get("doctor.doctorId"));
		String blocked = r.get("patient.patientId");
		if (me == null || blocked == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		Store.Block b = store.newBlock();
		b.ownerId = me.id;
		b.blockedId = blocked;
		return Reply.ok(store.blockJson(b));
	}

	/** blockIds: ids joined by ",". */
	private Reply deleteBlocks(Request r) {
		List<String> ids = Store.split(r.get("blockIds"));
		if (ids.isEmpty()) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		for (Iterator<Store.Block> it = store.blocks.iterator(); it.hasNext();) {
			if (ids.contains(String.valueOf(it.next().id))) {
				it.remove();
			}
		}
		return Reply.ok("");
	}
}
