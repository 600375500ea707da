/*
 * Checks two layers below the screens. The city database is filled in the background at start, so
 * the first test waits until four provinces exist and then looks up the children of 广东 by its
 * code. The second sends LoginModel's request to the StubServer with an MD5-hashed password and
 * reads the response code of the JSON answer.
 */
package com.fenmefen.yhtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenmefen.common.utils.MD5Util;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.model.LoginModel;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cn.trinea.android.common.util.JSONUtils;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The city table import that the app runs at start, and one model request through the server stand-in. */
public class SharedLayersTest extends AppTestBase {

	@Test
	public void cityTableIsImportedFromTheCityList() {
		DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
		// The test waits for the count instead of asserting it, since the import may still be
		// running when the test begins.
		waitFor(() -> db.getPro().size() == 4);
		City guangdong = null;
		for (City pro : db.getPro()) {
			if (pro.getCityName().equals("广东")) {
				guangdong = pro;
			}
		}
		assertNotNull(guangdong);
		List<String> names = new ArrayList<String>();
		for (City city : db.getSubCity(guangdong.getCityCode())) {
			names.add(city.getCityName());
		}
		assertEquals(3, names.size());
		assertEquals(true, names.contains("广州") && names.contains("深圳") && names.contains("珠海"));
	}

	@Test
	public void loginModelAnswersByPassword() {
		assertEquals("0", login("123456").get("responseCode"));
		Map<String, String> wrong = login("654321");
		assertEquals("102", wrong.get("responseCode"));
	}

	private Map<String, String> login(String pwd) {
		// A one-slot array lets the anonymous handler hand the body back; null means no answer
		// yet, which is what waitFor polls.
		final String[] body = new String[1];
		Map<String, String> data = new HashMap<String, String>();
		data.put("patient.patientTeleno", "13800000001");
		data.put("patient.patientPassword", MD5Util.MD5(pwd));
		LoginModel.getLoginModel(RuntimeEnvironment.getApplication()).doLogin(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				body[0] = new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure stores a marker too, so the wait ends instead of timing out.
				body[0] = "failed";
			}
		}, data);
		waitFor(() -> body[0] != null);
		return JSONUtils.parseKeyAndValueToMap(body[0]);
	}
}
