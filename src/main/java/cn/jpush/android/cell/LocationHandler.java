package cn.jpush.android.cell;

import android.os.Handler;

// The handler BaseLocationTask posts its steps to; nothing in the code creates one or says what the steps do.
class LocationHandler extends Handler {
}
