/*
 * Builds download folder paths under getFilesDir and removes the per-message resource tree. Each
 * path ends with a separator so a file name can be appended, and no folder is created here.
 */
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

// The folders the SDK downloads into, under the app's files.
public final class DownloadDirs {
    private DownloadDirs() {
    }

    private static String dir(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath() + File.separator;
    }

    // files that pushes bring
    public static String fileDir(Context context) {
        return dir(context, "push_files");
    }

    // rich pages
    public static String richPageDir(Context context) {
        return dir(context, "push_rich");
    }

    // the resources of one message
    public static String resourceDir(Context context, String messageId) {
        // Each message id becomes its own subfolder under push_res, which clearResources removes
        // with the rest.
        return dir(context, "push_res" + File.separator + messageId);
    }

    // drops the resources of past messages
    public static void clearResources(Context context) {
        delete(new File(context.getFilesDir(), "push_res"));
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion; children
        // go first because a folder must be empty to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
