/*
 * Adds the rich page's hash to the download url.
 */
package cn.jpush.android.data;

// A message that brings a rich page to download, with its hash.
public class RichPageMessage extends DownloadMessage {
    public String hash;
}
