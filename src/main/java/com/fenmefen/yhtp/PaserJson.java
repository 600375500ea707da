/*
 * Turns JSON text into the app's bean objects, one public method per bean type. Each method
 * follows the same path. Null input returns a default value straight away. Otherwise the text is
 * checked or split with org.json, each object is mapped onto its class by a Gson instance built
 * for that call, and any exception is printed and swallowed. List methods always return a non-null
 * ArrayList in input order, while single-object methods return null or a blank bean. The methods
 * share no state and need no call order, and every call prints the raw input to standard output or
 * standard error.
 */
package com.fenmefen.yhtp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenmefen.yhtp.bean.BlockList;
import com.fenmefen.yhtp.bean.Breath;
import com.fenmefen.yhtp.bean.BreathDay;
import com.fenmefen.yhtp.bean.BreathMonth;
import com.fenmefen.yhtp.bean.BreathWeek;
import com.fenmefen.yhtp.bean.BreathYear;
import com.fenmefen.yhtp.bean.Contact;
import com.fenmefen.yhtp.bean.Department;
import com.fenmefen.yhtp.bean.Doctor;
import com.fenmefen.yhtp.bean.Flow;
import com.fenmefen.yhtp.bean.HeartBeat;
import com.fenmefen.yhtp.bean.HeartBeatMonth;
import com.fenmefen.yhtp.bean.HeartBeatWeek;
import com.fenmefen.yhtp.bean.HeartBeatYear;
import com.fenmefen.yhtp.bean.HeartbeatHour;
import com.fenmefen.yhtp.bean.Hospital;
import com.fenmefen.yhtp.bean.Inquiry;
import com.fenmefen.yhtp.bean.MedicalContentOut;
import com.fenmefen.yhtp.bean.MedicalRecord;
import com.fenmefen.yhtp.bean.MqttMessageObject;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.bean.PatientFlow;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.bean.Sleep;
import com.fenmefen.yhtp.bean.SleepDay;
import com.fenmefen.yhtp.bean.SleepMonth;
import com.fenmefen.yhtp.bean.SleepWeek;
import com.fenmefen.yhtp.bean.SleepYear;
import com.fenmefen.yhtp.bean.Version;
import com.fenmefen.yhtp.bean.WxUserInfo;
import com.fenmefen.yhtp.bean.delay.DoctorWhenFindOnLineOut;
import com.fenmefen.yhtp.bean.delay.DoctorWhenViewOut;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields and builds a fresh Gson inside each method, so one instance can serve any number
 * of calls. Gson maps JSON keys onto bean fields by name and ignores keys the bean lacks.
 */
