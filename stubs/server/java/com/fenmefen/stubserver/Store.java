/*
 * Stand-in for the app's backend server: its memory store. It holds what the server knows (patients,
 * doctors, hospitals, records, inquiries and their messages, flows, contacts, uploaded files), is
 * filled from the data file data.json beside this package on the class path, and shapes each item
 * as the JSON the app's beans read (field names as the getters, in lowerCamel).
 */
package com.fenmefen.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Store {

	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	static final String DAY = "yyyy-MM-dd";

	static class Patient {
		String id;
		String phone;
		/** MD5 of the password, lower-case hex, as the app sends it; the data file gives it plain. */
		String password;
		String name;
		String sex;
		String birthday;
		String avatar;
		String qq;
		String wechat;
		String weibo;
		String cityId;
		int status;
		double balance;
	}

	static class City {
		String id;
		String name;
		String parent;
	}

	static class Department {
		int id;
		String name;
	}

	static class Hospital {
		String id;
		String name;
		String cityId;
		List<Integer> departments = new ArrayList<Integer>();
	}

	static class Doctor {
		String id;
		String name;
		String sex;
		String birthday;
		String title;
		String phone;
		String avatar;
		String specialty;
		String honor;
		String workingAge;
		String hospitalId;
		int departmentId;
		double fee;
		double consultationFee;
		double commentStore;
		int commentCount;
		int askedTimes;
	}

	static class Record {
		String id;
		String patientId;
		String patientAge;
		String hospitalId;
		Integer departmentId;
		String doctorId;
		/** The name typed by hand when no doctor of the list was picked. */
		String doctorName;
		String date;
		int daysAgo;
		String conclusion;
		String pictures;
		/** "1" made by the patient (the app lets it be edited), "0" made by a doctor. */
		String createBy;
	}

	/** One entry of a record's course of disease, written by a doctor. */
	static class Content {
		int id;
		String recordId;
		String doctorId;
		String content;
		String fileUrl;
		int daysAgo;
		Date time;
	}

	static class Inquiry {
		int id;
		String patientId;
		String recordId;
		String doctorId;
		List<String> consultationIds = new ArrayList<String>();
		String createBy;
		String flowId;
		/** False while an expert's fee is still to be paid (askExpertInquiry). */
		boolean active = true;
		boolean deleted;
		int daysAgo;
		Date start;
		Date end;
	}

	static class Message {
		int id;
		int inquiryId;
		int type;
		String content;
		String other;
		String sender;
		int senderType;
		int minutesAgo;
		Date sent;
		/** Whether the inquiry's patient has fetched it (doctors' messages only). */
		boolean delivered;
	}

	static class Flow {
		String id;
		String patientId;
		/** The doctor paid by an inquiry fee or a bill; null for a top-up. */
		String doctorId;
		double amount;
		/** 0 inquiry fee, 1 device, 2 red packet, 3 top-up, 4 withdrawal. */
		int type;
		/** 0 in progress, 1 done, 2 payment failed, 3 top-up failed. */
		int status;
		/** 0 balance, 1 Alipay, 2 WeChat. */
		Integer payFrom;
		int daysAgo;
		Date time;
		String outTradeNo;
	}

	static class Contact {
		int id;
		String ownerId;
		String doctorId;
		/** False for a new friend's request not yet accepted. */
		boolean accepted;
	}

	static class Block {
		int id;
		String ownerId;
		String blockedId;
	}

	static class Version {
		String version;
		String message;
		String forceUpgrade;
	}

	static class Feedback {
		String patientId;
		String text;
		Date time;
	}

	static class FileEntry {
		final byte[] data;
		final String contentType;

		FileEntry(byte[] data, String contentType) {
			this.data = data;
			this.contentType = contentType;
		}
	}

	/** What the data file holds, read with Gson by field name. */
	static class Data {
		Version version;
		List<City> cities;
		List<Department> departments;
		List<Hospital> hospitals;
		List<Doctor> doctors;
		List<Patient> patients;
		List<Record> records;
		List<Content> contents;
		List<Inquiry> inquiries;
		List<Message> messages;
		List<Flow> flows;
		List<Contact> contacts;
		List<Block> blocks;
		JsonObject health;
	}

	final Map<String, Patient> patients = new LinkedHashMap<String, Patient>();
	final Map<String, City> cities = new LinkedHashMap<String, City>();
	final Map<Integer, Department> departments = new LinkedHashMap<Integer, Department>();
	final Map<String, Hospital> hospitals = new LinkedHashMap<String, Hospital>();
	final Map<String, Doctor> doctors = new LinkedHashMap<String, Doctor>();
	final Map<String, Record> records = new LinkedHashMap<String, Record>();
	final List<Content> contents = new ArrayList<Content>();
	final Map<Integer, Inquiry> inquiries = new LinkedHashMap<Integer, Inquiry>();
	final List<Message> messages = new ArrayList<Message>();
	final Map<String, Flow> flows = new LinkedHashMap<String, Flow>();
	final List<Contact> contacts = new ArrayList<Contact>();
	final List<Block> blocks = new ArrayList<Block>();
	final List<Feedback> feedbacks = new ArrayList<Feedback>();
	/** Uploaded files and made images by path, as download?path= and /dpc/<path> serve them. */
	final Map<String, FileEntry> files = new HashMap<String, FileEntry>();
	/** The SMS code issued to each phone, until register or resetPwd uses it. */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	Version version;
	JsonObject health;
	/** The patient who signed in last: the app sends no id to some calls (contacts, block list). */
	String currentPatientId;

	private int nextPatient = 1;
	private int nextRecord = 1;
	private int nextContent = 1;
	private int nextInquiry = 1;
	private int nextMessage = 1;
	private int nextFlow = 1;
	private int nextContact = 1;
	private int nextBlock = 1;
	private int nextFile = 1;

	static Store load() {
		InputStream in = Store.class.getResourceAsStream("data.json");
		if (in == null) {
			throw new IllegalStateException("data.json of the server stand-in is not on the class path");
		}
		try {
			JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			Data data = new Gson().fromJson(json, Data.class);
			Store store = new Store();
			store.fill(data);
			return store;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// nothing left to read
			}
		}
	}

	private void fill(Data data) {
		version = data.version;
		health = data.health;
		for (City c : data.cities) {
			cities.put(c.id, c);
		}
		for (Department d : data.departments) {
			departments.put(d.id, d);
		}
		for (Hospital h : data.hospitals) {
			hospitals.put(h.id, h);
		}
		for (Doctor d : data.doctors) {
			doctors.put(d.id, d);
		}
		for (Patient p : data.patients) {
			p.password = md5(p.password);
			patients.put(p.id, p);
			nextPatient = Math.max(nextPatient, Integer.parseInt(p.id) + 1);
		}
		for (Record r : data.records) {
			r.date = new SimpleDateFormat(DAY, Locale.US).format(daysAgo(r.daysAgo, 0, 0));
			r.patientAge = age(patients.get(r.patientId).birthday);
			records.put(r.id, r);
			nextRecord = Math.max(nextRecord, Integer.parseInt(r.id) + 1);
		}
		for (Content c : data.contents) {
			c.time = daysAgo(c.daysAgo, 10, 30);
			contents.add(c);
			nextContent = Math.max(nextContent, c.id + 1);
		}
		for (Inquiry i : data.inquiries) {
			i.start = daysAgo(i.daysAgo, 9, 0);
			inquiries.put(i.id, i);
			nextInquiry = Math.max(nextInquiry, i.id + 1);
		}
		long now = Store.now();
		for (Message m : data.messages) {
			m.sent = new Date(now - m.minutesAgo * 60000L);
			messages.add(m);
			nextMessage = Math.max(nextMessage, m.id + 1);
		}
		for (Flow f : data.flows) {
			f.time = daysAgo(f.daysAgo, 11, 0);
			flows.put(f.id, f);
		}
		nextFlow = data.flows.size() + 1;
		for (Contact c : data.contacts) {
			contacts.add(c);
			nextContact = Math.max(nextContact, c.id + 1);
		}
		for (Block b : data.blocks) {
			blocks.add(b);
			nextBlock = Math.max(nextBlock, b.id + 1);
		}
	}

	/**
	 * The wall-clock time. Read through Date: under Robolectric a direct System.currentTimeMillis()
	 * in the app's classes is answered from the looper's clock, not the wall clock.
	 */
	static long now() {
		return new Date().getTime();
	}

	/** Midnight of the day n days before today, plus the given hour and minute; now if that is still to come. */
	static Date daysAgo(int n, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -n);
		return new Date(Math.min(c.getTimeInMillis(), now()));
	}

	static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	static String md5(String text) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- new items -------------------------------------------------------------------------

	Patient newPatient() {
		Patient p = new Patient();
		p.id = String.valueOf(nextPatient++);
		patients.put(p.id, p);
		return p;
	}

	Record newRecord() {
		Record r = new Record();
		r.id = String.valueOf(nextRecord++);
		records.put(r.id, r);
		return r;
	}

	Content newContent() {
		Content c = new Content();
		c.id = nextContent++;
		c.time = new Date();
		contents.add(c);
		return c;
	}

	Inquiry newInquiry() {
		Inquiry i = new Inquiry();
		i.id = nextInquiry++;
		i.start = new Date();
		inquiries.put(i.id, i);
		return i;
	}

	Message newMessage() {
		Message m = new Message();
		m.id = nextMessage++;
		m.sent = new Date();
		messages.add(m);
		return m;
	}

	/** Order numbers as the day and a running number, e.g. 202601050007. */
	Flow newFlow() {
		Flow f = new Flow();
		f.time = new Date();
		f.id = format(f.time, "yyyyMMdd") + String.format(Locale.US, "%04d", nextFlow++);
		f.outTradeNo = f.id;
		flows.put(f.id, f);
		return f;
	}

	Contact newContact() {
		Contact c = new Contact();
		c.id = nextContact++;
		contacts.add(c);
		return c;
	}

	Block newBlock() {
		Block b = new Block();
		b.id = nextBlock++;
		blocks.add(b);
		return b;
	}

	String newFile(String folder, byte[] data, String contentType) {
		String path = folder + "/" + format(new Date(), "yyyyMMdd") + "_" + (nextFile++);
		files.put(path, new FileEntry(data, contentType));
		return path;
	}

	// ---- look-ups --------------------------------------------------------------------------

	Patient patientByPhone(String phone) {
		for (Patient p : patients.values()) {
			if (phone != null && phone.equals(p.phone)) {
				return p;
			}
		}
		return null;
	}

	/** The patient of the id, or the signed-in patient when the app sent no id. */
	Patient patientOrCurrent(String id) {
		if (id == null || id.isEmpty() || id.equals("0")) {
			id = currentPatientId;
		}
		return id == null ? null : patients.get(id);
	}

	List<Message> messagesOf(int inquiryId) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.inquiryId == inquiryId) {
				list.add(m);
			}
		}
		return list;
	}

	/** Whether an inquiry may be used: free, or its fee is paid. */
	boolean isPaid(Inquiry i) {
		if (i.flowId == null) {
			return true;
		}
		Flow f = flows.get(i.flowId);
		return f == null || f.status == 1;
	}

	// ---- JSON shapes (the app's beans) -----------------------------------------------------

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] != null) {
				map.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		}
		return map;
	}

	/** City (yhtp.City): the id is the code, as CityXmlPaser makes them. */
	Map<String, Object> cityJson(String cityId) {
		City c = cityId == null ? null : cities.get(cityId);
		if (c == null) {
			return cityId == null ? null : obj("cityId", cityId, "cityCode", cityId);
		}
		return obj("cityId", c.id, "cityCode", c.id, "cityName", c.name, "cityParentCode", c.parent, "cityLevel", "2");
	}

	/** Patient. */
	Map<String, Object> patientJson(Patient p) {
		return obj("patientId", p.id, "patientTeleno", p.phone, "patientName", p.name, "patientSex", p.sex,
				"patientBirthday", p.birthday, "patientAvatar", p.avatar, "patientQQ", p.qq,
				"patientWechatId", p.wechat, "patientWeibo", p.weibo, "city", cityJson(p.cityId),
				"patientStatus", p.status);
	}

	/** Hospital. */
	Map<String, Object> hospitalJson(Hospital h) {
		return h == null ? null : obj("hospitalId", h.id, "hospitalName", h.name, "city", cityJson(h.cityId));
	}

	/** Department. */
	Map<String, Object> departmentJson(Integer id) {
		Department d = id == null ? null : departments.get(id);
		return d == null ? null : obj("departmentId", d.id, "departmentName", d.name);
	}

	/** Doctor, with its hospital, department and statistics (DoctorStatistic). */
	Map<String, Object> doctorJson(Doctor d) {
		Map<String, Object> statistic = obj("statisticId", d.id, "commentStore", String.valueOf(d.commentStore),
				"commentCount", String.valueOf(d.commentCount), "askedTimes", String.valueOf(d.askedTimes));
		return obj("doctorId", d.id, "doctorName", d.name, "doctorSex", d.sex, "doctorBirthday", d.birthday,
				"doctorTitle", d.title, "doctorTeleno", d.phone, "doctorAvatar", d.avatar,
				"doctorWorkingAge", d.workingAge, "doctorFee", String.valueOf(d.fee),
				"consultationFee", String.valueOf(d.consultationFee), "doctorIsactive", "1",
				"hospital", hospitalJson(hospitals.get(d.hospitalId)), "department", departmentJson(d.departmentId),
				"doctorStatistic", statistic);
	}

	/** DoctorWhenViewOut (getDetailDoctorNew). */
	Map<String, Object> doctorViewJson(Doctor d) {
		Hospital h = hospitals.get(d.hospitalId);
		Department dep = departments.get(d.departmentId);
		return obj("id", Integer.valueOf(d.id), "name", d.name, "avatar", d.avatar, "doctorSex", Integer.valueOf(d.sex),
				"age", age(d.birthday), "hospitalName", h == null ? null : h.name,
				"departmentName", dep == null ? null : dep.name, "doctorFee", d.fee, "consultationFee", d.consultationFee,
				"doctorTitle", d.title, "askedTimes", d.askedTimes, "commentCount", d.commentCount,
				"commentStore", d.commentStore, "doctorSpecialty", d.specialty, "doctorHonor", d.honor);
	}

	/** DoctorWhenFindOnLineOut (recommendDoctor). */
	Map<String, Object> doctorOnlineJson(Doctor d) {
		Hospital h = hospitals.get(d.hospitalId);
		Department dep = departments.get(d.departmentId);
		return obj("doctorId", Integer.valueOf(d.id), "doctorName", d.name, "doctorAvatar", d.avatar,
				"doctorTitle", d.title, "consultationFee", d.consultationFee,
				"departmentName", dep == null ? null : dep.name, "hospitalName", h == null ? null : h.name,
				"commentStore", d.commentStore, "doctorSpecialty", d.specialty);
	}

	/** A patient shown where the app reads a Doctor (contacts: contactFrom is the user). */
	Map<String, Object> patientAsDoctorJson(Patient p) {
		return obj("doctorId", p.id, "doctorName", p.name, "doctorSex", p.sex, "doctorAvatar", p.avatar,
				"doctorTeleno", p.phone);
	}

	static String age(String birthday) {
		if (birthday == null || birthday.length() < 4) {
			return null;
		}
		return (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4))) + "岁";
	}

	/** MedicalRecord; a doctor typed by hand keeps the empty doctorId that the app sends for it. */
	Map<String, Object> recordJson(Record r) {
		Patient p = patients.get(r.patientId);
		Doctor d = r.doctorId == null ? null : doctors.get(r.doctorId);
		Object doctor = d != null ? doctorJson(d) : (r.doctorName == null ? null : obj("doctorId", "", "doctorName", r.doctorName));
		return obj("recordId", r.id, "patient", p == null ? null : patientJson(p), "patientAge", r.patientAge,
				"hospital", hospitalJson(hospitals.get(r.hospitalId)), "department", departmentJson(r.departmentId),
				"doctor", doctor, "medicalDate", r.date, "medicalConclusion", r.conclusion,
				"medicalPictures", r.pictures, "createBy", r.createBy);
	}

	/** MedicalContentOut. */
	Map<String, Object> contentJson(Content c) {
		Doctor d = doctors.get(c.doctorId);
		return obj("contentId", c.id, "doctorName", d == null ? null : d.name, "doctorTitle", d == null ? null : d.title,
				"content", c.content, "fileUrl", c.fileUrl, "addTime", format(c.time, TIME));
	}

	/** PatientFlow. */
	Map<String, Object> patientFlowJson(Flow f) {
		Patient p = patients.get(f.patientId);
		return obj("patientFlowId", f.id, "patient", p == null ? null : patientJson(p), "patientFlowAmount", f.amount,
				"patientFlowType", f.type, "payFrom", f.payFrom, "patientFlowTime", format(f.time, TIME),
				"patientFlowStatus", f.status, "outTradeNO", f.outTradeNo);
	}

	/** Flow (the bill detail), with the paid side in others. */
	Map<String, Object> flowJson(Flow f) {
		List<Object> others = new ArrayList<Object>();
		Doctor d = f.doctorId == null ? null : doctors.get(f.doctorId);
		if (d != null) {
			others.add(obj("name", d.name, "fee", f.amount));
		}
		return obj("flowId", f.id, "userId", Integer.valueOf(f.patientId), "flowAmount", f.amount, "flowType", f.type,
				"payFrom", f.payFrom == null ? -1 : f.payFrom, "flowTime", format(f.time, TIME),
				"outTradeNO", f.outTradeNo, "flowStatus", f.status, "others", others);
	}

	/** Inquiry. */
	Map<String, Object> inquiryJson(Inquiry i) {
		Record r = records.get(i.recordId);
		Doctor d = doctors.get(i.doctorId);
		Flow f = i.flowId == null ? null : flows.get(i.flowId);
		StringBuilder ids = new StringBuilder();
		for (String id : i.consultationIds) {
			ids.append(ids.length() == 0 ? "" : ",").append(id);
		}
		return obj("inquiryId", i.id, "medicalRecord", r == null ? null : recordJson(r),
				"mainDoctor", d == null ? null : doctorJson(d), "patientFlow", f == null ? null : patientFlowJson(f),
				"inquiryStartTime", format(i.start, TIME), "inquiryEndTime", format(i.end, TIME),
				"consultationIds", ids.toString());
	}

	/** PatientInquiry: a row of the inquiry list, with the patient's undelivered messages counted. */
	Map<String, Object> patientInquiryJson(Inquiry i) {
		Doctor d = doctors.get(i.doctorId);
		List<Object> others = new ArrayList<Object>();
		for (String id : i.consultationIds) {
			Doctor o = doctors.get(id);
			if (o != null) {
				others.add(doctorJson(o));
			}
		}
		int unread = 0;
		for (Message m : messagesOf(i.id)) {
			if (m.senderType == 0 && !m.delivered) {
				unread++;
			}
		}
		return obj("inquiryId", i.id, "medicalRecordId", i.recordId == null ? null : Integer.valueOf(i.recordId),
				"patientId", Integer.valueOf(i.patientId), "doctorId", d == null ? null : Integer.valueOf(d.id),
				"doctorName", d == null ? null : d.name, "doctorAvatar", d == null ? null : d.avatar,
				"doctorTile", d == null ? null : d.title, "doctors", others, "unreadMessageNum", unread);
	}

	/** InquiryMessage (the server's fields: not the app's local ones). */
	Map<String, Object> messageJson(Message m) {
		String avatar = null;
		if (m.senderType == 0) {
			Doctor d = doctors.get(m.sender);
			avatar = d == null ? null : d.avatar;
		} else {
			Patient p = patients.get(m.sender);
			avatar = p == null ? null : p.avatar;
		}
		return obj("messageId", m.id, "inquiryMessageType", m.type, "inquiryId", m.inquiryId,
				"inquiryMessageContent", m.content, "sender", m.sender == null ? null : Integer.valueOf(m.sender),
				"senderType", m.senderType, "dateSended", format(m.sent, TIME), "other", m.other,
				"senderAvatar", avatar);
	}

	/** Contact: from the user (shown as a Doctor) to a doctor. */
	Map<String, Object> contactJson(Contact c) {
		Patient p = patients.get(c.ownerId);
		Doctor d = doctors.get(c.doctorId);
		return obj("contactId", c.id, "contactFrom", p == null ? null : patientAsDoctorJson(p),
				"contactTo", d == null ? null : doctorJson(d));
	}

	/** BlockList: who is blocked, shown as a Patient (a doctor or a patient). */
	Map<String, Object> blockJson(Block b) {
		Object shown;
		Doctor d = doctors.get(b.blockedId);
		Patient p = patients.get(b.blockedId);
		if (d != null) {
			shown = obj("patientId", d.id, "patientName", d.name, "patientSex", d.sex, "patientAvatar", d.avatar);
		} else if (p != null) {
			shown = patientJson(p);
		} else {
			shown = obj("patientId", b.blockedId);
		}
		return obj("blockId", b.id, "patient", shown);
	}

	static List<Object> page(List<?> all, String startIndex, String pageCnt) {
		int start = parseInt(startIndex, 0);
		int count = parseInt(pageCnt, Integer.MAX_VALUE);
		List<Object> list = new ArrayList<Object>();
		for (int i = Math.max(start, 0); i < all.size() && list.size() < count; i++) {
			list.add(all.get(i));
		}
		return list;
	}

	static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	static long parseLong(String text, long fallback) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	static List<String> split(String text) {
		List<String> list = new ArrayList<String>();
		if (text != null) {
			for (String s : Arrays.asList(text.split(","))) {
				if (!s.trim().isEmpty()) {
					list.add(s.trim());
				}
			}
		}
		return list;
	}
}
