/*
 * DownloadService's callback removes the message on success; isFailure in DownloadTask treats
 * codes 2 and 3 as failures.
 */
package cn.jpush.android.service;

// How DownloadTask ends a download: with the file (its path; true when it was there already),
// or with a code: 1 stopped (left queued), 2 failed, 3 not found.
public interface DownloadCallback {
    void onFailure(int code);

    void onSuccess(String path, boolean existed);
}
