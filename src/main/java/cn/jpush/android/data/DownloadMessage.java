/*
 * The type is decided by the subclass: isResource is true only when the message is neither a
 * FileMessage nor a RichPageMessage.
 */
package cn.jpush.android.data;

// A message with something to download from its url: a file, a rich page, or else a resource of its own.
public class DownloadMessage extends PushMessage {
    public String url;
    // downloads left; -1 until the file's size sets them
    public int retriesLeft = -1;

    public final boolean isFile() {
        return this instanceof FileMessage;
    }

    public final boolean isRichPage() {
        return this instanceof RichPageMessage;
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isResource() {
        return !isFile() && !isRichPage();
    }
}
