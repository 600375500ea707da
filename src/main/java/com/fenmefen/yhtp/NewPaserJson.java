/*
 * Turns JSON array strings into lists of hospital or department beans. Each array element is
 * converted to its bean class with Gson.
 */
package com.fenmefen.yhtp;

import com.google.gson.Gson;
import com.fenmefen.yhtp.bean.delay.DepartmentNew;
import com.fenmefen.yhtp.bean.delay.HospitalNew;

import java.util.ArrayList;

import org.json.JSONArray;

public class NewPaserJson {

	/**
	 * Returns an empty list for null input. If the string is not a JSON array or an element fails
	 * to convert, the exception is printed and the list keeps only the items parsed before it; for
	 * example, a failure at index 2 leaves items 0 and 1.
	 */
	public ArrayList<HospitalNew> getNewHospitals(String hospitals) {
		ArrayList<HospitalNew> items = new ArrayList<HospitalNew>();
		HospitalNew item = null;
		if (hospitals != null) {
			try {
				JSONArray jsonArray = new JSONArray(hospitals);
				Gson gson = new Gson();
				// Writes the whole raw input to standard error once the array has parsed.
				System.err.println("getHospitals" + hospitals);
				for (int i = 0; i < jsonArray.length(); i++) {
					item = gson.fromJson(jsonArray.getJSONObject(i).toString(),
							HospitalNew.class);
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return items;

	}

	/**
	 * Same parsing and error handling as getNewHospitals, with DepartmentNew as the element type.
	 */
	public ArrayList<DepartmentNew> getNewDepts(String depts) {

		ArrayList<DepartmentNew> items = new ArrayList<DepartmentNew>();
		DepartmentNew item = null;
		if (depts != null) {
			try {
				JSONArray jsonArray = new JSONArray(depts);
				Gson gson = new Gson();
				System.err.println("DepartmentNew" + depts);
				for (int i = 0; i < jsonArray.length(); i++) {
					item = gson.fromJson(jsonArray.getJSONObject(i).toString(),
							DepartmentNew.class);
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return items;
	}
}
