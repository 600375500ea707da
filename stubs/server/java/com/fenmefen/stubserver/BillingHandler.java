/*
 * Stand-in for the app's backend server: the patient's balance, flows (bills, fees, top-ups) and
 * payments. Paying from the balance is real: it deducts the balance, or is refused when the
 * balance is short. An Alipay or WeChat payment or top-up stays unpaid (checkDonePatientFlow
 * answers false) until a test's own call StubServer.markFlowPaid marks it paid, as the payment
 * service would.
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

class BillingHandler {

	private final Store store;

	BillingHandler(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> routes) {
		routes.put("getBalance", this::balance);
		routes.put("rechargePatientFlow", this::recharge);
		routes.put("payByWXpayPatientFlow", this::payByWeChat);
		routes.put("checkDonePatientFlow", this::checkDone);
		routes.put("getByFlowIdPatientFlow", this::byFlowId);
		routes.put("payByBalancePatientFlow", this::payByBalance);
		routes.put("getAllPatientFlow", this::list);
		routes.put("getAllBillList", this::list);
		routes.put("getFlowDetailPatientFlow", this::detail);
		routes.put("getBillDetail", this::detail);
		routes.put("askExpertInquiry", this::askExpert);
	}

	/** A doctor's bill: an unpaid inquiry fee from the patient to the doctor. */
	Store.Flow newBill(String patientId, String doctorId, double amount) {
		Store.Flow f = store.newFlow();
		f.patientId = patientId;
		f.doctorId = doctorId;
		f.amount = amount;
		f.type = 0;
		f.status = 0;
		return f;
	}

	/** Paid as the payment service reports it; a top-up adds to the balance. */
	boolean markPaid(String flowId) {
		Store.Flow f = store.flows.get(flowId);
		if (f == null) {
			return false;
		}
		if (f.status != 1) {
			f.status = 1;
			if (f.type == 3) {
				Store.Patient p = store.patients.get(f.patientId);
				p.balance = round(p.balance + f.amount);
			}
		}
		return true;
	}

	/** The patient's flows, the latest first. */
	List<Store.Flow> flowsOf(String patientId) {
		List<Store.Flow> list = new ArrayList<Store.Flow>();
		for (Store.Flow f : store.flows.values()) {
			if (f.patientId.equals(patientId)) {
				list.add(f);
			}
		}
		Collections.sort(list, new Comparator<Store.Flow>() {
			@Override
			public int compare(Store.Flow a, Store.Flow b) {
				int byTime = b.time.compareTo(a.time);
				return byTime != 0 ? byTime : b.id.compareTo(a.id);
			}
		});
		return list;
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/** patientAccount.patient.patientId -> the balance in yuan. */
	private Reply balance(Request r) {
		Store.Patient p = store.patients.get(r.get("patientAccount.patient.patientId"));
		return p == null ? Reply.fail(StubServer.BAD_PARAMETER) : Reply.ok(p.balance);
	}

	/**
	 * patientFlow.patient.patientId, patientFlowAmount, patientFlowType (3), payFrom (1 Alipay, 2
	 * WeChat), clientIp -> a new unpaid top-up: its flow id (Alipay) or the WeChat order.
	 */
	private Reply recharge(Request r) {
		Store.Patient p = store.patients.get(r.get("patientFlow.patient.patientId"));
		if (p == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		double amount;
		try {
			amount = Double.parseDouble(r.get("patientFlow.patientFlowAmount"));
		} catch (Exception e) {
			return Reply.fail(StubServer.WRONG_AMOUNT);
		}
		if (!(amount > 0)) {
			return Reply.fail(StubServer.WRONG_AMOUNT);
		}
		Store.Flow f = store.newFlow();
		f.patientId = p.id;
		f.amount = round(amount);
		f.type = 3;
		f.status = 0;
		f.payFrom = Store.parseInt(r.get("patientFlow.payFrom"), 1);
		return Reply.ok(f.payFrom == 2 ? weChatOrder(f) : f.id);
	}

	/** What the app hands to the WeChat SDK for the flow. */
	private Map<String, Object> weChatOrder(Store.Flow f) {
		return Store.obj("prepay_id", "wx" + f.id, "flowId", f.id, "mch_id", "1000000001",
				"sign", Store.md5(f.id + f.amount).toUpperCase(), "appid", "YOUR_WX_APP_ID");
	}

	/** flowList.flowId, flowList.flowAmount, clientType, clientIp -> the WeChat order of the flow. */
	private Reply payByWeChat(Request r) {
		Store.Flow f = store.flows.get(r.get("flowList.flowId"));
		if (f == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		if (f.status == 1) {
			return Reply.fail(StubServer.FLOW_PAID);
		}
		f.payFrom = 2;
		return Reply.ok(weChatOrder(f));
	}

	/** patientFlow.patientFlowId -> true once the flow is paid. */
	private Reply checkDone(Request r) {
		Store.Flow f = store.flows.get(r.get("patientFlow.patientFlowId"));
		return f == null ? Reply.fail(StubServer.BAD_PARAMETER) : Reply.ok(f.status == 1);
	}

	/** patientFlow.patientFlowId -> PatientFlow; code 509 with it when it is paid already. */
	private Reply byFlowId(Request r) {
		Store.Flow f = store.flows.get(r.get("patientFlow.patientFlowId"));
		if (f == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		return new Reply(f.status == 1 ? StubServer.FLOW_PAID : StubServer.OK, store.patientFlowJson(f));
	}

	/** patientFlow.patient.patientId, patientFlow.patientFlowId: paid from the balance -> PatientFlow. */
	private Reply payByBalance(Request r) {
		Store.Flow f = store.flows.get(r.get("patientFlow.patientFlowId"));
		Store.Patient p = store.patients.get(r.get("patientFlow.patient.patientId"));
		if (f == null || p == null || !f.patientId.equals(p.id)) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		if (f.status == 1) {
			return Reply.fail(StubServer.FLOW_PAID);
		}
		if (p.balance < f.amount) {
			return Reply.fail(StubServer.BALANCE_NOT_ENOUGH);
		}
		p.balance = round(p.balance - f.amount);
		f.status = 1;
		f.payFrom = 0;
		return Reply.ok(store.patientFlowJson(f));
	}

	/**
	 * patientFlow.patient.patientId [, patientFlowStatus] [, patientFlowType], startIndex, pageCnt
	 * -> PatientFlow list, the latest first.
	 */
	private Reply list(Request r) {
		String patientId = r.get("patientFlow.patient.patientId");
		if (patientId == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		String status = r.get("patientFlow.patientFlowStatus");
		String type = r.get("patientFlow.patientFlowType");
		List<Object> list = new ArrayList<Object>();
		for (Store.Flow f : flowsOf(patientId)) {
			if ((status == null || status.equals(String.valueOf(f.status))) && (type == null || type.equals(String.valueOf(f.type)))) {
				list.add(store.patientFlowJson(f));
			}
		}
		return Reply.ok(Store.page(list, r.get("startIndex"), r.get("pageCnt")));
	}

	/** patientFlow.patientFlowId [, patientFlowType] -> Flow, with the doctor paid in others. */
	private Reply detail(Request r) {
		Store.Flow f = store.flows.get(r.get("patientFlow.patientFlowId"));
		return f == null ? Reply.fail(StubServer.BAD_PARAMETER) : Reply.ok(store.flowJson(f));
	}

	/**
	 * inquiry.medicalRecord.recordId, inquiry.mainDoctor.doctorId, inquiry.mainDoctor.doctorFee,
	 * inquiry.medicalRecord.patient.patientId -> Inquiry with its patientFlow: the expert's fee (as
	 * the server holds it) to pay; the inquiry opens (addInquiry) once it is paid.
	 */
	private Reply askExpert(Request r) {
		Store.Record record = store.records.get(r.get("inquiry.medicalRecord.recordId"));
		Store.Doctor doctor = store.doctors.get(r.get("inquiry.mainDoctor.doctorId"));
		if (record == null || doctor == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		Store.Inquiry i = store.newInquiry();
		i.patientId = record.patientId;
		i.recordId = record.id;
		i.doctorId = doctor.id;
		i.createBy = "1";
		i.active = false;
		i.flowId = newBill(record.patientId, doctor.id, doctor.fee).id;
		return Reply.ok(store.inquiryJson(i));
	}
}
