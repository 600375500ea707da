/*
 * Stand-in for the app's backend server: the health readings its devices would upload, and the
 * statistics by date, week, month and year computed from them. The readings come from the rule in
 * data.json ("health"): for the patients it names, one reading an hour (heart rate and breath:
 * average, highest, lowest, standard deviation, abnormal count) over the last days up to now,
 * plus the nights' sleep periods. Every range ends on the day of the startTime sent: a day by
 * hour, a week (7 days) by day, a month (4 weeks) by week, a year (4 quarters of 91 days) by
 * quarter.
 */
package com.fenmefen.stubserver;

import com.fenmefen.stubserver.StubServer.Reply;
import com.fenmefen.stubserver.StubServer.Request;
import com.fenmefen.stubserver.StubServer.Route;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

class HealthHandler {

	/** The rule of data.json's "health". */
	static class Rule {
		List<String> patients;
		int days;
		Series heartbeat;
		Series respiration;
		List<Abnormal> abnormal;
		SleepRule sleep;
	}

	/** A reading's average at each hour of the day, moved by dayShift[day % n]; highest and lowest around it. */
	static class Series {
		double[] avg;
		double above;
		double below;
		double stt;
		double[] dayShift;
	}

	/** An hour with abnormal beats or breaths, and the extreme reached. */
	static class Abnormal {
		String kind;
		int daysAgo;
		int hour;
		int count;
		Double max;
		Double min;
	}

	/** A night's sleep periods (times of day; before noon is the morning), each followed by leaving bed but the last. */
	static class SleepRule {
		List<Period> periods;
		int[] dayShiftMinutes;
		List<Extra> extraGetup;
	}

	static class Period {
		String start;
		String end;
		int deepPercent;
		int motion;
	}

	static class Extra {
		int daysAgo;
		int count;
	}

	/** One hour's reading, or the summary of several. */
	static class Stat {
		Date time;
		double avg;
		double max;
		double min;
		double stt;
		double abnormal;
	}

	/** One sleep period, or the summary of several. */
	static class SleepStat {
		Date start;
		Date end;
		double deep;
		double light;
		double motion;
		double getup;
		double count;
	}

	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private static final long DAY = 24L * 3600 * 1000;

	private final Store store;
	private final Rule rule;

	HealthHandler(Store store) {
		this.store = store;
		this.rule = new Gson().fromJson(store.health, Rule.class);
	}

	void register(Map<String, Route> routes) {
		for (final String kind : new String[] { "heartbeat", "respiration" }) {
			final String prefix = kind.equals("heartbeat") ? "getHeartbeatBy" : "getBreathBy";
			routes.put(prefix + "Date", r -> readings(r, kind, 0));
			routes.put(prefix + "Week", r -> readings(r, kind, 1));
			routes.put(prefix + "Month", r -> readings(r, kind, 2));
			routes.put(prefix + "Year", r -> readings(r, kind, 3));
		}
		routes.put("getSleepByDate", r -> sleep(r, 0));
		routes.put("getSleepByWeek", r -> sleep(r, 1));
		routes.put("getSleepByMonth", r -> sleep(r, 2));
		routes.put("getSleepByYear", r -> sleep(r, 3));
	}

	// ---- ranges ----------------------------------------------------------------------------

