/*
 * Recognizes date-time strings in compact digit form or separated form, checks the fields, and
 * reports or reformats them. parse is the shared core: it fills year through second with defaults
 * and adds a category. judgeTimeField returns that category, getFormatStrTime builds a standard
 * string from the fields, and formatDateTime parses that string strictly before formatting it with
 * the caller's pattern.
 */
package org.bi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期工具类
 */
public class DateUtil {

    private static final String STD_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** 紧凑数字格式：yyyyMM、yyyyMMdd、yyyyMMddHHmm、yyyyMMddHHmmss */
    private static final Pattern COMPACT = Pattern.compile("^(\\d{4})(\\d{2})(\\d{2})?(?:(\\d{2})(\\d{2})(\\d{2})?)?$");

    /** 带分隔符格式：2024-3-5、2024/03/05 10:20:30、2024.03、2024年3月5日 10时20分 等 */
    private static final Pattern SEPARATED = Pattern.compile("^(\\d{4})[-/.年](\\d{1,2})(?:月|[-/.月](\\d{1,2})日?)?"
            + "(?:[ T]+(\\d{1,2})[:时点](\\d{1,2})(?:[:分](\\d{1,2})秒?)?(?:\\.\\d+)?)?$");

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getDateTime() {
        return getToday(STD_PATTERN);
    }

    /** 按格式返回当前时间 */
    public static String getToday(String pattern) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 判断字符串是否为日期时间
     * @return 1 年月，2 年月日，3 年月日时分(秒)；不是日期时间时为 0
     */
    public static int judgeTimeField(String value) {
        int[] f = parse(value);
        if (f == null) {
            return 0;
        }
        return f[6];
    }

    /** 将可识别的日期时间转为 yyyy-MM-dd HH:mm:ss（缺少的部分补 01 / 00）；不可识别时原样返回 */
    public static String getFormatStrTime(String value) {
        int[] f = parse(value);
        if (f == null) {
            return value;
        }
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", f[0], f[1], f[2], f[3], f[4], f[5]);
    }

    /** 将日期时间字符串按 pattern 重新格式化；无法解析时原样返回 */
    public static String formatDateTime(String time, String pattern) {
        String std = getFormatStrTime(time);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(STD_PATTERN);
            // Non-lenient parsing rejects out-of-range fields; unrecognized input reaches here
            // unchanged, throws ParseException and is returned as given, and a bad pattern throws
            // IllegalArgumentException and is handled the same way.
            sdf.setLenient(false);
            return new SimpleDateFormat(pattern).format(sdf.parse(std));
        } catch (ParseException | RuntimeException e) {
            return time;
        }
    }

    /** 解析为 {年,月,日,时,分,秒,类别}；无法识别返回 null */
    private static int[] parse(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        // The compact form takes 6, 8, 12 or 14 digits; only when it fails is the separated form
        // tried, which allows one- or two-digit parts and the Chinese unit characters.
        Matcher m = COMPACT.matcher(v);
        if (!m.matches()) {
            m = SEPARATED.matcher(v);
            if (!m.matches()) {
                return null;
            }
        }
        int[] f = new int[7];
        f[0] = Integer.parseInt(m.group(1));
        f[1] = Integer.parseInt(m.group(2));
        // A missing day becomes 1 and missing time parts become 0.
        f[2] = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
        f[3] = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        f[4] = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
        f[5] = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
        // The compact pattern also matches yyyyMM followed by HHmm, which gives a time without a
        // day; that case is rejected here.
        if (m.group(3) == null && m.group(4) != null) {
            return null;
        }
        f[6] = m.group(3) == null ? 1 : (m.group(4) == null ? 2 : 3);
        // Four-digit years below 1000 (leading zero) and out-of-range month or time parts are
        // rejected; the day is checked below.
        if (f[0] < 1000 || f[1] < 1 || f[1] > 12 || f[3] > 23 || f[4] > 59 || f[5] > 59) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        // clear() and day 1 keep leftover current-time fields and day rollover from changing the
        // month whose length is measured.
        cal.clear();
        cal.set(f[0], f[1] - 1, 1);
        // This rejects day 31 in a 30-day month and February 29 outside leap years.
        if (f[2] < 1 || f[2] > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        return f;
    }
}
