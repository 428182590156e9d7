/*
 * Adds a file's hash and its local path.
 */
package cn.jpush.android.data;

// A message that brings a file: its hash and, once downloaded, where it lies.
public class FileMessage extends DownloadMessage {
    public String hash;
    public String path;
}
