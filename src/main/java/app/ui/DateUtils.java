/*
 * Converts, shifts, rounds, counts and formats dates held as packed longs of the form
 * yyyyMMddHHmmss, with yyyyMMdd ints for plain dates and hhmmss ints for times of day. Arithmetic
 * that crosses a day, month or year bound goes through GregorianCalendar instances set to a
 * Monday-first week that needs 3 days in the first week. initialize() must run once before the
 * other methods: it creates the two shared calendars, the month names and the per-market rule
 * tables. Calendar work locks the private scratch workCalendar, fills it from a packed value,
 * steps it and packs it back; countPeriods does the same with the public calendar. Market names
 * key the day-rule table, the time-rule table and the holidays set, which together decide which
 * days count as working.
 */
package app.ui;

import General.TextsManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public final class DateUtils {

    /**
     * Guard that makes initialize() run its body only once.
     */
    public static boolean initialized;

    /**
     * Shared calendar that isNonWorkingToday reads. countPeriods locks it and moves it, so after a
     * count it holds the last day stepped to.
     */
    public static Calendar calendar;

    /**
     * Scratch calendar for packed-value arithmetic, used only inside synchronized(workCalendar).
     * toEpochDay, addTimeSpan and nextFriday can replace it with a new instance, and later callers
     * then lock the new object.
     */
    private static Calendar workCalendar;

    /**
     * year, month and day are rewritten by each currentPackedTime call.
     */
    public static int year;

    public static int month;

    public static int day;

    public static long currentTime;

    /**
     * Milliseconds added to System.currentTimeMillis() whenever "now" is read.
     */
    public static long clockOffset;

    public static int version;

    /**
     * Maps a market name to an int[] of yyyyMMdd dates treated as non-working. countDayRules stops
     * at the first entry past its range, so each array should be ascending.
     */
    public static Hashtable dayRules;

    /**
     * Maps a market name to a long[] of packed date-times; getTimeRuleValue returns the hhmmss
     * part of the entry whose date matches.
     */
    public static Hashtable timeRules;

    /**
     * Market names whose Saturdays count as working days.
     */
    private static ListStack holidays;

    /**
     * Localized month names indexed 0 to 11; formatMonthName reads index month - 1.
     */
    public static String[] monthNames;


    public static void initialize() {
        if (!initialized) {
            initialized = true;
            monthNames = new String[12];
            monthNames[0] = TextsManager.getString("months.Jan");
            monthNames[1] = TextsManager.getString("months.Feb");
            monthNames[2] = TextsManager.getString("months.Mar");
            monthNames[3] = TextsManager.getString("months.Apr");
            monthNames[4] = TextsManager.getString("months.May");
            monthNames[5] = TextsManager.getString("months.Jun");
            monthNames[6] = TextsManager.getString("months.Jul");
            monthNames[7] = TextsManager.getString("months.Aug");
            monthNames[8] = TextsManager.getString("months.Sep");
            monthNames[9] = TextsManager.getString("months.Oct");
            monthNames[10] = TextsManager.getString("months.Nov");
            monthNames[11] = TextsManager.getString("months.Dec");
            dayRules = new Hashtable();
            timeRules = new Hashtable();
            holidays = new ListStack();
            clockOffset = 0;
            version = 0;
            // The calendar is created at the current system time, and clockOffset is not applied
            // here.
            calendar = new GregorianCalendar();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.setMinimalDaysInFirstWeek(3);
            // workCalendar has to exist before the next line, because currentPackedTime
            // synchronizes on it.
            workCalendar = new GregorianCalendar();
            workCalendar.setFirstDayOfWeek(Calendar.MONDAY);
            workCalendar.setMinimalDaysInFirstWeek(3);
            currentTime = currentPackedTime();
        }
    }

    /**
     * Reads now (system time plus clockOffset), stores it in year, month and day, and returns it
     * packed at midnight. For example, 15 March 2024 14:20 gives 20240315000000.
     */
    public static long currentPackedTime() {
        synchronized(workCalendar) {
            currentDate(workCalendar);
            year = (int)(packCalendar(workCalendar) / 10000000000L);
            month = getMonth(packCalendar(workCalendar));
            day = getDay(packCalendar(workCalendar));
        }
        return pack(year, month, day, 0, 0, 0);
    }

    public static Date currentDate(Calendar cldr) {
        // Leaves cldr set to the shifted system time, including milliseconds.
        Date d = new Date(System.currentTimeMillis() + clockOffset);
        cldr.setTime(d);
        return d;
    }

    public static Calendar toCalendar(long datehms) {
        // Calendar.getInstance keeps the default locale week settings, not the Monday-first ones
        // used elsewhere in this class.
        Calendar cldr = Calendar.getInstance();
        fillCalendar(cldr, datehms);
        return cldr;
    }

    public static void fillCalendar(Calendar cldr, long datehms) {
        int yyyy = (int) (datehms / 10000000000L);
        // Calendar months are zero-based. For example, 20240315093045 becomes set(2024, 2, 15, 9,
        // 30, 45). Milliseconds already in cldr are left as they were.
        int mm = DateUtils.getMonth(datehms) - 1;
        int dd = DateUtils.getDay(datehms);
        int h = DateUtils.getHour(datehms);
        int m = DateUtils.getMinute(datehms);
        int s = (int) (datehms % 100);
        cldr.set(yyyy, mm, dd, h, m, s);
    }

    public static boolean isNonWorkingToday(Market bi) {
        // Applies the same rules as isNonWorkingDay, but to whatever date the shared calendar
        // currently holds.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        boolean nonworking = false;
        if (dayOfWeek == Calendar.SATURDAY && (bi == null || !holidays.contains(bi.name))) {
            nonworking = true;
        }
        if (dayOfWeek == Calendar.SUNDAY) {
            nonworking = true;
        }
        if (bi != null && matchesDayRule(DateUtils.toDateInt(DateUtils.packCalendar(calendar)), bi)) {
            nonworking = true;
        }
        return nonworking;
    }

    /**
     * Sunday is always non-working. Saturday is non-working unless the market name is in holidays.
     * Any date listed in the market's dayRules is non-working. With bi null, only weekends count.
     */
    public static boolean isNonWorkingDay(Calendar calendar, Market bi) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        boolean nonworking = false;
        if (dayOfWeek == Calendar.SATURDAY && (bi == null || !holidays.contains(bi.name))) {
            nonworking = true;
        }
        if (dayOfWeek == Calendar.SUNDAY) {
            nonworking = true;
        }
        if (bi != null && matchesDayRule(DateUtils.toDateInt(DateUtils.packCalendar(calendar)), bi)) {
            nonworking = true;
        }
        return nonworking;
    }

    private static boolean matchesDayRule(int date, Market bi) {
        boolean haveit = false;
        if (bi != null && DateUtils.dayRules.containsKey(bi.name)) {
            // Linear scan for an exact yyyyMMdd match; a market with no entry gives false.
            int[] drules = (int[]) DateUtils.dayRules.get(bi.name);
            for (int i = 0; i < drules.length; i++) {
                if (drules[i] == date) {
                    haveit = true;
                    break;
                }
            }
        }
        return haveit;
    }

    public static int getTimeRuleValue(int date, Market bi) {
        int value = 0;
        if (bi != null && DateUtils.timeRules.containsKey(bi.name)) {
            // For example, entry 20240315093000 matches date 20240315 and yields 93000. With no
            // match, or no entry for the market, the result is 0.
            long[] trules = (long[]) DateUtils.timeRules.get(bi.name);
            for (int i = 0; i < trules.length; i++) {
                if (DateUtils.toDateInt(trules[i]) == date) {
                    value = (int) (trules[i] % 1000000);
                    break;
                }
            }
        }
        return value;
    }

    private static int countDayRules(int dfrom, int dto, Market bi) {
        int n = 0;
        if (bi != null && DateUtils.dayRules.containsKey(bi.name)) {
            int[] drules = (int[]) DateUtils.dayRules.get(bi.name);
            // Both bounds are inclusive. The early stop at the first entry above dto relies on
            // ascending order.
            for (int i = 0; i < drules.length && drules[i] <= dto; i++) {
                if (drules[i] >= dfrom) {
                    n += 1;
                }
            }
        }
        return n;
    }

    /**
     * Inverse of fillCalendar; milliseconds are dropped.
     */
    public static long packCalendar(Calendar cldr) {
        int yyyy = cldr.get(Calendar.YEAR);
        int mm = cldr.get(Calendar.MONTH) + 1;
        int dd = cldr.get(Calendar.DAY_OF_MONTH);
        int h = cldr.get(Calendar.HOUR_OF_DAY);
        int m = cldr.get(Calendar.MINUTE);
        int s = cldr.get(Calendar.SECOND);
        return DateUtils.pack(yyyy, mm, dd, h, m, s);
    }

    public static int quarterOf(long datehms) {
        // Zero-based: month 5 gives (5 - 1) / 3 = 1. formatQuarter adds 1 back for display.
        return (getMonth(datehms) - 1) / 3;
    }

    public static int getMonth(long datehms) {
        // Digit extraction: 20240315093045 / 10^8 = 202403, and % 100 gives 3. getDay, getHour and
        // getMinute do the same at 10^6, 10^4 and 10^2.
        return (int) (datehms / 100000000L % 100L);
    }

    public static int getDay(long datehms) {
        return (int) (datehms / 1000000L % 100L);
    }

    public static int getHour(long datehms) {
        return (int) (datehms / 10000L % 100L);
    }

    public static int getMinute(long datehms) {
        return (int) (datehms / 100L % 100L);
    }

    private static int getWeekOfYear(long time) {
        synchronized(workCalendar) {
            // Time is set to midnight. Week numbers follow the Monday-first, 3-minimal-days
            // settings made in initialize().
            DateUtils.workCalendar.set(
                    (int) (time / 10000000000L), DateUtils.getMonth(time) - 1, DateUtils.getDay(time), 0, 0, 0);
            return DateUtils.workCalendar.get(Calendar.WEEK_OF_YEAR);
        }
    }

    /**
     * Returns a Calendar constant, SUNDAY = 1 through SATURDAY = 7. A weekend result is recomputed
     * on a new local calendar with the same week settings as workCalendar.
     */
    public static int getDayOfWeek(long time) {
        int dayOfWeek;
        synchronized(workCalendar) {
            DateUtils.workCalendar.set(
                    (int) (time / 10000000000L), DateUtils.getMonth(time) - 1, DateUtils.getDay(time), 0, 0, 0);
            dayOfWeek = DateUtils.workCalendar.get(Calendar.DAY_OF_WEEK);
        }
        // MONDAY is 2 and FRIDAY is 6, so only SUNDAY (1) and SATURDAY (7) enter the recompute
        // branch.
        if (dayOfWeek < Calendar.MONDAY || dayOfWeek > Calendar.FRIDAY) {
            Calendar freshCalendar = new GregorianCalendar();
            freshCalendar.setFirstDayOfWeek(Calendar.MONDAY);
            freshCalendar.setMinimalDaysInFirstWeek(3);
            freshCalendar.set(
                    (int) (time / 10000000000L), DateUtils.getMonth(time) - 1, DateUtils.getDay(time), 0, 0, 0);
            dayOfWeek = freshCalendar.get(Calendar.DAY_OF_WEEK);
        }
        return dayOfWeek;
    }

    public static int toEpochDay(long date) {   // days since 1970 Jan 1
        long days;
        synchronized(workCalendar) {
            DateUtils.workCalendar.set(
                    (int) (date / 10000000000L), DateUtils.getMonth(date) - 1, DateUtils.getDay(date), 0, 0, 0);
            // Millis of local midnight divided by 86,400,000. Integer division truncates toward
            // zero, so the zone offset can move the result by a day.
            days = DateUtils.workCalendar.getTimeInMillis() / 1000 / 60 / 60 / 24;
        }
        // On a negative count, workCalendar is replaced with a fresh instance with the same week
        // settings and the calculation is repeated.
        if (days < 0) {
            workCalendar = new GregorianCalendar();
            workCalendar.setFirstDayOfWeek(Calendar.MONDAY);
            workCalendar.setMinimalDaysInFirstWeek(3);
            synchronized(workCalendar) {
                DateUtils.workCalendar.set(
                        (int) (date / 10000000000L), DateUtils.getMonth(date) - 1, DateUtils.getDay(date), 0, 0, 0);
                days = DateUtils.workCalendar.getTimeInMillis() / 1000 / 60 / 60 / 24;
            }
        }
        return (int) days;
    }

    public static int clampSeconds(int t1, int t2) {
        // Circular distance between two times of day. For example, 230000 and 10000 differ by 22 h
        // = 79200 s, and min(79200, 7200) returns 7200.
        int dmax = (int)(DateUtils.difference(t1, t2, false));
        return Math.min(dmax, 86400 - dmax);   // the minimum between difference and 24h - difference
    }

    public static long difference(long t1, long t2, boolean rdtc) {   // difference between 2 date/times
        // returns the difference in seconds, or in minutes when rdtc is set
        long tmax = Math.max(t1, t2);
        long tmin = Math.min(t1, t2);
        int dhrs = DateUtils.getHour(tmax) - DateUtils.getHour(tmin);
        int dmin = DateUtils.getMinute(tmax) - DateUtils.getMinute(tmin);
        if (rdtc) {
            return dhrs * 60 + dmin;
        } else {
            return dhrs * 3600 + dmin * 60 + ((int)(tmax % 100) - (int)(tmin % 100));
        }
    }

    public static int addTimeOfDay(int tmhms, int dseconds, int dminutes, int dhours, boolean nonext) {
        // tmhms is an hhmmss int, so / 10000 gives the hour. The loops then carry seconds into
        // minutes and minutes into hours, one unit per pass.
        int hh = tmhms / 10000 + dhours;
        int mm = DateUtils.getMinute(tmhms) + dminutes;
        int ss = (int)(tmhms % 100) + dseconds;
        while (ss >= 60) {
            mm += 1;
            ss -= 60;
        }
        while (ss < 0) {
            mm -= 1;
            ss += 60;
        }
        while (mm >= 60) {
            hh += 1;
            mm -= 60;
        }
        while (mm < 0) {
            hh -= 1;
            mm += 60;
        }
        // Crossing midnight either returns -1 (nonext), so callers can detect the day change, or
        // wraps. For example, 235930 + 45 s carries to hh 24, mm 0, ss 15; wrapping gives 15,
        // which is 00:00:15.
        if (hh >= 24 || hh < 0) {
            if (nonext) {
                return -1;
            } else {
                hh = hh % 24;
            }
            if (hh < 0) {
                hh += 24;
            }
        }
        return hh * 10000 + mm * 100 + ss;
    }

    public static long addTimeSpan(long datehms, int dseconds, int dminutes, int dhours) {
        long result;
        int tmhms = addTimeOfDay((int)(datehms % 1000000), dseconds, dminutes, dhours, true);
        if (tmhms == -1) {
            // Slow path when the time crosses midnight. For example, 20240315233000 + 45 minutes
            // goes through the calendar and gives 20240316001500.
            synchronized(workCalendar) {
                fillCalendar(workCalendar, datehms);
                if (dseconds != 0) {
                    workCalendar.add(Calendar.SECOND, dseconds);
                }
                if (dminutes != 0) {
                    workCalendar.add(Calendar.MINUTE, dminutes);
                }
                if (dhours != 0) {
                    workCalendar.add(Calendar.HOUR, dhours);
                }
                result = packCalendar(workCalendar);
                // If the net offset in seconds has one sign but the date moved the other way,
                // workCalendar is replaced with a fresh instance and the addition is repeated on
                // it.
                if ((dhours * 3600 + dminutes * 60 + dseconds < 0 && DateUtils.toDateInt(datehms) < DateUtils.toDateInt(result))
                        || (dhours * 3600 + dminutes * 60 + dseconds > 0 && DateUtils.toDateInt(datehms) > DateUtils.toDateInt(result))) {
                    // the date moved the wrong way: redo the calculation on a fresh calendar
                    workCalendar = new GregorianCalendar();
                    workCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                    workCalendar.setMinimalDaysInFirstWeek(3);
                    synchronized(workCalendar) {
                        fillCalendar(workCalendar, datehms);
                        if (dseconds != 0) {
                            workCalendar.add(Calendar.SECOND, dseconds);
                        }
                        if (dminutes != 0) {
                            workCalendar.add(Calendar.MINUTE, dminutes);
                        }
                        if (dhours != 0) {
                            workCalendar.add(Calendar.HOUR, dhours);
                        }
                        result = packCalendar(workCalendar);
                    }
                }
            }
        } else {
            // toPackedDate also normalizes the year and maps date 0 to the year-1000 marker.
            result = toPackedDate(DateUtils.toDateInt(datehms), tmhms);
        }
        return result;
    }

    public static long addDays(long datehms, int days) {
        synchronized(workCalendar) {
            fillCalendar(workCalendar, datehms);
            // Calendar.add rolls over months and years; for example, adding 1 day to 20241231...
            // gives 20250101.
            workCalendar.add(Calendar.DATE, days);
            return packCalendar(workCalendar);
        }
    }

    public static long addMonths(long datehms, int months) {
        synchronized(workCalendar) {
            fillCalendar(workCalendar, datehms);
            // Calendar.add clamps the day to the target month's end: 20240131... plus 1 month
            // gives 20240229....
            workCalendar.add(Calendar.MONTH, months);
            return packCalendar(workCalendar);
        }
    }

    public static long addYears(long datehms, int years) {
        synchronized(workCalendar) {
            fillCalendar(workCalendar, datehms);
            // A Feb 29 start lands on Feb 28 in a non-leap target year.
            workCalendar.add(Calendar.YEAR, years);
            return packCalendar(workCalendar);
        }
    }

    // shifts an hhmmss time by the given number of minutes
    public static int addDaysToInt(int date, int days) {
        // Wraps past midnight because nonext is false. For example, 233000 with 45 gives hh 24, mm
        // 15, which wraps to 1500.
        return DateUtils.addTimeOfDay(date, 0, days, 0, false);
    }

    public static void shiftHours(long[] sourceDates, long[] convertedDates, int dhours) {
        long datehms;
        int lastDate = 0;
        long lastTruncatedDate = 0;
        // convertedDates must be at least as long as sourceDates. Each entry is written.
        for (int n = 0; n < sourceDates.length; n++) {
            int oldHour = DateUtils.getHour(sourceDates[n]);
            if (oldHour + dhours < 24 && oldHour + dhours >= 0) {
                // When the hour stays in 0..23, adding dhours * 10000 moves only the HH digits of
                // the packed value.
                datehms = sourceDates[n] + (dhours) * 10000;
                convertedDates[n] = datehms;
            } else {
                // The shifted date is cached per source date, so runs of entries on the same day
                // call addDays once. Because lastDate starts at 0, the first overflowing entry
                // always computes its date.
                if (lastDate != DateUtils.toDateInt(sourceDates[n])) {
                    lastDate = DateUtils.toDateInt(sourceDates[n]);
                    if (oldHour + dhours >= 24) {
                        lastTruncatedDate = DateUtils.addDays(sourceDates[n], 1);
                    } else {
                        lastTruncatedDate = DateUtils.addDays(sourceDates[n], -1);
                    }
                }
                // Java % keeps the sign, so a negative sum is lifted by 24. For example, hour 1
                // with dhours -3 gives -2, then 22 on the previous day. With dhours 3,
                // 20240315223000 becomes 20240316013000.
                int newHour = (oldHour + dhours) % 24;
                if (newHour < 0) {
                    newHour += 24;
                }
                convertedDates[n] = DateUtils.withTimeOfDay(lastTruncatedDate, newHour * 10000 + (int)(sourceDates[n] % 10000));
            }
        }
    }

    public static long startOfYear(long datehms) {
        // For example, 20240315093045 gives date 20240315; (20240315 / 10000) * 10000 + 101 =
        // 20240101, which is then scaled back to 20240101000000.
        long date = datehms / 1000000;
        return ((date / 10000) * 10000 + 101) * 1000000L;
    }

    public static long startOfQuarter(long datehms) {
        int mm = DateUtils.getMonth(datehms);
        mm--;
        // Floors the zero-based month to a multiple of 3. For example, May: 5 - 1 = 4, then 3, so
        // the result is 20240401000000.
        mm = (mm / 3) * 3;
        return DateUtils.pack((int) (datehms / 10000000000L), mm + 1, 1, 0, 0, 0);
    }

    public static long startOfMonth(long datehms) {
        long date = datehms / 1000000;
        // For example, 20240315 becomes 20240301, then 20240301000000.
        return ((date / 100) * 100 + 1) * 1000000L;
    }

    /**
     * Returns the first Friday on or after the date, at midnight; a Friday input returns its own
     * day. The loop runs at most 6 steps.
     */
    public static long nextFriday(long date) {
        long nf;
        synchronized(workCalendar) {
            DateUtils.workCalendar.set(
                    (int) (date / 10000000000L), DateUtils.getMonth(date) - 1, DateUtils.getDay(date), 0, 0, 0);
            while (true) {
                if (DateUtils.workCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    break;
                } else {
                    DateUtils.workCalendar.add(Calendar.DATE, 1);
                }
            }
            nf = DateUtils.pack(DateUtils.workCalendar.get(Calendar.YEAR), DateUtils.workCalendar.get(Calendar.MONTH) + 1, DateUtils.workCalendar.get(Calendar.DATE), 0, 0, 0);
            // If the result lies before the start date, workCalendar is replaced and the search is
            // repeated on the fresh instance.
            if (DateUtils.toDateInt(nf) < DateUtils.toDateInt(date)) {
                // the result lies before the start date: redo the calculation on a fresh calendar
                workCalendar = new GregorianCalendar();
                workCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                workCalendar.setMinimalDaysInFirstWeek(3);
                synchronized(workCalendar) {
                    DateUtils.workCalendar.set(
                            (int) (date / 10000000000L), DateUtils.getMonth(date) - 1, DateUtils.getDay(date), 0, 0, 0);
                    while (true) {
                        if (DateUtils.workCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                            break;
                        } else {
                            DateUtils.workCalendar.add(Calendar.DATE, 1);
                        }
                    }
                    nf = DateUtils.pack(DateUtils.workCalendar.get(Calendar.YEAR), DateUtils.workCalendar.get(Calendar.MONTH) + 1, DateUtils.workCalendar.get(Calendar.DATE), 0, 0, 0);
                }
            }
        }
        return nf;
    }

    public static long truncateToDay(long datehms) {
        long date = datehms / 1000000;
        return date * 1000000L;
    }

    public static long truncateToHour(long datehms) {
        long ttm = (datehms / 10000L) * 10000L;
        return ttm;
    }

    public static long truncateToMinute(long datehms) {
        long mtm = (datehms / 100L) * 100L;
        return mtm;
    }

    public static long roundSeconds(long datehms, int seconds) {
        if (seconds == 0) {
            return datehms;
        }
        int tmss = (int)(datehms % 100);
        // Floors seconds to a multiple of the step. For example, 37 with step 15 gives 30.
        tmss = (tmss / seconds) * seconds;
        long smtm = (datehms / 100L) * 100L;
        return smtm + tmss;
    }

    public static long roundMinutes(long datehms, int minutes) {
        if (minutes == 0) {
            return datehms;
        }
        int hh = DateUtils.getHour(datehms);
        int mm = DateUtils.getMinute(datehms);
        int tmhm = (int)(datehms % 1000000);
        // Subtracts all seconds plus the minute-of-day remainder, so intervals are counted from
        // midnight. For example, 10:37:20 with 15 gives 637 % 15 = 7, which yields 103000.
        int rddt = DateUtils.addTimeOfDay(tmhm, - (tmhm % 100), -((hh * 60 + mm) % minutes), 0, true);
        // A -1 result (time before midnight) is replaced by 000000.
        if (rddt == -1) {
            rddt = 0;
        }
        return datehms - tmhm + rddt;
    }

    public static long roundHours(long datehms, int hours) {
        if (hours == 0) {
            return datehms;
        }
        int hh = DateUtils.getHour(datehms);
        // Floors the hour and drops minutes and seconds. For example, 14:45:10 with 4 gives 12,
        // which yields ...120000.
        hh = (hh / hours) * hours;
        long rddt = (datehms / 1000000L) * 100;
        return (rddt + hh) * 10000;
    }

    public static int toDateInt(long datehms) {
        // yyyyMMdd ints are at most 8 digits and fit below this threshold. Larger values are taken
        // as packed date-times. For example, 20240315093045 gives 20240315.
        if (datehms < 99999999) {   // it is a date already
            return (int) datehms;
        }
        return (int)(datehms / 1000000);
    }

    public static boolean isNullDate(long time) {
        // The year-1000 marker is what toPackedDate gives for date 0. formatTime and format print
        // "-" for it.
        if ((int) (time / 10000000000L) == 1000) {   // year part is 1000
            return true;
        }
        return false;
    }

    public static long toPackedDate(int date, int hms) {
        // For example, toPackedDate(0, 123456) gives 10001001000000, with the time forced to zero.
        if (date == 0) {   // 0 date is translated into 00:00:00 of a date in the year 1000
            date = 10000000 + 1000 + 1;   // year part = 1000
            hms = 0;
        }
        // normalizeYear also widens six-digit yyMMdd dates before the time part is appended.
        return ((long)(DateUtils.normalizeYear(date)) * 1000000L + hms);
    }

    public static long pack(int yr, int m, int d, int h, int mn, int s) {
        // For example, pack(2024, 3, 15, 9, 30, 45) gives 20240315 * 10^6 + 93045 =
        // 20240315093045.
        return (yr * 10000 + m * 100 + d) * 1000000L + h * 10000 + mn * 100 + s;
    }

    public static long withTimeOfDay(long datehms, int hms) {
        // Keeps the yyyyMMdd part and replaces the time part with hms.
        return (datehms / 1000000) * 1000000 + hms;
    }

    public static int normalizeYear(int date) {
        // Date 0 maps to 10000101, which isNullDate reports as the marker year. Six-digit yyMMdd
        // values above 270000 get 19000000 added, and the rest get 20000000. For example, 990101
        // gives 19990101 and 250101 gives 20250101.
        if (date == 0) {
            date = 10000101;
        }
        if (date < 1000000) {
            date += (date > 270000 ? 19000000 : 20000000);
        }
        return date;
    }

    public static String formatYear(long datehms) {
        return String.valueOf((int)(datehms / 10000000000L));
    }

    public static String formatQuarter(long datehms) {
        // The quarter letter comes from TextsManager, followed by the quarter number from 1 to 4.
        return "" + TextsManager.getString("common.quarterfirstletter") + String.valueOf(quarterOf(datehms) + 1);
    }

    public static String formatMonthName(long datehms) {
        // Requires initialize() to have run and the month field to be from 1 to 12.
        return monthNames[getMonth(datehms) - 1];
    }

    public static String formatMinute(long datehms) {
        String mn = String.valueOf(getMinute(datehms));
        // Zero-pads to two digits; formatSecond does the same for seconds.
        if (mn.length() == 1) {
            mn = "0" + mn;
        }
        return mn;
    }

    public static String formatSecond(long datehms) {
        String sn = String.valueOf((int)(datehms % 100));
        if (sn.length() == 1) {
            sn = "0" + sn;
        }
        return sn;
    }

    public static String formatTime(long datehms) {
        String str = "-";
        if (DateUtils.isNullDate(datehms)) {
            return str;
        } else {
            // The hour is not padded. For example, 90507 prints as 9:05:07.
            str = String.valueOf(getHour(datehms)) + ":" + formatMinute(datehms) + ":" + formatSecond(datehms);
        }
        return str;
    }

    public static String format(long datehms, int fmt) {
        // Smaller values are taken as plain yyyyMMdd dates and scaled to midnight of that day.
        if (datehms < 1090781184L) {   // a date without time part
            datehms *= 1000000L;
        }
        String str = "-";
        if (!DateUtils.isNullDate(datehms)) {
            // fmt 0 gives day, month and h:mm:ss. 1 and 2 give day, month and h:mm. 4 gives week
            // letter and number, month and year. 5 gives month and year. 6 gives quarter and year.
            // 7 gives the year. Any other code, 3 included, gives day, month and year.
            switch (fmt) {
                case 0 :
                    str = String.valueOf(getDay(datehms)) + " " + formatMonthName(datehms) + " " + String.valueOf(getHour(datehms)) + ":" + formatMinute(datehms) + ":" + formatSecond(datehms);
                    break;
                case 1 :
                case 2 :
                    str = String.valueOf(getDay(datehms)) + " " + formatMonthName(datehms) + " " + String.valueOf(getHour(datehms)) + ":" + formatMinute(datehms);
                    break;
                case 4 :
                    str = TextsManager.getString("common.weekfirstletter") + String.valueOf(getWeekOfYear(datehms)) + " " + formatMonthName(datehms) + " " + formatYear(datehms);
                    break;
                case 5 :
                    str = formatMonthName(datehms) + " " + formatYear(datehms);
                    break;
                case 6 :
                    str = formatQuarter(datehms) + " " + formatYear(datehms);
                    break;
                case 7 :
                    str = formatYear(datehms);
                    break;
                default :
                    str = String.valueOf(getDay(datehms)) + " " + formatMonthName(datehms) + " " + formatYear(datehms);
            }
        }
        return str;
    }

    /**
     * Finds the coarsest unit on whose boundary tm lies, trying year, quarter, month, Friday, day,
     * hour steps and minute steps in that order. For example, 20240401000000 fails the year test
     * and matches the quarter start, so it returns 120. Returns are 365, 120, 30, 7 or 1 days,
     * hour steps * 60, minute steps, or 0 when nothing matches.
     */
    public static int detectPeriod(long tm) {
        int top;
        long mtm = tm;
        for (int i = 7; i >= 0; i--) {
            switch (i) {
                case 2 :
                    // Tries the hour steps from the last index down. The first step under which
                    // roundHours leaves tm unchanged wins.
                    top = ChartDefaults.shortIntervals.length - 1;
                    while (top >= 0) {
                        mtm = DateUtils.roundHours(tm, ChartDefaults.shortIntervals[top]);
                        if (mtm == tm) {
                            return ChartDefaults.shortIntervals[top]*60;
                        }
                        top--;
                    }
                    break;
                case 1 :
                    top = ChartDefaults.minuteIntervals.length - 1;
                    while (top >= 0) {
                        mtm = DateUtils.roundMinutes(tm, ChartDefaults.minuteIntervals[top]);
                        if (mtm == tm) {
                            return ChartDefaults.minuteIntervals[top];
                        }
                        top--;
                    }
                    break;
                case 3 :
                    mtm = DateUtils.truncateToDay(tm);
                    break;
                case 4 :
                    // Matches only when tm is a Friday at 00:00:00.
                    mtm = DateUtils.nextFriday(tm);
                    break;
                case 5 :
                    mtm = DateUtils.startOfMonth(tm);
                    break;
                case 6 :
                    mtm = DateUtils.startOfQuarter(tm);
                    break;
                case 7 :
                    mtm = DateUtils.startOfYear(tm);
                    break;
                default :
                    mtm = tm;
            }
            // Cases 1 and 2 return from inside their loops, so when no step fits, these tests skip
            // them and the loop moves to the next finer unit.
            if (i > 2 && mtm == tm) {
                switch (i) {
                    case 3 :
                        if (mtm == tm) {
                            return 1;
                        }
                        break;
                    case 4 :
                        return 7;
                    case 5 :
                        return 30;
                    case 6 :
                        return 120;
                    case 7 :
                        return 365;
                }
            } else if (i == 0) {
                return 0;
            }
        }
        return -1;
    }

    public static long truncateToPeriod(long tm, int period, int interval) {
        // period uses the same codes as detectPeriod. interval applies only to codes 0, 1 and 2.
        // Code 4 goes forward to the next Friday rather than back. Code 3 and unknown codes
        // truncate to the day.
        switch (period) {
            case 0 :
                return DateUtils.roundSeconds(tm, interval);
            case 1 :
                return DateUtils.roundMinutes(tm, interval);
            case 2 :
                return DateUtils.roundHours(tm, interval);
            case 4 :
                return DateUtils.nextFriday(tm);
            case 5 :
                return DateUtils.startOfMonth(tm);
            case 6 :
                return DateUtils.startOfQuarter(tm);
            case 7 :
                return DateUtils.startOfYear(tm);
            default :
                return DateUtils.truncateToDay(tm);
        }
    }

    public static double toYearFraction(long tim) {   // year fraction including months, days, hours, minutes and seconds
        // Adds year + month / 12 + (day + (hour + (minute + second / 60) / 60) / 24) / 365.25. For
        // example, 20240701000000 gives 2024 + 0.5833 + 0.0027 ≈ 2024.586.
        return (tim / 10000000000L + (tim / 100000000L) % 100 / 12.0 + ((tim / 1000000L) % 100 + ((tim / 10000L) % 100 + ((tim / 100L) % 100 + (tim) % 100 / 60.0) / 60.0) / 24.0) / 365.25);
    }

    public static int clampDayOfMonth(int yyyy, int mm, int dd) {
        // Non-positive days become 1. For example, (2023, 2, 30) gives 28, (2024, 2, 31) gives 29,
        // and (2024, 4, 31) gives 30.
        if (dd <= 0) {
            dd = 1;
        }
        if (dd == 31) {   // shift the last days
            if (mm == 4 || mm == 6 || mm == 9 || mm == 11) {
                dd = 30;
            }
        }
        if (dd > 28 && mm == 2) {   // Feb
            if ((yyyy % 4 == 0 && yyyy % 100 != 0) || yyyy % 400 == 0) {
                dd = 29;
            } else {
                dd = 28;
            }
        }
        return dd;
    }

    /**
     * Same weekend rule as isNonWorkingDay, without the dayRules check.
     */
    private static boolean isBusinessDay(int dayOfWeek, Market bi) {
        if ((dayOfWeek == Calendar.SATURDAY && (bi == null || !holidays.contains(bi.name)))
                || dayOfWeek == Calendar.SUNDAY) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts whole periods of the given code between two packed date-times, in either order. Code
     * 7 gives year differences, 6 quarters, 5 months, 4 Friday-ending weeks and 3 business days.
     * Any other code gives working seconds, with fromTm and toTm (hhmmss) bounding each working
     * day. It locks and moves the shared calendar.
     */
    public static long countPeriods(int period, long datehmsMin, long datehmsMax, int fromTm, int toTm, Market bi) {   // counts the periods of the given kind between 2 date/times
        long countBy = 0;
        long dtmin = Math.min(datehmsMin, datehmsMax);
        long dtmax = Math.max(datehmsMin, datehmsMax);
        if (datehmsMin == datehmsMax) {
            return 0;
        }
        synchronized(calendar) {
            if (period == 7) {
                // Only the year numbers are compared, so 20241231 to 20250101 counts as 1.
                countBy = (int) (dtmax / 10000000000L) - (int) (dtmin / 10000000000L);   // count of years in the period
            } else if (period == 6) {   // count of quarters in the period
                fillCalendar(calendar, dtmin);
                // Steps from dtmin until its period start reaches dtmax's. For example, months
                // from 20240131 to 20240315: Feb 29 (count 1), then Mar 29 (count 2), then stop.
                // Calendar clamping carries the shorter day forward.
                while (DateUtils.startOfQuarter(dtmin) < DateUtils.startOfQuarter(dtmax)) {
                    calendar.add(Calendar.MONTH, 3);
                    dtmin = packCalendar(calendar);
                    countBy += 1;
                }
            } else if (period == 5) {   // count of months in the period
                fillCalendar(calendar, dtmin);
                while (DateUtils.startOfMonth(dtmin) < DateUtils.startOfMonth(dtmax)) {
                    calendar.add(Calendar.MONTH, 1);
                    dtmin = packCalendar(calendar);
                    countBy += 1;
                }
            } else if (period == 4) {   // count of weeks in the period
                fillCalendar(calendar, dtmin);
                while (DateUtils.nextFriday(dtmin) < DateUtils.nextFriday(dtmax)) {
                    calendar.add(Calendar.DATE, 7);
                    dtmin = packCalendar(calendar);
                    countBy += 1;
                }
            } else if (period == 3) {   // count of business days in the period
                if (bi != null) {
                    // Listed rule dates in the inclusive date range are subtracted up front, and
                    // each one lowers the count whether or not it falls on a weekend.
                    countBy -= DateUtils.countDayRules(DateUtils.toDateInt(dtmin), DateUtils.toDateInt(dtmax), bi);
                }
                fillCalendar(calendar, dtmin);
                // When the years are more than one apart, the rest of the first year is walked day
                // by day until the step that leaves it. Each full year in between adds a fixed
                // 261, and walking resumes from Jan 1 of dtmax's year.
                if ((int) (dtmax / 10000000000L) - (int) (dtmin / 10000000000L) > 1) {
                    int year1 = (int) (dtmin / 10000000000L);
                    int year2 = (int) (dtmax / 10000000000L);
                    while ((int) (dtmin / 10000000000L) == year1) {
                        calendar.add(Calendar.DATE, 1);
                        int dnw = calendar.get(Calendar.DAY_OF_WEEK);
                        dtmin = packCalendar(calendar);
                        if (DateUtils.isBusinessDay(dnw, bi)) {
                            countBy += 1;
                        }
                    }
                    countBy += (year2 - year1 - 1) * 261;
                    dtmin = pack((int) (dtmax / 10000000000L), 1, 1, 0, 0, 0);
                    fillCalendar(calendar, dtmin);
                }
                // Each step advances first and then checks, so the start day is not counted and
                // the end day is.
                while (DateUtils.truncateToDay(dtmin) < DateUtils.truncateToDay(dtmax)) {
                    calendar.add(Calendar.DATE, 1);
                    int dnw = calendar.get(Calendar.DAY_OF_WEEK);
                    dtmin = packCalendar(calendar);
                    if (DateUtils.isBusinessDay(dnw, bi)) {
                        countBy += 1;
                    }
                }
            } else {   // seconds counting for intraday periods
                if (DateUtils.truncateToDay(dtmin) == DateUtils.truncateToDay(dtmax)) {
                    // Same-day case: only the time-of-day difference in seconds counts.
                    countBy = DateUtils.difference((int)(dtmin % 1000000), (int)(dtmax % 1000000), false);
                } else {
                    long dmin;
                    fillCalendar(calendar, dtmin);
                    // With fromTm == toTm the working day is 24 h, and the first day contributes
                    // 86400 minus the seconds from fromTm to the start. For example, fromTm 0 and
                    // a start at 18:00 give 21600. Otherwise it contributes the seconds from the
                    // start to toTm.
                    if (fromTm == toTm) {   // full working day
                        dmin = 86400 - DateUtils.difference(fromTm, (int)(dtmin % 1000000), false);
                    } else {
                        dmin = DateUtils.difference((int)(dtmin % 1000000), toTm, false);
                    }
                    countBy += dmin;
                    long dsec;
                    if (fromTm == toTm) {   // full working day
                        dsec = 86400;
                    } else {
                        // Seconds in one working day. For example, 090000 to 173000 gives 30600.
                        dsec = DateUtils.difference(fromTm, toTm, false);   // 1 working day duration
                    }
                    if (bi != null) {
                        countBy -= DateUtils.countDayRules(DateUtils.toDateInt(dtmin), DateUtils.toDateInt(dtmax), bi) * dsec;
                    }
                    fillCalendar(calendar, dtmin);
                    if ((int) (dtmax / 10000000000L) - (int) (dtmin / 10000000000L) > 1) {
                        int year1 = (int) (dtmin / 10000000000L);
                        int year2 = (int) (dtmax / 10000000000L);
                        while ((int) (dtmin / 10000000000L) == year1) {
                            calendar.add(Calendar.DATE, 1);
                            int dnw = calendar.get(Calendar.DAY_OF_WEEK);
                            dtmin = packCalendar(calendar);
                            if (DateUtils.isBusinessDay(dnw, bi)) {
                                countBy += dsec;
                            }
                        }
                        countBy += (year2 - year1 - 1) * 261 * dsec;
                        dtmin = pack((int) (dtmax / 10000000000L), 1, 1, 0, 0, 0);
                        fillCalendar(calendar, dtmin);
                    }
                    while (DateUtils.truncateToDay(dtmin) < DateUtils.truncateToDay(dtmax)) {
                        calendar.add(Calendar.DATE, 1);
                        int dnw = calendar.get(Calendar.DAY_OF_WEEK);
                        dtmin = packCalendar(calendar);
                        if (DateUtils.truncateToDay(dtmin) != DateUtils.truncateToDay(dtmax) && DateUtils.isBusinessDay(dnw, bi)) {   // it's a business day
                            countBy += dsec;
                        }
                    }
                    countBy += DateUtils.difference(fromTm, (int)(dtmax % 1000000), false);
                }
            }
        }
        return countBy;
    }


}
