package cn.jpush.android;

// A download that can go no further (no size from the server, or stopped): service.b gives it up.
public class g extends Exception {
    public g(String message) {
        super(message);
    }
}
