/*
 * A serializable record holding a message id, a flag h, and the notification's title and text.
 */
package cn.jpush.android.data;

import java.io.Serializable;

// A push message as the SDK keeps it: its id, the title and text of its notification.
public class PushMessage implements Serializable {
    public String messageId;
    public boolean h;
    public String title;
    public String content;
}
