package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

// The handler service.b arms for each download (a message 2 s on) and clears when it ends.
// Nothing in the code says what that message should do: it is dropped.
final class c extends Handler {
    c(b task, Looper looper, d callback) {
        super(looper);
    }
}
