package cn.ixmetia.smart.community.util;

/**
 * Null-safe string checks.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * With trim, a string of blanks counts as empty.
     */
    public static boolean isNotEmpty(String s, boolean trim) {
        return isNotEmpty(trim && s != null ? s.trim() : s);
    }
}
