/*
 * Reads what a push saved for a package by name from its own preferences file, separate from
 * PushConfig's.
 */
package cn.jpush.android.data;

import android.content.Context;

// What a push left for a package still to be installed (message id, app key, action), by package name.
public final class PackageTargets {
    private PackageTargets() {
    }

    public static String get(Context context, String packageName) {
        // Null when nothing was saved for that package.
        return context.getSharedPreferences("cn.jpush.android.targets", Context.MODE_PRIVATE).getString(packageName, null);
    }
}
