/*
 * Covers a record's detail screen and what it leads to, against the test server. Each test opens
 * the records list through the base class, and openDetail clicks a row and follows the started
 * request. Posts change the server's copy first, so the tests can tell it apart from the list's
 * copy. The flows cover editing and handing results back up to the list, and a new inquiry with
 * the same doctor. They also cover one patient's record list, and choosing another expert, paying
 * 80.0 from a balance of 100.0 and reaching the new inquiry.
 */
package com.fenmefen.yhtp.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;

import com.daimajia.swipe.XListView;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.MedicalRecord;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.ui.ImagePagerActivity;
import com.fenmefen.yhtp.ui.SelectDateActivity;
import com.fenmefen.yhtp.ui.my.DoctorSimpleInfoActivity;
import com.fenmefen.yhtp.ui.my.PayResultActivity;
import com.fenmefen.yhtp.ui.quiry.InquiryDetailActivity;
import com.fenmefen.yhtp.ui.quiry.PayConfirmActivity;
import com.fenmefen.yhtp.ui.record.EditMedicalRecordActivity;
import com.fenmefen.yhtp.ui.record.MedicalRecordActivity;
import com.fenmefen.yhtp.ui.record.OtherExpertsActivity;
import com.fenmefen.yhtp.ui.record.PatientRecordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** A record's detail, editing it, asking its doctor again or another expert (paid), one patient's records. */
public class RecordDetailTest extends RecordTestBase {

	/**
	 * Set by openDetail and used later to hand the detail's result back to the main screen.
	 */
	private IntentForResult toDetail;

	/** Clicks the list's row i and opens the detail it starts, once the server's copy is in. */
	private MedicalRecordActivity openDetail(XListView list, int i) {
		// Positions run one ahead of the row index, so row 0 is clicked as position 1.
		list.performItemClick(row(list, i), i + 1, i + 1);
		toDetail = nextForResult(main, MedicalRecordActivity.class);
		MedicalRecordActivity detail = open(MedicalRecordActivity.class, toDetail.intent);
		// The detail counts as ready once its latest dialog no longer shows.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return detail;
	}

	@Test
	public void detailShowsTheServersCopyItsPhotosAndPagesTheCourse() throws Exception {
		XListView list = openRecords();
		// Changes the server's copy of record 1 so the detail can be seen replacing the list's
		// values with it.
		post("updateMedicalRecord", "medicalRecord.recordId", "1", "medicalRecord.medicalConclusion", "服务器上的结论",
				"medicalRecord.medicalPictures", "img/a.png,img/b.png");
		// Row 1 of the list is record 1.
		MedicalRecordActivity detail = openDetail(list, 1);
		View page = detail.getWindow().getDecorView();
		waitFor(() -> text(page, R.id.content).equals("服务器上的结论"));
		assertEquals("广州市第一人民医院", text(page, R.id.hosp));
		assertEquals("李明", text(page, R.id.doctor_doctor));

		Gallery gallery = (Gallery) detail.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 1, 1);
		Intent pager = next(detail, ImagePagerActivity.class);
		// Clicking picture 1 opens the pager at index 1, with its URL ending in the second
		// picture's path.
		assertEquals(1, pager.getIntExtra("image_index", 0));
		assertEquals(true, pager.getStringArrayExtra("image_urls")[1].endsWith("?path=img/b.png"));

