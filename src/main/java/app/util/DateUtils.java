/*
 * The UTC helpers shift a time by the device zone's offset at that instant, so the shift follows
 * daylight saving. The day helpers work in device local time through Calendar. They pass a result
 * through toUtc only when it will be compared with stored values. Every alias simply delegates, so
 * changing a core method changes all of its aliases.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Rows with utcDates "1" hold times converted to UTC: toUtc subtracts the device
 * offset and fromUtc adds it back, so the two stay paired. The filters count days from today:
 * -20 and 20 stand for "more than 20" and give no bound (null). The many names below are the
 * callers' names for the same few conversions.
 */
public class DateUtils {

    // "Users are now required to re-authenticate after 12 hours" (change log).
    private static final long REAUTHENTICATION_DELAY = 12 * 60 * 60 * 1000L;

    // <editor-fold desc="UTC conversion">
    public static long toUtc(long time) {
        // The offset is looked up at time itself. With an offset of +3,600,000 ms, a time of
        // 36,000,000 becomes 32,400,000.
        return time - TimeZone.getDefault().getOffset(time);
    }

    public static Date fromUtc(long time) {
        // The reverse of toUtc: with a +3,600,000 ms offset, a stored 0 becomes Date(3,600,000).
        return new Date(time + TimeZone.getDefault().getOffset(time));
    }

    /**
     * The aliases from here down to fromMillis all return toUtc(time).
     */
    public static long toUtcMillis(long time) { return toUtc(time); }
    public static long toUtcTime(long time) { return toUtc(time); }
    public static long toStorageTime(long time) { return toUtc(time); }
    public static long toStoredTime(long time) { return toUtc(time); }
    public static long normalizeTimestamp(long time) { return toUtc(time); }
    public static long normalizeTime(long time) { return toUtc(time); }
    public static long normaliseTime(long time) { return toUtc(time); }
    public static long normalizeDate(long time) { return toUtc(time); }
    public static long dateOnlyMillis(long time) { return toUtc(time); }
    public static long convertMillis(long time) { return toUtc(time); }
    public static long fromMillis(long time) { return toUtc(time); }

    /**
     * These four aliases return fromUtc(time).
     */
    public static Date toDate(long time) { return fromUtc(time); }
    public static Date toLocalDate(long time) { return fromUtc(time); }
    public static Date fromTimestamp(long time) { return fromUtc(time); }
    public static Date dateFromMillis(long time) { return fromUtc(time); }

    /** A stored UTC time as a Date, unchanged, so a formatter shows it in UTC. */
    public static Date toUtcDate(long time) {
        return new Date(time);
    }

    /** The last sync time for the server's filter, which is in UTC. */
    public static Date toLocalTime(Date date) { return new Date(toUtc(date.getTime())); }
    /**
     * The three aliases here call toLocalTime, which subtracts the device offset through toUtc.
     * With +1 hour, 10:00 becomes 09:00.
     */
    public static Date adjustForTimeZone(Date date) { return toLocalTime(date); }
    public static Date convertDate(Date date) { return toLocalTime(date); }
    public static Date toFilterDate(Date date) { return toLocalTime(date); }

    /**
     * A server time: utcDates "1" means it is UTC already; otherwise it is local to the project's
     * timezone (the device's when none is set) and is converted to UTC.
     */
    public static long toUtcMillis(long time, String timezone, String utcDates) {
        // Only the exact string "1" skips conversion; null, "0" and every other value lead to
        // conversion.
        if ("1".equals(utcDates)) {
            return time;
        }
        // A null or empty timezone falls back to the device zone. An ID that TimeZone does not
        // recognise gives GMT, whose offset is 0, so the time passes through unchanged.
        TimeZone zone = timezone == null || timezone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
        // For a zone currently at +3,600,000 ms, local 36,000,000 becomes UTC 32,400,000.
        return time - zone.getOffset(time);
    }

    /**
     * Both aliases call the three-argument toUtcMillis.
     */
    public static long adjustToTimezone(long time, String timezone, String utcDates) { return toUtcMillis(time, timezone, utcDates); }
    public static long toTimestamp(long time, String timezone, String utcDates) { return toUtcMillis(time, timezone, utcDates); }
    // </editor-fold>

