/*
 * Converts date text into millisecond timestamps and formats times, durations, clock readings,
 * counts and relative times as display strings, several with Chinese unit suffixes. Every parse
 * and format builds a new SimpleDateFormat per call. formatDate and formatDateTime use the default
 * locale and time zone. formatRelativeTime hands times older than three days to formatDate.
 */
package app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Parses with the English locale and the same null handling as the three-argument version.
     */
    public static long parseTime(String text, String fmt) {
        return parseTime(text, fmt, "en");
    }

    /**
     *
     * @param text time string
     * @param fmt time format, `yyyy-MM-dd HH:mm:ss` when null
     * @param locale string `en` or `zh`
     * @return utc milliseconds time clock or zero
     */
    public static long parseTime(String text, String fmt, String locale) {
        // Null or empty text returns 0, the same value a failed parse gives, so a caller cannot
        // tell either case from a real epoch-zero time.
        if (text == null || text.length() == 0) {
            return 0L;
        }
        if (fmt == null) {
            fmt = "yyyy-MM-dd HH:mm:ss";
        }
        if (locale == null) {
            locale = "en";
        }
        // The locale string is used as a language code, which affects month and weekday names in
        // the pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(fmt, new Locale(locale));
        try {
            // parse reads from the start of the text and ignores anything left after the pattern
            // is matched.
            return sdf.parse(text).getTime();
        }
        catch (ParseException e) {
            // pass
        }
        return 0L;
    }

    /**
     * Formats a duration as seconds, minutes, hours or days.
     *
     * @param seconds
     */
    public static String formatDuration(long seconds) {
        // Each larger unit truncates. For example, 3599 gives 59 minutes, 86399 gives 23 hours and
        // 90000 gives 1 day. Negative values land in the seconds branch.
        if (seconds < 60) {
            return seconds + " 秒";
        }
        if (seconds < 60 * 60) {
            long minutes = seconds / 60;
            return minutes + " 分钟";
        }
        if (seconds < 60 * 60 * 24) {
            long hours = seconds / (60 * 60);
            return hours + " 小时";
        }
        long days = seconds / (60 * 60 * 24);
        return days + " 天";
    }

    /**
     *
     * @param time millisecond time clock
     * @param fmt format pattern, `MM-dd HH:mm` when null
     */
    public static String formatDate(long time, String fmt) {
        if (fmt == null) {
            fmt = "MM-dd HH:mm";
        }
        // Uses the default locale and time zone, so the same time can print differently on other
        // devices.
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        return sdf.format(new Date(time));
    }

    public static boolean isSameDay(long timeA, long timeB) {
        Calendar dateA = Calendar.getInstance();
        dateA.setTimeInMillis(timeA);

        Calendar dateB = Calendar.getInstance();
        dateB.setTimeInMillis(timeB);

        // Both calendars use the default time zone, so the day boundary is local midnight. Equal
        // year and day-of-year means the same calendar date.
        return dateA.get(Calendar.YEAR) == dateB.get(Calendar.YEAR) && dateA.get(Calendar.DAY_OF_YEAR) == dateB.get(Calendar.DAY_OF_YEAR);
    }



    /**
     * 将秒数转化为 H:mm:ss 或者 m:ss
     * @param total 秒
     */
    public static String formatClock(long total) {
        // The cast keeps only the low 32 bits of total. Worked examples: 3725 gives 1:02:05, 125
        // gives 2:05 and 7 gives 0:07.
        int totalSeconds = (int) total;
        if (totalSeconds >= 60 * 60) {
            int hours = totalSeconds / (60 * 60);
            totalSeconds = totalSeconds % (60 * 60);
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        else if (totalSeconds >= 60) {
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            return String.format("%d:%02d", minutes, seconds);
        }
        else {
            return String.format("%d:%02d", 0, totalSeconds);
        }
    }

    public static String formatDateTime(long time, String fmt) {
        String dateStr = "";
        if (fmt == null) {
            fmt = "yyyy-MM-dd HH:mm:ss";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        dateStr = sdf.format(calendar.getTime());
        return dateStr;
    }

    public static String formatCount(long n) {
        // 99_99_0000 is 999,900,000. Above it, values show in units of 100,000,000 with one
        // decimal, so 999,900,001 prints 10.0 with the larger suffix. From 10000 up, units of
        // 10000 are used: 12345 gives 1.2, and exactly 999,900,000 gives 99990.0.
        if (n > 99_99_0000l) {
            return String.format("%.1f亿", (float)n / (float)100_000_000l);
        } else if (n > 9999l) {
            return String.format("%.1f万", (float)n / (float)10000l);
        } else {
            return "" + n;
        }
    }

    /**
     * @param time 时间戳, 单位是毫秒
     */
    public static String formatRelativeTime(long time) {
        long now      = System.currentTimeMillis();
        // Future times give a negative duration and fall into the first branch.
        long duration = now - time;
        if (duration < 1000) {
            return "刚刚";
        } else if (duration < 1000 * 60) {
            return String.format(Locale.getDefault(), "%d秒前", duration / 1000);
        } else if (duration < 1000 * 60 * 60) {
            return String.format(Locale.getDefault(), "%d分钟前", duration / (1000 * 60));
        } else if (duration > 1000 * 60 * 60 * 24) {
            // Whole elapsed days, not calendar days. Under 48 hours gives the yesterday label,
            // under 72 gives the day-before label, and anything longer shows the date.
            duration = duration / (1000 * 60 * 60 * 24);
            if (duration < 2) {
                return "昨天";
            } else if (duration < 3) {
                return "前天";
            }

            Calendar thatDay = Calendar.getInstance();
            thatDay.setTimeInMillis(time);

            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(now);
            // Within the same year the date drops the year (MM-dd HH:mm); otherwise the full date
            // and time are printed.
            if (thatDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                return TimeUtils.formatDate(time, null);
            }
            else {
                return TimeUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss");
            }
        } else {
            return String.format(Locale.getDefault(), "%d小时前", duration / (1000 * 60 * 60));
        }
    }
}
