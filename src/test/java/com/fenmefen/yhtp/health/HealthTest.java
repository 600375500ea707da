/*
 * Tests the health tab: patient 1 is signed in, MainActivity is switched to tab 2, and each card
 * starts a screen whose ViewPager holds four fragment pages for day, week, month and year. For
 * each page, waitForPage polls until the app's HTTP pool is idle and shows() finds that the page
 * matches the StubServer's answer. That answer comes from the endpoint named by the prefix plus
 * PERIODS[i], at the date the page shows. Helpers pick answer fields by key suffix and read chart
 * data from private fields, so checks follow the server's values, not fixed numbers.
 */
package com.fenmefen.yhtp.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmefen.common.AModel;
import com.fenmefen.yhtp.AppTestBase;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.SelectDateActivity;
import com.fenmefen.yhtp.ui.health.BreathActivity;
import com.fenmefen.yhtp.ui.health.HeartRateActivity;
import com.fenmefen.yhtp.ui.health.SleepActivity;
import com.fenmefen.yhtp.ui.health.view.HealthLineViewNoMove;
import com.fenmefen.yhtp.ui.health.view.HealthPieChartView;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Health (tab 2): the home opens the heart-rate, breath and sleep screens; each of their day, week,
 * month and year pages shows the statistics the server stand-in computes for its date, read from
 * what the page handed the chart stand-in.
 */
public class HealthTest extends AppTestBase {

	/**
	 * Indexes match the pager pages and the btn_day to btn_year buttons; appended to a prefix such
	 * as getHeartbeatBy they name the endpoint that a page loads.
	 */
	private static final String[] PERIODS = { "Date", "Week", "Month", "Year" };
	/**
	 * The format of health_date_text, which shows() parses back into a time for the server.
	 */
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

	@Test
	public void healthHomeOpensTheStatisticsAndToastsAllData() {
		MainActivity main = healthTab();
		main.findViewById(R.id.heart_lay).performClick();
		// getNextStartedActivity removes the start it returns, so each click is checked against
		// its own intent.
		assertEquals(HeartRateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.sleep_lay).performClick();
		assertEquals(SleepActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.breath_lay).performClick();
		assertEquals(BreathActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.all_data_lay).performClick();
		// The all-data card only shows a toast, whose custom view holds its text in show_text.
		assertEquals("敬请期待...", text(ShadowToast.getLatestToast().getView(), R.id.show_text));
	}