	/** Midnight of the day of the time. */
	private static Calendar dayOf(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Date addDays(Calendar day, int days) {
		Calendar c = (Calendar) day.clone();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * The parts of the range that ends on the day, each as {from, to} (days, to exclusive): 24
	 * hours, 7 days, 4 weeks or 4 quarters of 91 days.
	 */
	private static List<Date[]> parts(Calendar day, int range) {
		List<Date[]> parts = new ArrayList<Date[]>();
		if (range == 0) {
			for (int h = 0; h < 24; h++) {
				Calendar c = (Calendar) day.clone();
				c.add(Calendar.HOUR_OF_DAY, h);
				Date from = c.getTime();
				c.add(Calendar.HOUR_OF_DAY, 1);
				parts.add(new Date[] { from, c.getTime() });
			}
			return parts;
		}
		int count = range == 1 ? 7 : 4;
		int length = range == 1 ? 1 : range == 2 ? 7 : 91;
		for (int k = 0; k < count; k++) {
			int first = -(count - k) * length + 1;
			parts.add(new Date[] { addDays(day, first), addDays(day, first + length) });
		}
		return parts;
	}

	private static String partName(int range, int index, Date from) {
		if (range == 0) {
			return String.valueOf(index);
		}
		if (range == 1) {
			Calendar c = Calendar.getInstance();
			c.setTime(from);
			return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
		}
		return range == 2 ? "第" + (index + 1) + "周" : "第" + (index + 1) + "季度";
	}

	// ---- heart rate and breath -------------------------------------------------------------

	/** The patient's hourly readings of the kind from the rule, up to now. */
	private List<Stat> hourly(String patientId, String kind) {
		List<Stat> list = new ArrayList<Stat>();
		if (rule == null || patientId == null || !rule.patients.contains(patientId)) {
			return list;
		}
		Series series = kind.equals("heartbeat") ? rule.heartbeat : rule.respiration;
		long now = Store.now();
		Calendar today = dayOf(now);
		for (int ago = rule.days - 1; ago >= 0; ago--) {
			Calendar day = (Calendar) today.clone();
			day.add(Calendar.DAY_OF_MONTH, -ago);
			long epochDay = Math.floorDiv(day.getTimeInMillis() + day.getTimeZone().getOffset(day.getTimeInMillis()), DAY);
			double shift = series.dayShift[(int) Math.floorMod(epochDay, (long) series.dayShift.length)];
			for (int h = 0; h < 24; h++) {
				Calendar c = (Calendar) day.clone();
				c.add(Calendar.HOUR_OF_DAY, h);
				if (c.getTimeInMillis() > now) {
					return list;
				}
				Stat s = new Stat();
				s.time = c.getTime();
				s.avg = series.avg[h] + shift;
				s.max = s.avg + series.above;
				s.min = s.avg - series.below;
				s.stt = series.stt;
				for (Abnormal a : rule.abnormal) {
					if (a.kind.equals(kind) && a.daysAgo == ago && a.hour == h) {
						s.abnormal = a.count;
						s.max = a.max == null ? s.max : a.max;
						s.min = a.min == null ? s.min : a.min;
					}
				}
				list.add(s);
			}
		}
		return list;
	}

	/** Highest, lowest, mean of the averages, pooled standard deviation, abnormal counts added up. */
	private static Stat summary(List<Stat> stats, Date time) {
		Stat sum = new Stat();
		sum.time = time;
		sum.max = Double.NEGATIVE_INFINITY;
		sum.min = Double.POSITIVE_INFINITY;
		double squares = 0;
		for (Stat s : stats) {
			sum.max = Math.max(sum.max, s.max);
			sum.min = Math.min(sum.min, s.min);
			sum.avg += s.avg;
			squares += s.stt * s.stt + s.avg * s.avg;
			sum.abnormal += s.abnormal;
		}
		sum.avg /= stats.size();
		sum.stt = Math.sqrt(Math.max(0, squares / stats.size() - sum.avg * sum.avg));
		return sum;
	}

	private static double round(double value, int places) {
		double f = Math.pow(10, places);
		return Math.round(value * f) / f;
	}

	/** inquiry.medicalRecord.patient.patientId, startTime (ms) -> the list of the range and its summary. */
	private Reply readings(Request r, String kind, int range) {
		String patientId = r.get("inquiry.medicalRecord.patient.patientId");
		long startTime = Store.parseLong(r.get("startTime"), Store.now());
		List<Stat> all = hourly(patientId, kind);
		List<Date[]> parts = parts(dayOf(startTime), range);
		List<Object> list = new ArrayList<Object>();
		List<Stat> inRange = new ArrayList<Stat>();
		for (int k = 0; k < parts.size(); k++) {
			Date[] part = parts.get(k);
			List<Stat> in = new ArrayList<Stat>();
			for (Stat s : all) {
				if (!s.time.before(part[0]) && s.time.before(part[1])) {
					in.add(s);
				}
			}
			if (in.isEmpty()) {
				continue;
			}
			inRange.addAll(in);
			list.add(entry(kind, range, summary(in, part[0]), partName(range, k, part[0]), patientId));
		}
		String listKey = range == 0 ? "hourList" : range == 1 ? "dateList" : range == 3 ? "quarterList"
				: kind.equals("heartbeat") ? "weekList" : "dateList";
		Map<String, Object> value = Store.obj(listKey, list);
		if (!inRange.isEmpty()) {
			Stat s = summary(inRange, null);
			if (kind.equals("heartbeat")) {
				value.put("heartbeat", Store.obj("heartbeatMax", (int) Math.round(s.max), "heartbeatMin", (int) Math.round(s.min),
						"heartbeatAvg", round(s.avg, 2), "heartbeatStt", round(s.stt, 2)));
			} else {
				value.put("respiration", Store.obj("respirationMax", round(s.max, 2), "respirationMin", round(s.min, 2),
						"respirationAvg", round(s.avg, 2), "respirationStt", round(s.stt, 2)));
			}
		}
		return Reply.ok(value);
	}

	/** HeartbeatHour / HeartBeatWeek / HeartBeatMonth / HeartBeatYear, or the Breath* ones. */
	private static Map<String, Object> entry(String kind, int range, Stat s, String name, String patientId) {
		String p = kind.equals("heartbeat") ? "heartbeat" : "respiration";
		String nameKey = p + (range == 0 ? "HourName" : range == 1 ? "DateName" : range == 2 ? "WeekName" : "QuarterName");
		return Store.obj(p + "Id", (int) (s.time.getTime() / 3600000L), nameKey, name,
				p + "Time", Store.format(s.time, Store.TIME), p + "Max", round(s.max, 2), p + "Min", round(s.min, 2),
				p + "Avg", round(s.avg, 2), p + "Stt", round(s.stt, 2), p + "Abnormal", s.abnormal,
				"deviceId", 1, "patientId", Integer.valueOf(patientId));
	}

	// ---- sleep -----------------------------------------------------------------------------

	private static Date at(Calendar day, String hhmm, int shiftMinutes) {
		Calendar c = (Calendar) day.clone();
		int hour = Integer.parseInt(hhmm.substring(0, 2));
		if (hour >= 12) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		c.add(Calendar.HOUR_OF_DAY, hour);
		c.add(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)) + shiftMinutes);
		return c.getTime();
	}