    // <editor-fold desc="Days">
    private static Calendar dayStartCalendar(Date date) {
        // Keeps the date's day in the device zone and zeroes every time field. A new Calendar is
        // made on each call, so callers can change the one they get back.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The start of the day of a stored due date. */
    public static Date startOfDay(long time) {
        // fromUtc first turns the stored value back into local time, so the day found is the local
        // day. The result is local and is not converted again.
        return dayStartCalendar(fromUtc(time)).getTime();
    }

    /** Start of that day, as stored, for "dueDate >= ?". */
    public static String dayStart(Date date) {
        // Local midnight is passed through toUtc so it lines up with stored times. At +1 hour,
        // local midnight becomes 23:00 of the day before in stored millis.
        return String.valueOf(toUtc(dayStartCalendar(date).getTimeInMillis()));
    }

    /**
     * Pairs with dayStart as an exclusive upper end, so dayStart <= t < nextDayStart covers one
     * day. Adding to DAY_OF_MONTH moves correctly into the next month or year.
     */
    public static String nextDayStart(Date date) {
        Calendar calendar = dayStartCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return String.valueOf(toUtc(calendar.getTimeInMillis()));
    }

    /** Start of today plus minDays, as stored; null for -20 (no lower bound). */
    public static Date minDaysToDate(int minDays) {
        // Every value at or below -20 means no bound, not just -20 itself.
        if (minDays <= -20) {
            return null;
        }
        Calendar calendar = dayStartCalendar(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, minDays);
        // For minDays -3 the result is local midnight three days ago, passed through toUtc.
        return new Date(toUtc(calendar.getTimeInMillis()));
    }

    /** End of today plus maxDays, as stored; null for 20 (no upper bound). */
    public static Date maxDaysToDate(int maxDays) {
        // Every value of 20 or more means no bound.
        if (maxDays >= 20) {
            return null;
        }
        Calendar calendar = dayStartCalendar(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, maxDays + 1);
        // Midnight after the target day minus 1 ms. For maxDays 0 this is 23:59:59.999 today, in
        // stored time.
        return new Date(toUtc(calendar.getTimeInMillis()) - 1);
    }

    /**
     * These ten aliases return minDaysToDate(days).
     */
    public static Date getMinDate(int days) { return minDaysToDate(days); }
    public static Date parseMinDate(int days) { return minDaysToDate(days); }
    public static Date parseStartDate(int days) { return minDaysToDate(days); }
    public static Date startOfDay(int days) { return minDaysToDate(days); }
    public static Date toStartDate(int days) { return minDaysToDate(days); }
    public static Date startDateFromDays(int days) { return minDaysToDate(days); }
    public static Date startDateInDays(int days) { return minDaysToDate(days); }
    public static Date parseMinDays(int days) { return minDaysToDate(days); }
    public static Date toMinimumDate(int days) { return minDaysToDate(days); }
    public static Date applyMinDays(int days) { return minDaysToDate(days); }

    /**
     * These ten aliases return maxDaysToDate(days).
     */
    public static Date getMaxDate(int days) { return maxDaysToDate(days); }
    public static Date parseMaxDate(int days) { return maxDaysToDate(days); }
    public static Date parseEndDate(int days) { return maxDaysToDate(days); }
    public static Date endOfDay(int days) { return maxDaysToDate(days); }
    public static Date toEndDate(int days) { return maxDaysToDate(days); }
    public static Date endDateFromDays(int days) { return maxDaysToDate(days); }
    public static Date endDateInDays(int days) { return maxDaysToDate(days); }
    public static Date parseMaxDays(int days) { return maxDaysToDate(days); }
    public static Date toMaximumDate(int days) { return maxDaysToDate(days); }
    public static Date applyMaxDays(int days) { return maxDaysToDate(days); }

    public static Date addDays(Date date, int days) {
        // Adds calendar days in the device zone, so across a daylight-saving change the clock time
        // stays the same instead of moving exactly 24 hours per day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addMonths(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps to the last valid day, so day 31 plus one month into a 30-day month
        // gives day 30.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    public static boolean isSameDay(Date first, Date second) {
        // Both dates are read in the device zone and compared by their local midnights.
        return dayStartCalendar(first).getTimeInMillis() == dayStartCalendar(second).getTimeInMillis();
    }

    /** The date's day at the given hour and minute. */
    public static Date combine(Date date, int hour, int minute) {
        // Seconds and milliseconds stay zero. Calendar is lenient by default, so an hour of 25
        // rolls over to 01:00 on the next day.
        Calendar calendar = dayStartCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * An alias of combine.
     */
    public static Date combineDateAndTime(Date date, int hour, int minute) { return combine(date, hour, minute); }

    public static int getCurrentYear() {
        // The year comes from the device's default calendar and zone.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** True once more than the re-authentication delay has passed since lastActive. */
    public static boolean isExpired(Date lastActive) {
        // The comparison is strict: exactly 43,200,000 ms after lastActive does not count as
        // expired yet. A lastActive in the future gives a negative gap and is not expired. A null
        // lastActive throws.
        return System.currentTimeMillis() - lastActive.getTime() > REAUTHENTICATION_DELAY;
    }
    // </editor-fold>

    // <editor-fold desc="Format">
    public static String format(Date date, String pattern) {
        // Uses the device locale and default zone. A new formatter is made on each call because
        // SimpleDateFormat instances are not thread-safe to share.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date, String pattern) { return format(date, pattern); }

    public static String formatDate(Date date) {
        // Two-digit day and month, a four-digit year, then the time on a 24-hour clock.
        return format(date, "dd/MM/yyyy HH:mm");
    }
    // </editor-fold>
}