	@Test
	public void heartRatePagesFollowTheTabsAndShowTheServersStatistics() throws Exception {
		FragmentActivity screen = open(R.id.heart_lay);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPaper);
		screen.findViewById(R.id.btn_month).performClick();
		// Buttons and pager stay in step both ways: clicking month moves to page 2, and moving the
		// pager to page 3 checks the year button.
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(3);
		assertTrue(((RadioButton) screen.findViewById(R.id.btn_year)).isChecked());
		assertPagesShowToday(screen, "getHeartbeatBy");
		// With today's data, page 0 must show its charts, not the no-data panel.
		assertEquals(View.VISIBLE, page(screen, 0).getView().findViewById(R.id.chartviews_lay).getVisibility());
	}

	@Test
	public void breathPagesShowTheServersStatistics() throws Exception {
		assertPagesShowToday(open(R.id.breath_lay), "getBreathBy");
	}

	@Test
	public void sleepPagesShowTheServersStatisticsAndEfficiency() throws Exception {
		FragmentActivity screen = open(R.id.sleep_lay);
		// Page 1, the week page, is checked next: its label is deep seconds over deep plus light
		// seconds, times 100; for example 3600 deep and 7200 light give 3600 × 100 / 10800 =
		// 33.33.
		assertPagesShowToday(screen, "getSleepBy");
		// efficiency is the deep share of the week's sleep
		List<Map<String, Object>> week = list(server.getHealth("getSleepByWeek", "1", new java.util.Date().getTime()));
		double deep = sum(values(week, "deepSleep"));
		double light = sum(values(week, "lightSleep"));
		assertEquals(deep * 100 / (deep + light), number(text(page(screen, 1).getView(), R.id.sleepPrecent)), 0.01);
	}

	@Test
	public void pagesRebuiltByTheSystemShowThePatientsStatistics() throws Exception {
		for (int card : new int[] { R.id.heart_lay, R.id.breath_lay, R.id.sleep_lay }) {
			MainActivity main = healthTab();
			main.findViewById(card).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			Class<? extends FragmentActivity> type = Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class);
			String prefix = card == R.id.heart_lay ? "getHeartbeatBy" : card == R.id.breath_lay ? "getBreathBy" : "getSleepBy";
			// recreate() destroys and rebuilds each screen from the same intent, so every page
			// must load the patient's data again.
			assertPagesShowToday(Robolectric.buildActivity(type, next).setup().recreate().get(), prefix);
		}
	}

	@Test
	public void previousNextAndCalendarMoveEachPageAndItsData() throws Exception {
		for (int card : new int[] { R.id.heart_lay, R.id.breath_lay, R.id.sleep_lay }) {
			FragmentActivity screen = open(card);
			String prefix = card == R.id.heart_lay ? "getHeartbeatBy" : card == R.id.breath_lay ? "getBreathBy" : "getSleepBy";
			Calendar c = Calendar.getInstance();
			String today = day.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, -1);
			String yesterday = day.format(c.getTime());
			// the 10th of last month: a shorter month than today's day on the 29th to the 31st
			c.add(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			c.set(Calendar.DAY_OF_MONTH, 10);
			String picked = day.format(c.getTime());
			// For each period the button selects page i; then previous, next and the calendar each
			// move that page's date, and after every move the page must again match the server for
			// its new date.
			for (int i = 0; i < 4; i++) {
				screen.findViewById(new int[] { R.id.btn_day, R.id.btn_week, R.id.btn_month, R.id.btn_year }[i]).performClick();
				View v = page(screen, i).getView();
				// today's first load is in before the page moves: a late answer to it would show under another date
				waitForPage(screen, i, prefix + PERIODS[i]);
				// On every page, whatever its period, previous moves the shown date back by one
				// day.
				v.findViewById(R.id.health_pre).performClick();
				assertEquals(yesterday, text(v, R.id.health_date_text));
				waitForPage(screen, i, prefix + PERIODS[i]);
				v.findViewById(R.id.health_next).performClick();
				assertEquals(today, text(v, R.id.health_date_text));
				waitForPage(screen, i, prefix + PERIODS[i]);
				v.findViewById(R.id.calendar).performClick();
				Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
				assertEquals(SelectDateActivity.class.getName(), pick.getComponent().getClassName());
				// receiveResult delivers the picker's answer as if SelectDateActivity had finished
				// with dateStr set, and the page must take that date.
				shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("dateStr", picked));
				assertEquals(picked, text(v, R.id.health_date_text));
				waitForPage(screen, i, prefix + PERIODS[i]);
			}
		}
	}

	@Test
	public void aDayWithoutReadingsShowsTheNoDataPanel() throws Exception {
		FragmentActivity screen = open(R.id.heart_lay);
		// Today's load has to finish first, so that the next step's answer is the one being read.
		waitForPage(screen, 0, "getHeartbeatByDate");
		View v = page(screen, 0).getView();
		// Next from today moves to tomorrow, which has no readings.
		v.findViewById(R.id.health_next).performClick();
		waitFor(() -> v.findViewById(R.id.no_data_lay).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, v.findViewById(R.id.chartviews_lay).getVisibility());
		assertEquals("未查询到该病患的心率日统计数据", text(v, R.id.no_data_msg));
	}

	// ---- the screens -------------------------------------------------------------------------

	/** The main screen of a signed-in patient on tab 2. */
	private MainActivity healthTab() {
		signInAsPatient1();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_three).performClick();
		return main;
	}

	/** Clicks a card of the health home and starts the screen it asks for. */
	private FragmentActivity open(int card) throws Exception {
		// Runs before signing in, so the whole load happens on one side of a change in the
		// server's readings.
		awayFromAChange();
		MainActivity main = healthTab();
		main.findViewById(card).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		Class<? extends FragmentActivity> type = Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * The server's readings grow at each full hour and when a night ends (06:55): a page compared with
	 * the server half a minute before that would have been loaded before the change.
	 */
	private static void awayFromAChange() throws InterruptedException {
		Calendar c = Calendar.getInstance();
		int minute = c.get(Calendar.MINUTE);
		// Waits only in the last half minute before a change; at minute 59, second 45 it sleeps 61
		// - 45 = 16 s and lands one second into the next hour.
		if ((minute == 59 || (c.get(Calendar.HOUR_OF_DAY) == 6 && minute == 54)) && c.get(Calendar.SECOND) >= 30) {
			Thread.sleep((61 - c.get(Calendar.SECOND)) * 1000L);
		}
	}

	private static Fragment page(FragmentActivity screen, int index) {
		// Relies on the fragment manager listing the pages in pager order, with index 0 as the day
		// page.
		return screen.getSupportFragmentManager().getFragments().get(index);
	}

	private void assertPagesShowToday(FragmentActivity screen, String prefix) throws Exception {
		for (int i = 0; i < 4; i++) {
			waitForPage(screen, i, prefix + PERIODS[i]);
			// Every page starts on today's date.
			assertEquals(day.format(new java.util.Date()), text(page(screen, i).getView(), R.id.health_date_text));
		}
	}

	/**
	 * Waits until every request has its answer in and the page shows what the server answers the
	 * endpoint for the page's date (a page can show the same before and after a step).
	 */
	private void waitForPage(FragmentActivity screen, int index, String endpoint) {
		View v = page(screen, index).getView();
		// The thread pool of AModel's static anotherHttpClient is read by reflection so the wait
		// can tell whether requests are still running.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers.getStaticField(AModel.class, "anotherHttpClient")).getThreadPool();
		waitFor(() -> {
			// While any request runs the page may still change, so it is not checked yet.
			if (requests.getActiveCount() > 0) {
				return false;
			}
			// One more idle after the pool empties runs the callbacks that its last answer posted.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				return shows(v, endpoint);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	private boolean shows(View v, String endpoint) throws Exception {
		// The server is asked about the date the page shows, not today, so this check follows
		// every date step.
		Map<String, Object> answer = server.getHealth(endpoint, "1", day.parse(text(v, R.id.health_date_text)).getTime());
		List<Map<String, Object>> list = list(answer);
		// An empty list means the page must show the no-data panel and hide the charts.
		if (list.isEmpty()) {
			return v.findViewById(R.id.no_data_lay).getVisibility() == View.VISIBLE
					&& v.findViewById(R.id.chartviews_lay).getVisibility() == View.GONE;
		}
		// The summary is the answer's map-valued entry; if there are several, the last one in
		// iteration order is used.
		Map<String, Object> summary = null;
		for (Object value : answer.values()) {
			summary = value instanceof Map ? cast(value) : summary;
		}
		// Data exists, so the chart area must be visible before anything else counts.
		if (v.findViewById(R.id.chartviews_lay).getVisibility() != View.VISIBLE) {
			return false;
		}
		// The pie's first angle, in degrees out of 360.
		float pie = ((HealthPieChartView) v.findViewById(R.id.heart_day_pie)).humidity[0];
		String[] table = (String[]) field(v.findViewById(R.id.health_table), "datas");
		// Only some pages have a bar view, and on the sleep day page the bar check below is
		// skipped.
		BarChart bar = v.findViewById(R.id.health_bar) == null ? null : (BarChart) field(v.findViewById(R.id.health_bar), "mChart");
		if (endpoint.startsWith("getSleep")) {
			List<Object> deep = values(list, "deepSleep");
			List<Object> light = values(list, "lightSleep");
			// Sleep pages: the bars are the entry names with deep and light series; the pie is the
			// deep share × 360 (1 h deep and 3 h light give 90°); labels are seconds / 3600; table
			// cell 0 gets a looser margin.
			double share = sum(deep) / (sum(deep) + sum(light));
			boolean bars = endpoint.endsWith("Date") || (bar.getCategories().equals(values(list, "Name"))
					&& series(bar).equals(Arrays.asList(deep, light)));
			return bars && near(pie, share * 360) && near(number(text(v, R.id.deepTitle)), sum(deep) / 3600)
					&& near(number(text(v, R.id.lightTitle)), sum(light) / 3600)
					&& Math.abs(number(table[0]) - (num(summary, "deepSleep") + num(summary, "lightSleep")) / 3600) < 0.051
					&& near(number(table[1]), num(summary, "sleepNum")) && near(number(table[2]), num(summary, "getupNum"))
					&& near(number(table[3]), num(summary, "motionNum"));
		}
		// The line chart comes from bindChart: its categories must be the entry names and its
		// series Max, Min and Avg, in that order.
		LineChart line = (LineChart) ((HealthLineViewNoMove) v.findViewById(R.id.heart_line)).bindChart().get(0);
		List<Object> names = values(list, "Name");
		List<Object> lines = new ArrayList<Object>();
		for (LineData data : line.getDataSource()) {
			lines.add(data.getDataSet());
		}
		double abnormal = sum(values(list, "Abnormal"));
		// The pie is abnormal over 60 per entry plus abnormal, times 360: two entries with 30
		// abnormal in all give 30 / (120 + 30) × 360 = 72°. Table cells 1 to 4 must hold the
		// summary's Max, Min, Avg and Stt.
		return line.getCategories().equals(names) && bar.getCategories().equals(names)
				&& lines.equals(Arrays.asList(values(list, "Max"), values(list, "Min"), values(list, "Avg")))
				&& series(bar).equals(Arrays.asList(values(list, "Abnormal")))
				&& near(pie, abnormal / (60 * list.size() + abnormal) * 360)
				&& near(number(table[1]), num(summary, "Max")) && near(number(table[2]), num(summary, "Min"))
				&& near(number(table[3]), num(summary, "Avg")) && near(number(table[4]), num(summary, "Stt"));
	}

	// ---- reading the answer and the views ----------------------------------------------------

	private static List<Map<String, Object>> list(Map<String, Object> answer) {
		// Takes the first List-valued entry in the map's iteration order; an answer with no list
		// fails the test.
		for (Object value : answer.values()) {
			if (value instanceof List) {
				return cast(value);
			}
		}
		throw new AssertionError("no list in " + answer);
	}

	/** Each entry's value of the key that ends with the suffix. */
	private static List<Object> values(List<Map<String, Object>> list, String suffix) {
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> entry : list) {
			// Keys are matched by suffix, so any key ending in the suffix counts; an entry without
			// one fails the test.
			values.add(entry.get(key(entry, suffix)));
		}
		return values;
	}

	private static double num(Map<String, Object> entry, String suffix) {
		return ((Number) entry.get(key(entry, suffix))).doubleValue();
	}

	private static String key(Map<String, Object> entry, String suffix) {
		for (String key : entry.keySet()) {
			// The first matching key in iteration order is used, so with two matching keys the
			// choice depends on map order.
			if (key.endsWith(suffix)) {
				return key;
			}
		}
		throw new AssertionError("no " + suffix + " in " + entry);
	}

	private static double sum(List<Object> values) {
		double sum = 0;
		for (Object value : values) {
			sum += ((Number) value).doubleValue();
		}
		return sum;
	}

	private static List<Object> series(BarChart bar) {
		List<Object> series = new ArrayList<Object>();
		for (BarData data : bar.getDataSource()) {
			series.add(data.getDataSet());
		}
		return series;
	}

	private static boolean near(double shown, double expected) {
		// An absolute margin, the same for every value compared.
		return Math.abs(shown - expected) < 0.01;
	}

	/** The number in a label such as "睡眠效率：31.29%" or "8.2小时". */
	private static double number(String text) {
		// Every character except digits and dots is dropped before parsing; a text with no digits
		// throws NumberFormatException, and two numbers in one text would run together.
		return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object value) {
		return (T) value;
	}

	/** A field the view keeps to itself (the table's texts, the bar view's chart). */
	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared on a superclass is
		// not found.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
