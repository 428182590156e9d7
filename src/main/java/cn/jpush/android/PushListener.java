package cn.jpush.android;

// what PushSdk.listener holds
public interface PushListener {
}
