/*
 * Treats null and whitespace-only strings as empty; normalize trims, so "  ab " becomes "ab" and "
 * " becomes null.
 */
package cn.jpush.android.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    // a meta-data value as the SDK keeps it: trimmed, null when blank
    public static String normalize(String s) {
        return isEmpty(s) ? null : s.trim();
    }
}