	/** The sleep periods of the night that ends on the morning of the day (none before the data, or not over yet). */
	private List<SleepStat> night(String patientId, Calendar day) {
		List<SleepStat> list = new ArrayList<SleepStat>();
		long now = Store.now();
		Calendar today = dayOf(now);
		int ago = (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (double) DAY);
		if (rule == null || patientId == null || !rule.patients.contains(patientId) || ago < 0 || ago >= rule.days) {
			return list;
		}
		SleepRule sr = rule.sleep;
		long epochDay = Math.floorDiv(day.getTimeInMillis() + day.getTimeZone().getOffset(day.getTimeInMillis()), DAY);
		int shift = sr.dayShiftMinutes[(int) Math.floorMod(epochDay, (long) sr.dayShiftMinutes.length)];
		for (int k = 0; k < sr.periods.size(); k++) {
			Period period = sr.periods.get(k);
			SleepStat s = new SleepStat();
			s.start = at(day, period.start, k == 0 ? shift : 0);
			s.end = at(day, period.end, 0);
			double seconds = (s.end.getTime() - s.start.getTime()) / 1000.0;
			s.deep = Math.round(seconds * period.deepPercent / 100.0);
			s.light = seconds - s.deep;
			s.motion = period.motion;
			s.getup = k < sr.periods.size() - 1 ? 1 : 0;
			s.count = 1;
			list.add(s);
		}
		if (list.get(list.size() - 1).end.getTime() > now) {
			return new ArrayList<SleepStat>();
		}
		for (Extra e : sr.extraGetup) {
			if (e.daysAgo == ago) {
				list.get(list.size() - 1).getup += e.count;
			}
		}
		return list;
	}

	private static SleepStat sleepSummary(List<SleepStat> list) {
		SleepStat sum = new SleepStat();
		for (SleepStat s : list) {
			sum.deep += s.deep;
			sum.light += s.light;
			sum.motion += s.motion;
			sum.getup += s.getup;
			sum.count += s.count;
		}
		return sum;
	}

	/** inquiry.medicalRecord.patient.patientId, startTime (ms) -> the periods or the nights of the range and their summary. */
	private Reply sleep(Request r, int range) {
		String patientId = r.get("inquiry.medicalRecord.patient.patientId");
		long startTime = Store.parseLong(r.get("startTime"), Store.now());
		Calendar day = dayOf(startTime);
		List<Object> list = new ArrayList<Object>();
		List<SleepStat> inRange = new ArrayList<SleepStat>();
		if (range == 0) {
			inRange = night(patientId, day);
			for (SleepStat s : inRange) {
				list.add(Store.obj("sleepId", (int) (s.start.getTime() / 60000L), "startTime", Store.format(s.start, Store.TIME),
						"endTime", Store.format(s.end, Store.TIME), "deepSleep", s.deep, "lightSleep", s.light,
						"motionNum", s.motion, "getupNum", s.getup, "deviceId", 1, "patientId", Integer.valueOf(patientId)));
			}
		} else {
			List<Date[]> parts = parts(day, range);
			for (int k = 0; k < parts.size(); k++) {
				Date[] part = parts.get(k);
				List<SleepStat> in = new ArrayList<SleepStat>();
				for (long t = part[0].getTime(); t < part[1].getTime(); t = addDays(dayOf(t), 1).getTime()) {
					in.addAll(night(patientId, dayOf(t)));
				}
				if (in.isEmpty()) {
					continue;
				}
				inRange.addAll(in);
				SleepStat s = sleepSummary(in);
				String nameKey = range == 1 ? "dateName" : range == 2 ? "weekName" : "quarterName";
				list.add(Store.obj("sleepId", (int) (part[0].getTime() / 60000L), nameKey, partName(range, k, part[0]),
						"createTime", Store.format(part[0], Store.TIME), "sleepNum", s.count, "deepSleep", s.deep,
						"lightSleep", s.light, "motionNum", s.motion, "getupNum", s.getup, "deviceId", 1,
						"patientId", Integer.valueOf(patientId)));
			}
		}
		String listKey = range == 0 ? "originList" : range == 1 ? "dateList" : range == 2 ? "weekList" : "quarterList";
		Map<String, Object> value = Store.obj(listKey, list);
		if (!inRange.isEmpty()) {
			SleepStat s = sleepSummary(inRange);
			value.put("sleep", Store.obj("sleepNum", s.count, "motionNum", s.motion, "deepSleep", s.deep,
					"lightSleep", s.light, "getupNum", s.getup));
		}
		return Reply.ok(value);
	}
}
