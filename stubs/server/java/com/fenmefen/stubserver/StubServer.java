/*
 * Stand-in for the app's backend server: a plain Java program on the JDK's com.sun.net.httpserver
 * with a memory store. Every endpoint is "/dpc/" + the name the app passes to MyConfig.getUrlByName
 * and answers {"responseCode":"0","returnObject":...} (codes as in ui/HttpStatusEnum.java). It reads
 * GET queries, POST/PUT forms (application/x-www-form-urlencoded) and multipart bodies (upload).
 * Doctors, hospitals, departments, seed users and the rule for the health readings come from
 * data.json on the class path. Tests start it in their JVM and may call the plain methods below.
 */
package com.fenmefen.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

	/** Codes of ui/HttpStatusEnum.java this server answers. */
	static final String OK = "0";
	/** A parameter is missing or names nothing the server holds. */
	static final String BAD_PARAMETER = "1";
	static final String NO_SUCH_USER = "101";
	static final String WRONG_PASSWORD = "102";
	static final String USER_EXISTS = "103";
	static final String WRONG_SMS_CODE = "104";
	/** The flow is paid already (PayConfirmActivity shows the paid state for it). */
	static final String FLOW_PAID = "509";
	static final String BALANCE_NOT_ENOUGH = "510";
	static final String WRONG_AMOUNT = "511";

	/** One endpoint: the parameters it was sent in, the answer out. */
	interface Route {
		Reply handle(Request request);
	}

	/** What a call was sent: its parameters (query and form) and its multipart files. */
	static class Request {
		final String name;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		Request(String name) {
			this.name = name;
		}

		/** The value, or null when it was not sent or sent empty. */
		String get(String key) {
			String value = params.get(key);
			return value == null || value.isEmpty() || value.equals("null") ? null : value;
		}
	}

	/** The answer of an endpoint: its responseCode and returnObject. */
	static class Reply {
		final String code;
		final Object value;

		Reply(String code, Object value) {
			this.code = code;
			this.value = value;
		}

		static Reply ok(Object value) {
			return new Reply(OK, value);
		}

		static Reply fail(String code) {
			return new Reply(code, "");
		}

		/** The whole body as it is, without responseCode and returnObject. */
		static Reply raw(Object body) {
			return new Reply(null, body);
		}
	}

	private final Store store;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HealthHandler health;
	private final InquiryHandler inquiry;
	private final BillingHandler billing;
	private final UserHandler users;
	private HttpServer http;
	private int port;

	StubServer(Store store) {
		this.store = store;
		users = new UserHandler(store);
		inquiry = new InquiryHandler(store);
		billing = new BillingHandler(store);
		health = new HealthHandler(store);
		users.register(routes);
		new DoctorHandler(store).register(routes);
		new RecordHandler(store).register(routes);
		inquiry.register(routes);
		billing.register(routes);
		health.register(routes);
	}

	/** Starts a server with the data file's content on 127.0.0.1 at the port. */
	public static StubServer start(int port) {
		StubServer server = new StubServer(Store.load());
		try {
			server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
		}
		server.port = server.http.getAddress().getPort();
		server.http.createContext("/", server::exchange);
		server.http.start();
		return server;
	}

	/** Stops at once and frees the port. */
	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public int getPort() {
		return port;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("server stand-in on http://127.0.0.1:" + port + "/dpc/");
	}

	// ---- HTTP ------------------------------------------------------------------------------

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!path.startsWith("/dpc/")) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = path.substring("/dpc/".length());
			Request request = new Request(name);
			readQuery(ex.getRequestURI().getRawQuery(), request.params);
			readBody(ex, request);
			synchronized (store) {
				if (name.equals("download")) {
					serveFile(ex, request.get("path"));
					return;
				}
				Route route = routes.get(name);
				if (route == null) {
					// /dpc/<path> serves a stored file too (the doctor QR code of getDRCodeDoctor).
					serveFile(ex, name);
					return;
				}
				Reply reply = route.handle(request);
				Object body = reply.value;
				if (reply.code != null) {
					Map<String, Object> wrapped = new LinkedHashMap<String, Object>();
					wrapped.put("responseCode", reply.code);
					wrapped.put("returnObject", reply.value == null ? "" : reply.value);
					body = wrapped;
				}
				send(ex, 200, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		Store.FileEntry file = path == null ? null : store.files.get(path);
		if (file == null && path != null && path.startsWith(Images.FOLDER + "/")) {
			file = Images.make(store, path);
		}
		if (file == null) {
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, file.contentType, file.data);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static void readBody(HttpExchange ex, Request request) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) {
			return;
		}
		String lower = type.toLowerCase();
		if (lower.startsWith("multipart/form-data")) {
			int at = lower.indexOf("boundary=");
			if (at >= 0) {
				String boundary = type.substring(at + "boundary=".length()).replace("\"", "");
				int end = boundary.indexOf(';');
				readMultipart(body, end < 0 ? boundary : boundary.substring(0, end), request);
			}
		} else if (lower.startsWith("application/x-www-form-urlencoded")) {
			readQuery(new String(body, StandardCharsets.UTF_8), request.params);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** name=value pairs joined by "&", URL-encoded in UTF-8. */
	static void readQuery(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			params.put(key, value);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			// not %-encoded as it should be: kept as sent
			return text;
		}
	}

	/** Splits a multipart body at the boundary; file parts go to files, others to params. */
	private static void readMultipart(byte[] body, String boundary, Request request) {
		byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> starts = new ArrayList<Integer>();
		for (int i = indexOf(body, marker, 0); i >= 0; i = indexOf(body, marker, i + marker.length)) {
			starts.add(i);
		}
		for (int k = 0; k + 1 < starts.size(); k++) {
			int from = starts.get(k) + marker.length + 2;
			int to = starts.get(k + 1) - 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			if (headerEnd < 0 || headerEnd > to) {
				continue;
			}
			String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
			String name = headerValue(headers, "name");
			if (name == null) {
				continue;
			}
			byte[] data = new byte[Math.max(0, to - (headerEnd + 4))];
			System.arraycopy(body, headerEnd + 4, data, 0, data.length);
			if (headerValue(headers, "filename") != null || headers.toLowerCase().contains("content-type: application/octet-stream")) {
				request.files.put(name, data);
			} else {
				request.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static String headerValue(String headers, String key) {
		String needle = "; " + key + "=\"";
		int at = headers.indexOf(needle);
		if (at < 0) {
			return null;
		}
		int start = at + needle.length();
		int end = headers.indexOf('"', start);
		return end < 0 ? null : headers.substring(start, end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- for tests -------------------------------------------------------------------------

	/** Marks an Alipay or WeChat payment or top-up as paid, as the payment service would. */
	public boolean markFlowPaid(String flowId) {
		synchronized (store) {
			return billing.markPaid(flowId);
		}
	}

	/** The SMS code register_sendCode issued to the phone (null when none is pending). */
	public String getSmsCode(String phone) {
		synchronized (store) {
			return store.smsCodes.get(phone);
		}
	}

	/** Registers a patient with a complete profile; returns its id. */
	public String addPatient(String phone, String password, String name) {
		synchronized (store) {
			Store.Patient p = store.newPatient();
			p.phone = phone;
			p.password = Store.md5(password);
			p.name = name;
			p.sex = "0";
			p.birthday = "1990-01-01";
			p.status = 1;
			return p.id;
		}
	}

	/**
	 * Makes the patient the signed-in one, as a sign-in does: contacts, new friends, block list and
	 * QR card, which the app asks for without an id, answer for this patient.
	 */
	public void setSignedInPatient(String patientId) {
		synchronized (store) {
			store.currentPatientId = patientId;
		}
	}

	/** The patient with the phone, shaped as the app's Patient bean (null when not registered). */
	public Map<String, Object> getPatient(String phone) {
		synchronized (store) {
			Store.Patient p = store.patientByPhone(phone);
			return p == null ? null : store.patientJson(p);
		}
	}

	/** Whether the phone's password (as typed, not MD5) is the one the server holds. */
	public boolean checkPassword(String phone, String password) {
		synchronized (store) {
			Store.Patient p = store.patientByPhone(phone);
			return p != null && Store.md5(password).equalsIgnoreCase(p.password);
		}
	}

	public double getBalance(String patientId) {
		synchronized (store) {
			return store.patients.get(patientId).balance;
		}
	}

	public void setBalance(String patientId, double balance) {
		synchronized (store) {
			store.patients.get(patientId).balance = balance;
		}
	}

	/** A doctor's bill to a patient: a new unpaid flow; returns its id (for a bill message's other). */
	public String createBill(String patientId, String doctorId, double amount) {
		synchronized (store) {
			return billing.newBill(patientId, doctorId, amount).id;
		}
	}

	/** The flow shaped as PatientFlow (null when unknown). */
	public Map<String, Object> getFlow(String flowId) {
		synchronized (store) {
			Store.Flow f = store.flows.get(flowId);
			return f == null ? null : store.patientFlowJson(f);
		}
	}

	/** The patient's flows, newest first, shaped as PatientFlow. */
	public List<Map<String, Object>> getFlows(String patientId) {
		synchronized (store) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Flow f : billing.flowsOf(patientId)) {
				list.add(store.patientFlowJson(f));
			}
			return list;
		}
	}

	/**
	 * A doctor's message to an inquiry, through the same code as the addInquiryMessage endpoint
	 * (type 1 text, 2 image, 4 voice, 0 bill with the flow id in other); returns the message id.
	 */
	public int addDoctorMessage(int inquiryId, String doctorId, int type, String content, String other) {
		synchronized (store) {
			Request request = new Request("addInquiryMessage");
			request.params.put("inquiryMessage.inquiryId", String.valueOf(inquiryId));
			request.params.put("inquiryMessage.inquiryMessageType", String.valueOf(type));
			request.params.put("inquiryMessage.inquiryMessageContent", content);
			request.params.put("inquiryMessage.sender", doctorId);
			request.params.put("inquiryMessage.senderType", "0");
			if (other != null) {
				request.params.put("inquiryMessage.other", other);
			}
			Reply reply = routes.get("addInquiryMessage").handle(request);
			if (!OK.equals(reply.code)) {
				throw new IllegalArgumentException("no inquiry " + inquiryId + " or doctor " + doctorId);
			}
			return (Integer) ((Map<?, ?>) reply.value).get("messageId");
		}
	}

	/** The inquiry's messages in order, shaped as InquiryMessage. */
	public List<Map<String, Object>> getMessages(int inquiryId) {
		synchronized (store) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Message m : store.messagesOf(inquiryId)) {
				list.add(store.messageJson(m));
			}
			return list;
		}
	}

	/** The patient's inquiries that the list shows, shaped as PatientInquiry. */
	public List<Map<String, Object>> getInquiries(String patientId) {
		synchronized (store) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Inquiry i : inquiry.listOf(patientId)) {
				list.add(store.patientInquiryJson(i));
			}
			return list;
		}
	}

	/** The patient's records, newest first, shaped as MedicalRecord. */
	public List<Map<String, Object>> getRecords(String patientId) {
		synchronized (store) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Record r : RecordHandler.recordsOf(store, patientId)) {
				list.add(store.recordJson(r));
			}
			return list;
		}
	}

	/** A doctor's entry in a record's course of disease; returns its id. */
	public int addRecordContent(String recordId, String doctorId, String content, String fileUrl) {
		synchronized (store) {
			Store.Content c = store.newContent();
			c.recordId = recordId;
			c.doctorId = doctorId;
			c.content = content;
			c.fileUrl = fileUrl;
			return c.id;
		}
	}

	/** The texts sent through feedBack, in order. */
	public List<String> getFeedbacks() {
		synchronized (store) {
			List<String> list = new ArrayList<String>();
			for (Store.Feedback f : store.feedbacks) {
				list.add(f.text);
			}
			return list;
		}
	}

	/** The bytes stored at an upload path (null when none). */
	public byte[] getFile(String path) {
		synchronized (store) {
			Store.FileEntry f = store.files.get(path);
			return f == null ? null : f.data;
		}
	}

	/** The signed-in user's contacts: accepted ones (newFriends false) or requests (true), as Contact. */
	public List<Map<String, Object>> getContacts(String patientId, boolean newFriends) {
		synchronized (store) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Contact c : store.contacts) {
				if (c.ownerId.equals(patientId) && c.accepted != newFriends) {
					list.add(store.contactJson(c));
				}
			}
			return list;
		}
	}

	/** The patient's block list, shaped as BlockList. */
	public List<Map<String, Object>> getBlockList(String patientId) {
		synchronized (store) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Block b : store.blocks) {
				if (b.ownerId.equals(patientId)) {
					list.add(store.blockJson(b));
				}
			}
			return list;
		}
	}

	/** Sets the version checkUpdate answers (forceUpgrade "1" forces it). */
	public void setLatestVersion(String version, String message, String forceUpgrade) {
		synchronized (store) {
			store.version.version = version;
			store.version.message = message;
			store.version.forceUpgrade = forceUpgrade;
		}
	}

	/** The text a doctor's QR code holds: the address of getDetailDoctor for the doctor. */
	public String qrCodeText(String doctorId) {
		return "http://127.0.0.1:" + port + "/dpc/getDetailDoctor?doctor.doctorId=" + doctorId;
	}

	/**
	 * What a health endpoint answers for the patient and time (ms), e.g. "getHeartbeatByDate",
	 * as its returnObject shaped in maps and lists.
	 */
	public Map<String, Object> getHealth(String endpoint, String patientId, long startTime) {
		synchronized (store) {
			Request request = new Request(endpoint);
			request.params.put("inquiry.medicalRecord.patient.patientId", patientId);
			request.params.put("startTime", String.valueOf(startTime));
			@SuppressWarnings("unchecked")
			Map<String, Object> value = (Map<String, Object>) routes.get(endpoint).handle(request).value;
			return value;
		}
	}
}