public class PaserJson {
	// 获得病例
	public ArrayList<MedicalRecord> getMedicalRecords(String info) {
		// The list is created before the null check, so a null argument yields an empty list
		// rather than null and callers can iterate the result directly.
		ArrayList<MedicalRecord> list = new ArrayList<MedicalRecord>();
		if (info != null) {
			try {
				// Parsing with JSONArray first rejects malformed text or a top-level object such
				// as "{...}" before the loop starts, so such input comes back as an empty list.
				JSONArray myjson = new JSONArray(info);
				Gson gson = new Gson();
				// The whole raw payload is printed on every call, whatever its size.
				System.err.println("getMedicalRecords" + info);
				for (int i = 0; i < myjson.length(); i++) {
					// Each element is rendered back to text and handed to Gson, one record per
					// element. getJSONObject throws for any element that is not an object, such as
					// a number, string or JSON null. For example, "[{...},{...},7]" adds two beans
					// and then throws at index 2.
					MedicalRecord bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), MedicalRecord.class);
					list.add(bean);
				}
			} catch (Exception e) {
				// The exception is only printed, so the method still returns whatever was added
				// before the failure. In the example above the result holds two items, and callers
				// cannot tell a cut-off list from a complete one.
				e.printStackTrace();
			}
		}
		return list;
	}

	public MedicalRecord getMedicalRecord(String info) {
		// Null is returned both when info is null and when parsing fails, so a null result does
		// not say which happened.
		MedicalRecord list = null;
		if (info != null) {
			try {
				// The JSONObject step accepts only a top-level object, so "[...]" fails here and
				// the method returns null before Gson runs.
				JSONObject myjson = new JSONObject(info);
				Gson gson = new Gson();
				System.out.println("getMedicalRecords" + info);
				list = gson.fromJson(myjson.toString(), MedicalRecord.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	// 获得咨询s
	public ArrayList<Inquiry> getInquirys(String info) {
		ArrayList<Inquiry> list = new ArrayList<Inquiry>();
		if (info != null) {
			try {
				// Uses the same array-then-Gson loop as getMedicalRecords, including the partial
				// result when a later element fails.
				JSONArray myjson = new JSONArray(info);
				Gson gson = new Gson();
				System.err.println("getInquirys" + info);
				for (int i = 0; i < myjson.length(); i++) {
					Inquiry bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), Inquiry.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public Inquiry getOneInquiry(String info) {
		Inquiry flow = null;
		if (info != null) {
			try {
				JSONObject myjson = new JSONObject(info);
				// This Gson reads Date fields with the "yyyy-MM-dd HH:mm:ss" pattern, which
				// getInquirys does not set. An Inquiry that parses here may therefore fail there
				// if it carries such dates.
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getOneInquiry" + info);
				flow = gson.fromJson(myjson.toString(), Inquiry.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flow;
	}
	
	public ArrayList<PatientInquiry> getPatientInquirys(String info) {
		ArrayList<PatientInquiry> list = new ArrayList<PatientInquiry>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new Gson();
				// The log label names doctor inquiries although PatientInquiry beans are built, so
				// this output cannot be told apart by label from getInquiryMessages.
				System.out.println("getDoctorInquirys" + info);
				for (int i = 0; i < myjson.length(); i++) {
					PatientInquiry bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), PatientInquiry.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public PatientInquiry getPatientInquiry(String info) {
		// The local variable has the type's own name. PatientInquiry.class below is still a class
		// literal and names the type.
		PatientInquiry PatientInquiry = null;
		if (info != null) {
			try {
				JSONObject jsonObj = new JSONObject(info);
				Gson gson = new Gson();
				System.out.println("getDoctorInquiry=" + info);
				PatientInquiry = gson.fromJson(jsonObj.toString(),
						PatientInquiry.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return PatientInquiry;
	}
	// 获得咨询消息s
	public ArrayList<InquiryMessage> getInquiryMessages(String info) {
		ArrayList<InquiryMessage> list = new ArrayList<InquiryMessage>();
		if (info != null) {
			try {
				// Only the outer JSON array is checked by org.json. Each element then goes through
				// Gson without a date format.
				JSONArray myjson = new JSONArray(info);
				Gson gson = new Gson();
				System.err.println("getDoctorInquirys" + info);
				for (int i = 0; i < myjson.length(); i++) {
					InquiryMessage bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), InquiryMessage.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public InquiryMessage getInquiryMessage(String info) {
		InquiryMessage bean = null;
		if (info != null) {
			try {
				Gson gson = new Gson();
				System.err.println("getDoctorInquirys" + info);
				// The raw text goes straight to Gson without the org.json check. A top-level array
				// or malformed text makes fromJson throw, which is caught, and the method returns
				// null.
				bean = gson.fromJson(info, InquiryMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}
		
	// 获得联系人s
	public ArrayList<Contact> getContacts(String info) {
		// Returns an empty list for null input, and a prefix of the records when parsing stops
		// part way.
		ArrayList<Contact> list = new ArrayList<Contact>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new Gson();
				System.err.println("getContacts" + info);
				for (int i = 0; i < myjson.length(); i++) {
					Contact bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), Contact.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	// 获得黑名单s
	public ArrayList<BlockList> getBlockLists(String info) {
		// Records keep the order of the JSON array, because the loop walks indexes 0 to length
		// minus 1.
		ArrayList<BlockList> list = new ArrayList<BlockList>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new Gson();
				System.err.println("getBlockLists" + info);
				for (int i = 0; i < myjson.length(); i++) {
					BlockList bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), BlockList.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	// 获得医院
	public ArrayList<Hospital> getHospitals(String info) {
		// A payload that is not a JSON array, even one holding a single hospital object, yields an
		// empty list.
		ArrayList<Hospital> hospitals = new ArrayList<Hospital>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new Gson();
				System.err.println("getHospitals" + info);
				for (int i = 0; i < myjson.length(); i++) {
					Hospital bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), Hospital.class);
					hospitals.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return hospitals;
	}

	// 获得科室
	public ArrayList<Department> getDepartments(String info) {
		// The variable name starts with a capital but is a plain local list.
		ArrayList<Department> Departments = new ArrayList<Department>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new Gson();

				System.err.println("getDepartments" + info);
				for (int i = 0; i < myjson.length(); i++) {
					Department bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), Department.class);
					Departments.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Departments;
	}

	public ArrayList<Doctor> getDoctors(String info) {
		// Doctors are read without a date format. Compare getMedicalContentOut, which sets one.
		ArrayList<Doctor> list = new ArrayList<Doctor>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new Gson();

				System.err.println("getDoctors" + info);
				for (int i = 0; i < myjson.length(); i++) {
					Doctor bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), Doctor.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public ArrayList<DoctorWhenFindOnLineOut> getDoctorWhenFindOnLineOuts(String info) {
		// Logged under the "getDoctors" label, the same as getDoctors and getMedicalContentOut.
		ArrayList<DoctorWhenFindOnLineOut> list = new ArrayList<DoctorWhenFindOnLineOut>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new Gson();

				System.err.println("getDoctors" + info);
				for (int i = 0; i < myjson.length(); i++) {
					DoctorWhenFindOnLineOut bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), DoctorWhenFindOnLineOut.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public ArrayList<MedicalContentOut> getMedicalContentOut(String info) {
		ArrayList<MedicalContentOut> list = new ArrayList<MedicalContentOut>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				// Date fields in each MedicalContentOut element are read with the "yyyy-MM-dd
				// HH:mm:ss" pattern.
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();

				System.err.println("getDoctors" + info);
				for (int i = 0; i < myjson.length(); i++) {
					MedicalContentOut bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), MedicalContentOut.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public Doctor getDoctor(String info) {
		// Parses the raw string with Gson directly and returns null on null input or on any
		// failure.
		Doctor DoctorNow = null;
		if (info != null) {
			try {
				Gson gson = new Gson();
				System.err.println("getDoctor" + info);
				DoctorNow = gson.fromJson(info, Doctor.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return DoctorNow;
	}

	/**
	 * 患者信息
	 */
	public Patient getPatient(String strJson) {
		// The result starts as a blank Patient, so null input or a parse failure returns an empty
		// object rather than null. A null check on the result therefore does not detect failure.
		Patient patient = new Patient();
		if (strJson != null) {
			try {
				Gson gson = new Gson();
				// The round trip through JSONObject makes sure the text is a single object before
				// Gson maps it.
				JSONObject json = new JSONObject(strJson);
				System.out.println("Patient" + strJson);
				patient = gson.fromJson(json.toString(),
						Patient.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return patient;
	}

	public PatientFlow getPatientFlow(String strJson) {
		// Like getPatient, this starts from a blank bean and returns it on null input or failure.
		// getOnePatientFlow returns null in those cases instead.
		PatientFlow doctor = new PatientFlow();
		if (strJson != null) {
			try {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("PatientFlow" + strJson);
				// Goes straight to Gson, so a top-level array fails inside fromJson and leaves the
				// blank PatientFlow in place.
				doctor = gson.fromJson(strJson, PatientFlow.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doctor;
	}

	public ArrayList<PatientFlow> getPatientFlowList(String info) {
		// Each PatientFlow element uses the same date pattern as getPatientFlow, so one payload
		// shape works for both the single and the list form.
		ArrayList<PatientFlow> list = new ArrayList<PatientFlow>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.err.println("getDoctorFlow" + info);
				for (int i = 0; i < myjson.length(); i++) {
					PatientFlow bean = gson.fromJson(myjson.getJSONObject(i)
							.toString(), PatientFlow.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public PatientFlow getOnePatientFlow(String info) {
		// Null is the failure value here, unlike getPatientFlow, so callers of each must check the
		// result differently.
		PatientFlow flow = null;
		if (info != null) {
			try {
				JSONObject myjson = new JSONObject(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getOneDoctorFlow" + info);
				flow = gson.fromJson(myjson.toString(), PatientFlow.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flow;
	}

	public Flow getOneFlow(String info) {
		// Flow is parsed the same way as getOnePatientFlow: object check first, then Gson with
		// date and time, returning null on null or failure.
		Flow flow = null;
		if (info != null) {
			try {
				JSONObject myjson = new JSONObject(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getOneFlow" + info);
				flow = gson.fromJson(myjson.toString(), Flow.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flow;
	}

	public Version getVersion(String info) {
		Version version = null;
		if (info != null) {
			try {
				JSONObject obj = new JSONObject(info);
				// Version dates use the date-only pattern "yyyy-MM-dd", not the date-and-time
				// pattern used elsewhere.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
						.create();
				// Unlike the other single-object methods, this one prints no log line.
				version = gson.fromJson(obj.toString(), Version.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	public MqttMessageObject getMqttMessageObject(String strJson) {
		// The default is a MqttMessageObject built from an empty string. It is returned unchanged
		// when strJson is null or when Gson throws.
		MqttMessageObject doctor = new MqttMessageObject("");
		if (strJson != null) {
			try {
				Gson gson = new Gson();
				// The log label reads "Doctor" although the bean is a MqttMessageObject.
				System.err.println("Doctor" + strJson);
				doctor = gson.fromJson(strJson, MqttMessageObject.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doctor;
	}
	/**
	 * 查询每个小时的心率
	 */
	public ArrayList<HeartbeatHour> getHeartHourList(String info) {
		// Hourly heart-rate records use the date-and-time pattern, so each element's Date fields
		// must match "yyyy-MM-dd HH:mm:ss".
		ArrayList<HeartbeatHour> list = new ArrayList<HeartbeatHour>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartHourList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					HeartbeatHour bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							HeartbeatHour.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public ArrayList<HeartBeatWeek> getHeartWeekList(String info) {
		// Same loop as getHeartHourList, applied to weekly records.
		ArrayList<HeartBeatWeek> list = new ArrayList<HeartBeatWeek>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartWeekList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					HeartBeatWeek bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							HeartBeatWeek.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public ArrayList<HeartBeatMonth> getHeartMonthList(String info) {
		// Same loop as getHeartHourList, applied to monthly records.
		ArrayList<HeartBeatMonth> list = new ArrayList<HeartBeatMonth>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartMonthList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					HeartBeatMonth bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							HeartBeatMonth.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public ArrayList<HeartBeatYear> getHeartyearList(String info) {
		// The method name uses a lowercase "year" while the log label says "getHeartYearList".
		ArrayList<HeartBeatYear> list = new ArrayList<HeartBeatYear>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartYearList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					HeartBeatYear bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							HeartBeatYear.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public HeartBeat getHeartbeat(String info) {
		// Null is the failure value. The single HeartBeat uses the date-only pattern, which
		// differs from the hourly, weekly, monthly and yearly lists.
		HeartBeat bean = null;
		if (info != null) {
			try {
				// Requires a top-level object, so an array payload fails here and returns null.
				JSONObject obj = new JSONObject(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd").create();
				bean = gson.fromJson(obj.toString(),
						HeartBeat.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}
	
	
	/**
	 * 查询每天的呼吸
	 */
	public ArrayList<BreathDay> getBreathDayList(String info) {
		// Breath lists print under the label "getHeartHourList". In the logs their output looks
		// the same as the heart-rate and sleep lists.
		ArrayList<BreathDay> list = new ArrayList<BreathDay>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartHourList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					BreathDay bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							BreathDay.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public ArrayList<BreathWeek> getBreathWeekList(String info) {
		// Weekly breath records take the same date-and-time pattern as the daily ones.
		ArrayList<BreathWeek> list = new ArrayList<BreathWeek>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartHourList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					BreathWeek bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							BreathWeek.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public ArrayList<BreathMonth> getBreathMonthList(String info) {
		// Monthly breath records are parsed the same way, and a list cut short by a bad element is
		// still returned.
		ArrayList<BreathMonth> list = new ArrayList<BreathMonth>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartHourList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					BreathMonth bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							BreathMonth.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public ArrayList<BreathYear> getBreathYearList(String info) {
		// Yearly breath records follow the same path, with an empty list for null or non-array
		// input.
		ArrayList<BreathYear> list = new ArrayList<BreathYear>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartHourList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					BreathYear bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							BreathYear.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public Breath getBreath(String info) {
		// The single Breath reading uses the date-only pattern, like getHeartbeat and getSleep.
		Breath bean = null;
		if (info != null) {
			try {
				JSONObject obj = new JSONObject(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd").create();
				bean = gson.fromJson(obj.toString(),
						Breath.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}
	
	/**
	 * 查询每天的睡眠值
	 */
	
	public Sleep getSleep(String info) {
		// Sleep is read with "yyyy-MM-dd" dates and returns null when info is null or does not
		// parse as one object.
		Sleep bean = null;
		if (info != null) {
			try {
				JSONObject obj = new JSONObject(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd").create();
				bean = gson.fromJson(obj.toString(),
						Sleep.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}
	public ArrayList<SleepDay> getSleepDayList(String info) {
		// The day, week, month and year sleep lists all use the date-and-time pattern, while
		// getSleep uses the date-only one.
		ArrayList<SleepDay> list = new ArrayList<SleepDay>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartHourList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					SleepDay bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							SleepDay.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public ArrayList<SleepWeek> getSleepWeekList(String info) {
		// Weekly sleep records are parsed the same way. An element that is not an object stops the
		// loop but keeps the earlier beans.
		ArrayList<SleepWeek> list = new ArrayList<SleepWeek>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartHourList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					SleepWeek bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							SleepWeek.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public ArrayList<SleepMonth> getSleepMonthList(String info) {
		// Monthly sleep records follow the same array-then-Gson path.
		ArrayList<SleepMonth> list = new ArrayList<SleepMonth>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartHourList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					SleepMonth bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							SleepMonth.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public ArrayList<SleepYear> getSleepYearList(String info) {
		// Yearly sleep records follow the same path, printing the whole payload under the shared
		// "getHeartHourList" label.
		ArrayList<SleepYear> list = new ArrayList<SleepYear>();
		if (info != null) {
			try {
				JSONArray myjson = new JSONArray(info);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				System.out.println("getHeartHourList" + info);
				for (int i = 0; i < myjson.length(); i++) {
					SleepYear bean = gson.fromJson(myjson.getJSONObject(i).toString(),
							SleepYear.class);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	

	/**
	 * 解析微信用户的信息
	 */
	public WxUserInfo paserWxUserInfo(String strJson) {
		// Null is returned for null input and for text that is not a single JSON object.
		WxUserInfo wxUserInfo = null;
		if (strJson != null) {
			try {
				// The JSONObject step rejects arrays and malformed text before Gson maps the
				// fields by name.
				JSONObject jsonObject = new JSONObject(strJson);
				Gson gson = new Gson();
				System.out.println("paserWxUserInfo=" + strJson);
				wxUserInfo = gson.fromJson(jsonObject.toString(),
						WxUserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wxUserInfo;
	}
	
	public DoctorWhenViewOut getDoctorWhenViewOut(String strJson) {
		// Parses the raw string with Gson directly, like getDoctor, and logs under the same
		// "getDoctor" label. Null means either null input or a caught failure.
		DoctorWhenViewOut doctorWhenViewOut = null;
		if (strJson != null) {
			try {
				Gson gson = new Gson();
				System.err.println("getDoctor" + strJson);
				doctorWhenViewOut = gson.fromJson(strJson, DoctorWhenViewOut.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doctorWhenViewOut;
	}
}
