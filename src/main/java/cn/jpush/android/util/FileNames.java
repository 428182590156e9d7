/*
 * Takes the last path segment, cuts any query, and returns everything from the last dot.
 */
package cn.jpush.android.util;

// File names.
public final class FileNames {
    private FileNames() {
    }

    // the suffix of the url's file (".jpg"), "" when it has none
    public static String suffix(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int end = name.indexOf('?');
        name = end < 0 ? name : name.substring(0, end);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
