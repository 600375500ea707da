/*
 * Drives the new-record screen against the test server. The first test rebuilds the form with and
 * without a birthday and walks its checks one missing field at a time. The second goes from the
 * records list through the province, city and hospital pickers, the department and doctor pickers,
 * a date and an album photo. The third fills the form from a scanned doctor code. Every successful
 * commit is checked as record 3 on the server and, where the list is open, as a third row.
 */
package com.fenmefen.yhtp.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;

import com.daimajia.swipe.XListView;
import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Department;
import com.fenmefen.yhtp.bean.Hospital;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.ui.SelectDateActivity;
import com.fenmefen.yhtp.ui.my.SelectCityActivity;
import com.fenmefen.yhtp.ui.my.SelectHospitalActivity;
import com.fenmefen.yhtp.ui.my.SelectProActivity;
import com.fenmefen.yhtp.ui.record.CreateMedicalRecordActivity;
import com.fenmefen.yhtp.ui.record.SelectDeptmentDoctorActivity;
import com.fenmefen.yhtp.ui.record.SelectDoctorActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Creating a record: the form's checks, the pickers and a photo, and a scanned doctor's code. */
public class CreateRecordTest extends RecordTestBase {

	/**
	 * Returns the latest toast text, so a click that shows no new toast returns whatever toast was
	 * shown before.
	 */
	private static String commit(Activity create) {
		create.findViewById(R.id.btn_commit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the picker that the screen started for a result, picks the row and hands the pick back. */
	private static void pickIn(Activity from, Class<? extends Activity> screen, String text) {
		// The request must be taken before the picker opens, since handBack delivers the pick to
		// the caller under that request's code.
		IntentForResult request = nextForResult(from, screen);
		Activity picker = open(screen, request.intent);
		pick(picker, text);
		handBack(picker, request, from);
	}

	@Test
	public void eachMissingFieldIsRefusedInTheOrderChecked() {
		MyPreference pref = MyPreference.getInstance(RuntimeEnvironment.getApplication());
		Patient patient = pref.getPatient();
		patient.setPatientBirthday(null);
		pref.setPatient(patient);
		CreateMedicalRecordActivity create = Robolectric.buildActivity(CreateMedicalRecordActivity.class).setup().get();
		// The patient's birthday is checked first, ahead of every form field.
		assertEquals(create.getString(R.string.input_age_hint), commit(create));

		patient.setPatientBirthday("1985-06-15");
		pref.setPatient(patient);
		// Rebuilt so the screen picks up the patient as saved with a birthday.
		create = Robolectric.buildActivity(CreateMedicalRecordActivity.class).setup().get();
		assertEquals(create.getString(R.string.select_hospital_hint), commit(create));
		create.findViewById(R.id.hosp).performClick();
		Hospital hosp = new Hospital();
		hosp.setHospitalId("12");
		hosp.setHospitalName("中山大学附属第一医院");
		// Result code 200 with a hosp extra answers the hospital request directly, without opening
		// the province picker.
		shadowOf(create).receiveResult(nextForResult(create, SelectProActivity.class).intent, 200, new Intent().putExtra("hosp", hosp));
		assertEquals(create.getString(R.string.visit_doctor), commit(create));
		((EditText) create.findViewById(R.id.doctor)).setText("刘医生");
		assertEquals(create.getString(R.string.select_dept_hint), commit(create));
		create.findViewById(R.id.dept).performClick();
		Department dept = new Department();
		dept.setDepartmentId(2);
		dept.setDepartmentName("呼吸内科");
		IntentForResult toDept = nextForResult(create, SelectDeptmentDoctorActivity.class);
		// The department picker receives the hospital id chosen above, here 12.
		assertEquals("12", toDept.intent.getStringExtra("hospitalId"));
		shadowOf(create).receiveResult(toDept.intent, 300, new Intent().putExtra("dept", dept));
		// The checks run in this order: age, hospital, doctor, department, then the conclusion.
		assertEquals(create.getString(R.string.input_result_hint), commit(create));
		((EditText) create.findViewById(R.id.content)).setText("咳嗽三天");
		commit(create);
		waitFor(create::isFinishing);
		// Read back from the server as record 3.
		Map<String, Object> added = record("3");
		assertEquals("咳嗽三天", added.get("medicalConclusion"));
		assertEquals("刘医生", ((Map<?, ?>) added.get("doctor")).get("doctorName"));
		assertEquals(2, ((Map<?, ?>) added.get("department")).get("departmentId"));
	}

	@Test
	public void createsARecordThroughThePickersWithAPhotoAndTheListShowsIt() throws Exception {
		XListView list = openRecords();
		popupEntry(records.getView().findViewById(R.id.right_btn), R.id.selecttype_pop_but1);
		CreateMedicalRecordActivity create = open(CreateMedicalRecordActivity.class, next(main, CreateMedicalRecordActivity.class));

		create.findViewById(R.id.hosp).performClick();
		IntentForResult toPro = nextForResult(create, SelectProActivity.class);
		SelectProActivity pro = open(SelectProActivity.class, toPro.intent);
		pick(pro, "广东");
		IntentForResult toCity = nextForResult(pro, SelectCityActivity.class);
		SelectCityActivity city = open(SelectCityActivity.class, toCity.intent);
		pick(city, "广州");
		IntentForResult toHosp = nextForResult(city, SelectHospitalActivity.class);
		SelectHospitalActivity hosp = open(SelectHospitalActivity.class, toHosp.intent);
		pick(hosp, "中山大学附属第一医院");
		// Results are handed back innermost first: hospital to city, city to province, then
		// province to the form, each under the code of the request that opened it.
		handBack(hosp, toHosp, city);
		handBack(city, toCity, pro);
		handBack(pro, toPro, create);
		View page = create.getWindow().getDecorView();
		assertEquals("中山大学附属第一医院", text(page, R.id.hosp));

		create.findViewById(R.id.dept).performClick();
		pickIn(create, SelectDeptmentDoctorActivity.class, "心内科");
		create.findViewById(R.id.tvDoctor).performClick();
		pickIn(create, SelectDoctorActivity.class, "陈刚");
		assertEquals("陈刚", text(page, R.id.doctor));

		create.findViewById(R.id.visit_time).performClick();
		// Result code 100 with a dateStr extra answers the date picker.
		shadowOf(create).receiveResult(nextForResult(create, SelectDateActivity.class).intent, 100, new Intent().putExtra("dateStr", "2026-12-01"));
		((EditText) create.findViewById(R.id.content)).setText("胸闷一周");

		Gallery gallery = (Gallery) create.findViewById(R.id.gallery);
		// Item 0 opens the photo-source dialog; its album entry starts an ACTION_PICK request.
		gallery.performItemClick(null, 0, 0);
		waitFor(() -> findText(latestDialogView(), "系统相册") != null);
		findText(latestDialogView(), "系统相册").performClick();
		File photo = new File(create.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 8 by 8 PNG is written so the screen has a decodable file to pick.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		IntentForResult toAlbum = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, toAlbum.intent.getAction());
		shadowOf(create).receiveResult(toAlbum.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// A gallery count of 2 shows the photo was added next to the gallery's first item.
		waitFor(() -> gallery.getAdapter().getCount() == 2);

		commit(create);
		waitFor(create::isFinishing);
		Map<String, Object> added = record("3");
		assertEquals("2026-12-01", added.get("medicalDate"));
		assertEquals("陈刚", ((Map<?, ?>) added.get("doctor")).get("doctorName"));
		assertEquals("中山大学附属第一医院", ((Map<?, ?>) added.get("hospital")).get("hospitalName"));
		// The server holds the uploaded file under the path stored on the record.
		assertNotNull(server.getFile((String) added.get("medicalPictures")));
		// The records list refreshes to three rows once the create screen has finished.
		waitFor(() -> rows(list) == 3);
	}

	@Test
	public void aScannedDoctorCodeFillsTheNewRecord() {
		openRecords();
		popupEntry(records.getView().findViewById(R.id.right_btn), R.id.selecttype_pop_but2);
		IntentForResult toScan = nextForResult(main, CaptureActivity.class);
		CaptureActivity scan = open(CaptureActivity.class, toScan.intent);
		// The capture screen's content has its text field at child 1 and its submit button at
		// child 2.
		ViewGroup form = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText(server.qrCodeText("103"));
		form.getChildAt(2).performClick();
		// Handing the scan back to the main screen makes it start the new-record screen, which
		// then fills its fields from the server.
		handBack(scan, toScan, main);

		CreateMedicalRecordActivity create = open(CreateMedicalRecordActivity.class, next(main, CreateMedicalRecordActivity.class));
		View page = create.getWindow().getDecorView();
		waitFor(() -> text(page, R.id.hosp).equals("中山大学附属第一医院"));
		// The department text carries two trailing spaces.
		assertEquals("心内科  ", text(page, R.id.dept));
		assertEquals("陈刚", text(page, R.id.doctor));
		((EditText) create.findViewById(R.id.content)).setText("复查");
		commit(create);
		waitFor(create::isFinishing);
		// The doctor id from the scanned code, 103, is saved on the record.
		assertEquals("103", ((Map<?, ?>) record("3").get("doctor")).get("doctorId"));
	}
}
