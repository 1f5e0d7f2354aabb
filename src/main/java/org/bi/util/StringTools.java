/*
 * Small string helpers: emptiness tests, masking of phone numbers and mail addresses, joining, and
 * lenient number conversion that returns defaults.
 */
package org.bi.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringTools {

    /** 为 null 或空串时为 true */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A whitespace-only string counts as not empty here.
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** 手机号脱敏：保留前 3 位和后 4 位；空值返回 null */
    public static String fuzzyMobileNO(String mobile) {
        if (isEmpty(mobile) || mobile.trim().length() == 0) {
            return null;
        }
        String m = mobile.trim();
        // An 11-character input keeps characters 1 to 3 and 8 to 11; at the minimum of 8, the 3
        // kept at the front and the 4 at the back do not overlap.
        if (m.length() >= 8) {
            return m.substring(0, 3) + "****" + m.substring(m.length() - 4);
        }
        // Inputs shorter than 8 keep only their first character.
        return m.substring(0, 1) + "****";
    }

    /** 邮箱脱敏：用户名只保留首字符；空值返回 null */
    public static String fuzzyEmail(String email) {
        if (isEmpty(email) || email.trim().length() == 0) {
            return null;
        }
        String e = email.trim();
        int at = e.indexOf('@');
        // With no '@', or with '@' first, only the first character is kept.
        if (at <= 0) {
            return e.substring(0, 1) + "****";
        }
        return e.substring(0, 1) + "****" + e.substring(at);
    }

    /** 用分隔符连接列表元素；空列表返回 "" */
    public static String listToStr(List<String> list, String separator) {
        // A null list gives "", and a null element is written as "null".
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /** 数组转为 SQL in 列表形式：'a','b','c'；空数组返回 "" */
    public static String arryToStr(String[] arr) {
        StringBuilder sb = new StringBuilder();
        if (arr != null) {
            for (String s : arr) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("'").append(s).append("'");
            }
        }
        return sb.toString();
    }

    /** 转为浮点数，失败时返回缺省值 */
    public static float convertIntoFloat(String value, float defaultValue) {
        try {
            // The value is trimmed before parsing; whitespace-only input throws inside the try and
            // returns the default.
            return isEmpty(value) ? defaultValue : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** 转为整数，失败时返回缺省值 */
    public static int convertIntoInt(String value, int defaultValue) {
        try {
            return isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** 数值字符串保留 digits 位小数（四舍五入）；非数值原样返回 */
    public static String setStrPrecision(String num, int digits) {
        try {
            // Example: ("2.345", 2) gives "2.35"; "abc" is returned as given, and null is also
            // returned because its NullPointerException is caught.
            return new BigDecimal(num.trim()).setScale(digits, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return num;
        }
    }
}
