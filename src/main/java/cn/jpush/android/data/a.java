package cn.jpush.android.data;

import java.io.Serializable;

// A push message as the SDK keeps it: its id (c), the title and text of its notification.
public class a implements Serializable {
    public String c;
    public boolean h;
    public String title;
    public String content;
}