		XListView course = (XListView) detail.findViewById(R.id.pull_refresh_list);
		waitFor(() -> rows(course) == 2);
		detail.findViewById(R.id.btn_display).performClick();
		assertEquals(View.VISIBLE, course.getVisibility());
		((ViewGroup) course.getAdapter().getView(3, null, course)).getChildAt(0).performClick();
		waitFor(() -> rows(course) == 3);
	}

	@Test
	public void detailKeepsTheListsCopyWhenTheServerHasNone() throws Exception {
		XListView list = openRecords();
		// With record 2 gone from the server, the detail shows an error toast yet keeps the values
		// it got from the list.
		post("deleteMedicalRecord", "medicalRecord.recordId", "2");
		// Row 0 of the list is record 2.
		View page = openDetail(list, 0).getWindow().getDecorView();
		assertEquals("中山大学附属第一医院", text(page, R.id.hosp));
		assertEquals("刘医生", text(page, R.id.doctor_doctor));
		assertTrue(ShadowToast.showedToast(list.getContext().getString(R.string.HTTP_EEROR1)));
	}

	@Test
	public void editIsSavedAndShownByTheDetailTheSearchAndTheList() throws Exception {
		XListView list = openRecords();
		((EditText) records.getView().findViewById(R.id.etSearch)).setText("窦性");
		records.getView().findViewById(R.id.btn_search).performClick();
		// The search narrows the list to record 1 alone, at row 0.
		waitFor(() -> rows(list) == 1);
		post("updateMedicalRecord", "medicalRecord.recordId", "1", "medicalRecord.medicalConclusion", "窦性心律");
		MedicalRecordActivity detail = openDetail(list, 0);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.content).equals("窦性心律"));
		detail.findViewById(R.id.right_btn).performClick();
		IntentForResult toEdit = nextForResult(detail, EditMedicalRecordActivity.class);
		EditMedicalRecordActivity edit = open(EditMedicalRecordActivity.class, toEdit.intent);
		edit.findViewById(R.id.visit_time).performClick();
		// Result code 100 with a dateStr extra answers the date picker, as in record creation.
		shadowOf(edit).receiveResult(nextForResult(edit, SelectDateActivity.class).intent, 100, new Intent().putExtra("dateStr", "2026-10-10"));
		((EditText) edit.findViewById(R.id.content)).setText("已好转");
		edit.findViewById(R.id.btn_commit).performClick();
		waitFor(edit::isFinishing);
		Map<String, Object> saved = record("1");
		assertEquals("已好转", saved.get("medicalConclusion"));
		assertEquals("2026-10-10", saved.get("medicalDate"));

		// Handing the edit result back makes the detail show the saved conclusion.
		handBack(edit, toEdit, detail);
		assertEquals("已好转", text(detail.getWindow().getDecorView(), R.id.content));
		detail.findViewById(R.id.left_btn).performClick();
		handBack(detail, toDetail, main);
		// The list row shows the new visit date followed by the visit suffix.
		assertEquals("2026-10-10就诊", text(row(list, 0), R.id.time));
		((EditText) records.getView().findViewById(R.id.etSearch)).setText("");
		// Clearing the search brings back both records, and record 1 is at row 1 again.
		assertEquals("2026-10-10就诊", text(row(list, 1), R.id.time));
	}

	@Test
	public void askingTheVisitingDoctorAgainOpensTheNewInquiry() throws Exception {
		// With inquiry 1 closed, the positive button leads to a new inquiry, so the server ends up
		// with two inquiries and the opened one is not inquiry 1.
		post("closeInquiry", "inquiry.inquiryId", "1");
		XListView list = openRecords();
		row(list, 1).findViewById(R.id.btn_visit).performClick();
		clickInDialog(R.id.btn_pos);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		PatientInquiry inquiry = (PatientInquiry) next(main, InquiryDetailActivity.class).getSerializableExtra("inquiry");
		assertEquals(2, server.getInquiries("1").size());
		assertEquals("李明", inquiry.getDoctorName());
		assertEquals(Integer.valueOf(1), inquiry.getMedicalRecordId());
		assertFalse(inquiry.getInquiryId() == 1);
	}

	@Test
	public void onePatientsRecordsOpenTheirDetail() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientRecordActivity.class).putExtra("patientId", "1");
		PatientRecordActivity records = open(PatientRecordActivity.class, intent);
		XListView list = (XListView) records.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 2);
		assertEquals("张三", text(records.getWindow().getDecorView(), R.id.name));
		// Position 2 is the second row, which is record 1 here.
		list.performItemClick(null, 2, 2);
		assertEquals("1", ((MedicalRecord) next(records, MedicalRecordActivity.class).getSerializableExtra("record")).getRecordId());
	}

	@Test
	public void anotherExpertIsPaidFromTheBalanceAndTheInquiryStarts() {
		XListView list = openRecords();
		row(list, 1).findViewById(R.id.btn_visit).performClick();
		// The negative button goes to other experts in the record's department, id 1.
		clickInDialog(R.id.btn_neg);
		Intent toExperts = next(main, OtherExpertsActivity.class);
		assertEquals(1, toExperts.getIntExtra("departmentId", 0));
		OtherExpertsActivity experts = open(OtherExpertsActivity.class, toExperts);
		XListView doctors = (XListView) experts.findViewById(R.id.pull_refresh_list);
		waitFor(() -> rows(doctors) == 2);
		assertEquals("李明", text(row(doctors, 0), R.id.tv_expertname));
		// The second popup entry reorders the doctors so that a different doctor comes first.
		popupEntry(experts.findViewById(R.id.right_btn), R.id.selecttype_pop_but2);
		waitFor(() -> text(row(doctors, 0), R.id.tv_expertname).equals("陈刚"));

		doctors.performItemClick(row(doctors, 0), 1, 1);
		DoctorSimpleInfoActivity profile = open(DoctorSimpleInfoActivity.class, next(experts, DoctorSimpleInfoActivity.class));
		View page = profile.getWindow().getDecorView();
		// The profile counts as ready once its ask count has loaded.
		waitFor(() -> text(page, R.id.askTimes).equals("512人次"));
		profile.findViewById(R.id.add_btn).performClick();
		// The confirm dialog names the fee, 80.0, which is also the amount of the flow that the
		// server creates.
		assertTrue(text(latestDialogView(), R.id.txt_msg).startsWith("诊疗服务须您支付80.0元!"));
		clickInDialog(R.id.btn_pos);
		waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
		Intent toPay = next(profile, PayConfirmActivity.class);
		Map<String, Object> flow = server.getFlow(toPay.getStringExtra("flowId"));
		assertEquals(80.0, ((Number) flow.get("patientFlowAmount")).doubleValue(), 0);

		PayConfirmActivity pay = open(PayConfirmActivity.class, toPay);
		waitFor(() -> text(pay.getWindow().getDecorView(), R.id.accout_cash_num).length() > 0
				&& text(pay.getWindow().getDecorView(), R.id.cash_bill_pay_money).length() > 0);
		// The balance box is clicked rather than set directly, then next is pressed; 100.0 minus
		// 80.0 leaves 20.0.
		pay.findViewById(R.id.account_check).performClick();
		pay.findViewById(R.id.next_btn).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(20.0, server.getBalance("1"), 0);
		PayResultActivity result = open(PayResultActivity.class, next(pay, PayResultActivity.class));
		result.findViewById(R.id.btn_pay_result).performClick();
		waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
		next(result, InquiryDetailActivity.class);
		// The paid ask adds a second inquiry for patient 1 on the server.
		assertEquals(2, server.getInquiries("1").size());
	}
}
