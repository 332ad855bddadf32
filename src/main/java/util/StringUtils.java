package util;

/**
 * 字符串工具方法。
 */
public abstract class StringUtils {

    /**
     * True for null, or for a string that is empty (after trimming, when trim is true).
     */
    public static boolean isEmpty(String s, boolean trim) {
        if (s == null) {
            return true;
        }
        return (trim ? s.trim() : s).length() == 0;
    }

    /**
     * The int value of s (surrounding blanks ignored), or def when s is null or not a number.
     */
    public static int getInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * s cut to at most maxLength characters; null stays null.
     */
    public static String truncate(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        return s.substring(0, maxLength);
    }
}
