/*
 * Checks the records tab of MainActivity against the server the tests post to. Each test first
 * shapes patient 1's records with post, then opens the tab through openRecords. It then pages,
 * refreshes, searches, deletes from the swipe menu, rebinds a reused row, or follows a row's
 * avatar to the doctor's profile. Rows are read through the adapter, whose entry 0 is the header
 * and whose last entry is the footer.
 */
package com.fenmefen.yhtp.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.daimajia.swipe.XListView;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.my.DoctorSimpleInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The records list: paging, refresh, the empty list, search, delete and a row's doctor. */
public class RecordListTest extends RecordTestBase {

	/**
	 * Only the conclusion differs between calls, so 21 calls add 21 records for the same patient,
	 * hospital and doctor.
	 */
	private static void addRecord(String conclusion) throws Exception {
		post("addMedicalRecord", "medicalRecord.patient.patientId", "1", "medicalRecord.hospital.hospitalId", "11",
				"medicalRecord.doctor.doctorId", "101", "medicalRecord.doctor.department.departmentId", "1",
				"medicalRecord.medicalDate", "2020-01-01", "medicalRecord.medicalConclusion", conclusion);
	}

	/**
	 * Sends a press at the top and a release 1000 px lower, with the same time and no move events
	 * between them; the test relies on the list taking this as a pull to refresh.
	 */
	private static void pullDown(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	@Test
	public void listsPagesOf20LoadsMoreAndRefreshes() throws Exception {
		for (int i = 0; i < 21; i++) {
			addRecord("第" + i + "次");
		}
		XListView list = openRecords();
		assertEquals(20, rows(list));
		assertEquals("刘医生", text(row(list, 0), R.id.name));
		((ViewGroup) list.getAdapter().getView(21, null, list)).getChildAt(0).performClick();
		// Adapter entry 21 is the footer: the header is entry 0 and the 20 rows are entries 1 to
		// 20. Clicking the footer's first child loads the next page. 23 rows means patient 1
		// already held two records before the 21 were added.
		waitFor(() -> rows(list) == 23);
		assertEquals("李明", text(row(list, 22), R.id.name));

		post("deleteMedicalRecord", "medicalRecord.recordId", "2");
		// Once the server has dropped record 2, the pull reloads from the first page, so the count
		// falls back to 20 rather than 22.
		pullDown(list);
		waitFor(() -> rows(list) == 20);
		assertEquals("李明", text(row(list, 0), R.id.name));
	}

	@Test
	public void anEmptyListShowsNoList() throws Exception {
		// With both of patient 1's records gone, openRecords stops waiting when no_list shows, not
		// when rows appear.
		post("deleteMedicalRecord", "medicalRecord.recordId", "1");
		post("deleteMedicalRecord", "medicalRecord.recordId", "2");
		XListView list = openRecords();
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void searchFindsRecordsAndClearingItBringsBackTheList() {
		XListView list = openRecords();
		EditText search = (EditText) records.getView().findViewById(R.id.etSearch);
		search.setText("呼吸");
		records.getView().findViewById(R.id.btn_search).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("中山大学附属第一医院  呼吸内科", text(row(list, 0), R.id.content));
		// No waitFor here: clearing the text must bring back the full list and hide the search
		// button at once, without a new request.
		search.setText("");
		assertEquals(2, rows(list));
		assertEquals(View.GONE, records.getView().findViewById(R.id.btn_search).getVisibility());
	}

	@Test
	public void swipeMenuDeletesARecordThatASearchThenDoesNotBringBack() {
		XListView list = openRecords();
		// The swipe menu's view is clicked directly, with no swipe gesture, to delete the first
		// row's record.
		row(list, 0).findViewById(R.id.ll_menu).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals(list.getContext().getString(R.string.delete_record_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.getRecords("1").size());
		EditText search = (EditText) records.getView().findViewById(R.id.etSearch);
		// Typing a search and clearing it rebuilds the full list. It must rebuild it without the
		// deleted record, so the list holds no copy taken before the delete.
		search.setText("呼吸");
		search.setText("");
		assertEquals(1, rows(list));
		assertEquals("李明", text(row(list, 0), R.id.name));
	}

	@Test
	public void aReusedRowOffersTheVisitOfItsOwnRecord() {
		XListView list = openRecords();
		View reused = row(list, 0); // 刘医生, typed by hand: no visit
		assertEquals(View.GONE, reused.findViewById(R.id.btn_visit).getVisibility());
		// Binds adapter entry 2, the second row, into the view that showed the first row. The
		// visit button's state must then come from the new record, not from the GONE state the
		// view already had.
		list.getAdapter().getView(2, reused, list);
		assertEquals("李明", text(reused, R.id.name));
		assertTrue(reused.findViewById(R.id.btn_visit).isEnabled());
	}

	@Test
	public void rowAvatarOpensTheDoctorProfile() {
		XListView list = openRecords();
		row(list, 1).findViewById(R.id.ivHead).performClick();
		// next checks that the avatar click started DoctorSimpleInfoActivity and hands over that
		// intent to build the profile screen.
		DoctorSimpleInfoActivity profile = open(DoctorSimpleInfoActivity.class, next(main, DoctorSimpleInfoActivity.class));
		// The profile fills its fields only after its own request answers, so the name is awaited
		// before any field is checked.
		waitFor(() -> text(profile.getWindow().getDecorView(), R.id.name).length() > 0);
		View page = profile.getWindow().getDecorView();
		assertEquals("李明主任医师", text(page, R.id.name));
		assertEquals("广州市第一人民医院  心内科", text(page, R.id.department));
		assertEquals("320人次", text(page, R.id.askTimes));
		assertEquals("(126)", text(page, R.id.commentCount));
	}
}
