/*
 * Stand-in for the app's backend server: users. Sign-in by phone and MD5 password, the SMS code of
 * registration (issued, kept, checked), registration, password reset, sign-in by WeChat, QQ and
 * Weibo ids, the profile, plus feedback, the version check, file upload and the test call. The
 * WeChat sign-in service's own three calls (code to token, token refresh, user info), which
 * LoginActivity also reaches through MyConfig, answer here in that service's plain JSON.
 */
package com.fenmefen.stubserver;

import com.fenmefen.stubserver.StubServer.Reply;
import com.fenmefen.stubserver.StubServer.Request;
import com.fenmefen.stubserver.StubServer.Route;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class UserHandler {

	private final Store store;
	private final Random random = new Random();

	UserHandler(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> routes) {
		routes.put("login_url", this::login);
		routes.put("register_sendCode", this::sendCode);
		routes.put("register", this::registerPatient);
		routes.put("resetPwd", this::resetPassword);
		routes.put("loginByWx", r -> loginByThirdParty(r, "patient.patientWechatId"));
		routes.put("patientLoginByQQNo", r -> loginByThirdParty(r, "patient.patientQQ"));
		routes.put("patientLoginByWeibo", r -> loginByThirdParty(r, "patient.patientWeibo"));
		routes.put("updateSelfInfoPatient", this::updateSelfInfo);
		routes.put("feedBack", this::feedBack);
		routes.put("checkUpdate", this::checkUpdate);
		routes.put("upload", this::upload);
		routes.put("test", r -> Reply.ok(r.params));
		routes.put("getAccessTokenForWX", r -> weChatToken(r.get("code")));
		routes.put("getRefreshTokenForWX", this::weChatRefresh);
		routes.put("getUserInfoForWX", this::weChatUser);
	}

	/**
	 * The WeChat sign-in service, reached through the server, which keeps the app secret: a code (or a
	 * refresh token "refresh_" + code) gives a token for the user whose openid is "wx_openid_" + code,
	 * e.g. code "0001" for the seed patient 13800000001.
	 */
	private Reply weChatToken(String code) {
		if (code == null) {
			return Reply.raw(Store.obj("errcode", 40029, "errmsg", "invalid code"));
		}
		return Reply.raw(Store.obj("access_token", "token_" + code, "expires_in", 7200, "refresh_token", "refresh_" + code,
				"openid", "wx_openid_" + code, "scope", "snsapi_userinfo"));
	}

	/** refresh_token ("refresh_" + code) -> a new token for the same user. */
	private Reply weChatRefresh(Request r) {
		String token = r.get("refresh_token");
		return weChatToken(token != null && token.startsWith("refresh_") ? token.substring("refresh_".length()) : null);
	}

	/** access_token, openid -> the WeChat user (openid, nickname, sex, headimgurl, unionid). */
	private Reply weChatUser(Request r) {
		String openid = r.get("openid");
		if (openid == null || r.get("access_token") == null) {
			return Reply.raw(Store.obj("errcode", 41001, "errmsg", "access_token missing"));
		}
		return Reply.raw(Store.obj("openid", openid, "unionid", "union_" + openid, "nickname", "微信用户", "sex", 1,
				"headimgurl", ""));
	}

	/** patient.patientTeleno, patient.patientPassword (MD5) -> Patient. */
	private Reply login(Request r) {
		String phone = r.get("patient.patientTeleno");
		String password = r.get("patient.patientPassword");
		if (phone == null || password == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		Store.Patient p = store.patientByPhone(phone);
		if (p == null) {
			return Reply.fail(StubServer.NO_SUCH_USER);
		}
		if (!password.equalsIgnoreCase(p.password)) {
			return Reply.fail(StubServer.WRONG_PASSWORD);
		}
		store.currentPatientId = p.id;
		return Reply.ok(store.patientJson(p));
	}

	/** patient.patientTeleno: issues a six-digit code and keeps it (the SMS itself goes to stdout). */
	private Reply sendCode(Request r) {
		String phone = r.get("patient.patientTeleno");
		if (phone == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		store.smsCodes.put(phone, code);
		System.out.println("server stand-in: SMS code for " + phone + " is " + code);
		return Reply.ok("");
	}

	/**
	 * code, patient.patientTeleno, patient.patientPassword (MD5), patient.patientName,
	 * patient.patientSex, patient.patientBirthday -> the new Patient, its profile complete.
	 */
	private Reply registerPatient(Request r) {
		String phone = r.get("patient.patientTeleno");
		String password = r.get("patient.patientPassword");
		if (phone == null || password == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		if (store.patientByPhone(phone) != null) {
			return Reply.fail(StubServer.USER_EXISTS);
		}
		String code = r.get("code");
		if (code == null || !code.equals(store.smsCodes.get(phone))) {
			return Reply.fail(StubServer.WRONG_SMS_CODE);
		}
		store.smsCodes.remove(phone);
		Store.Patient p = store.newPatient();
		p.phone = phone;
		p.password = password.toLowerCase(Locale.US);
		p.name = r.get("patient.patientName");
		p.sex = r.get("patient.patientSex");
		p.birthday = r.get("patient.patientBirthday");
		p.status = 1;
		return Reply.ok(store.patientJson(p));
	}

	/** patient.patientTeleno, patient.patientPassword (MD5), code (checked when sent). */
	private Reply resetPassword(Request r) {
		String phone = r.get("patient.patientTeleno");
		String password = r.get("patient.patientPassword");
		if (phone == null || password == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		Store.Patient p = store.patientByPhone(phone);
		if (p == null) {
			return Reply.fail(StubServer.NO_SUCH_USER);
		}
		String code = r.get("code");
		if (code != null) {
			if (!code.equals(store.smsCodes.get(phone))) {
				return Reply.fail(StubServer.WRONG_SMS_CODE);
			}
			store.smsCodes.remove(phone);
		}
		p.password = password.toLowerCase(Locale.US);
		return Reply.ok("");
	}

	/**
	 * The id under the key signs in its patient; an id the server has not seen makes a new patient
	 * whose profile is still to be completed (patientStatus 0).
	 */
	private Reply loginByThirdParty(Request r, String key) {
		String id = r.get(key);
		if (id == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		Store.Patient found = null;
		for (Store.Patient p : store.patients.values()) {
			if (id.equals(idOf(p, key))) {
				found = p;
			}
		}
		if (found == null) {
			found = store.newPatient();
			found.status = 0;
			found.sex = "0";
			found.name = r.get("patient.patientName");
			found.avatar = r.get("patient.patientAvatar");
			if (key.endsWith("WechatId")) {
				found.wechat = id;
			} else if (key.endsWith("QQ")) {
				found.qq = id;
			} else {
				found.weibo = id;
			}
		}
		store.currentPatientId = found.id;
		return Reply.ok(store.patientJson(found));
	}

	private static String idOf(Store.Patient p, String key) {
		if (key.endsWith("WechatId")) {
			return p.wechat;
		}
		return key.endsWith("QQ") ? p.qq : p.weibo;
	}

	/**
	 * patient.patientId and any of patientName, patientSex, patientBirthday, patientTeleno,
	 * patientAvatar, city.cityId -> the Patient; a new user's profile counts as complete then.
	 */
	private Reply updateSelfInfo(Request r) {
		Store.Patient p = store.patientOrCurrent(r.get("patient.patientId"));
		if (p == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		if (r.get("patient.patientName") != null) {
			p.name = r.get("patient.patientName");
		}
		if (r.get("patient.patientSex") != null) {
			p.sex = r.get("patient.patientSex");
		}
		if (r.get("patient.patientBirthday") != null) {
			p.birthday = r.get("patient.patientBirthday");
		}
		if (r.get("patient.patientTeleno") != null) {
			p.phone = r.get("patient.patientTeleno");
		}
		if (r.get("patient.patientAvatar") != null) {
			p.avatar = r.get("patient.patientAvatar");
		}
		if (r.get("patient.city.cityId") != null) {
			p.cityId = r.get("patient.city.cityId");
		}
		if (p.status == 0) {
			p.status = 1;
		}
		return Reply.ok(store.patientJson(p));
	}

	/** feedback.feedbackQuestion, feedback.feedbackPatientId: keeps the text. */
	private Reply feedBack(Request r) {
		String text = r.get("feedback.feedbackQuestion");
		if (text == null) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		Store.Feedback f = new Store.Feedback();
		f.patientId = r.get("feedback.feedbackPatientId");
		f.text = text;
		f.time = new Date();
		store.feedbacks.add(f);
		return Reply.ok("");
	}

	/** version.os, version.type -> Version (version, message: the download address, forceUpgrade). */
	private Reply checkUpdate(Request r) {
		Store.Version v = store.version;
		return Reply.ok(Store.obj("version", v.version, "message", v.message, "forceUpgrade", v.forceUpgrade));
	}

	/**
	 * A multipart part "upload" (fileType, userId, userType in the query): keeps the bytes and
	 * answers the path that download?path= serves.
	 */
	private Reply upload(Request r) {
		byte[] data = r.files.get("upload");
		if (data == null || data.length == 0) {
			return Reply.fail(StubServer.BAD_PARAMETER);
		}
		String folder = r.get("fileType") == null ? "upload" : r.get("fileType");
		return Reply.ok(store.newFile(folder, data, contentType(data)));
	}

	/** The type of an uploaded file from its first bytes. */
	static String contentType(byte[] data) {
		if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
			return "image/png";
		}
		if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (data.length > 3 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			return "audio/mpeg";
		}
		return "application/octet-stream";
	}
}
