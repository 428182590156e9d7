package cn.jpush.android.service;

// How service.b ends a download: with the file (its path; true when it was there already),
// or with a code: 1 stopped (left queued), 2 failed, 3 not found.
public interface d {
    void a(int code);

    void a(String path, boolean existed);
}
