/*
 * Downloads one message's file entirely inside the DownloadTask constructor, on the caller's
 * thread. The constructor loops over download(), which returns a code: 1 done, 2 bad file deleted,
 * 0 or -1 retry after 3 s, -3 not found, -2 give up. The loop turns these codes into
 * DownloadCallback calls and removes failed messages from DownloadService.queue. The shared sizes
 * Bundle holds each url's reported size; a stored size switches download() from a fresh request to
 * appending after the bytes already on disk.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.DownloadException;
import cn.jpush.android.data.DownloadMessage;
import cn.jpush.android.data.FileMessage;
import cn.jpush.android.data.RichPageMessage;
import cn.jpush.android.util.ConnectionSetup;
import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.DownloadDirs;
import cn.jpush.android.util.FileNames;
import cn.jpush.android.util.HashCheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public final class DownloadTask {
    /**
     * Set on every exit from the constructor. If it is set from outside during a copy, the next
     * chunk throws DownloadException, which download() returns as -2 and the loop reports as
     * failure 2.
     */
    public boolean stopped;
    /**
     * Built on the main looper with the callback and sent message 0 after 2000 ms; each exit path
     * clears its pending messages.
     */
    TimeoutHandler timeoutHandler;
    /**
     * Static, so it applies to every task. It is checked before each attempt; when it is false the
     * task ends with code 1 and the message stays queued.
     */
    public static boolean networkAvailable = true;
    /**
     * Progress counters, updated after each chunk is written. On a resume, downloadedSize includes
     * the bytes already on disk, so it compares directly with totalSize.
     */
    long totalSize;
    long downloadedSize;
    /**
     * The caller's url-to-size map; a positive entry for a url sends download() down the resume
     * path.
     */
    private Bundle sizes;
    /**
     * Strings used for log text, request and header names and the file suffix; filled once by the
     * static block and read only by index.
     */
    private static final String[] z;

    // Decodes the string table.
    static {
        // Twenty-two slots filled in order. The first pass, at stage -1, falls to default and
        // writes index 0; each case n then writes index n+1, until case 20 writes index 21 and
        // leaves the loop.
        String[] strings = new String[22];
        String encoded = "";
        int stage = -1;
        int index = 0;

        decode:
        for (; ; ) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // the key sequence repeats every five characters; an empty input skips the loop.
            if(length>0)do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 3;
                        break;
                    case 1:
                        key = 36;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 102;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < length);

            String str = new String(chars).intern();
            switch (stage) {


                case 0:
                    strings[index] = str;
                    stage = 1;
                    encoded = "";
                    index = 2;
                    break;


                case 1:
                    strings[index] = str;
                    stage = 2;
                    encoded = "";
                    index = 3;
                    break;


                case 2:
                    strings[index] = str;
                    stage = 3;
                    encoded = "";
                    index = 4;
                    break;


                case 3:
                    strings[index] = str;
                    stage = 4;
                    encoded = "";
                    index = 5;
                    break;


                case 4:
                    strings[index] = str;
                    stage = 5;
                    encoded = "";
                    index = 6;
                    break;


                case 5:
                    strings[index] = str;
                    stage = 6;
                    encoded = "";
                    index = 7;
                    break;


                case 6:
                    strings[index] = str;
                    stage = 7;
                    encoded = "";
                    index = 8;
                    break;


                case 7:
                    strings[index] = str;
                    stage = 8;
                    encoded = "";
                    index = 9;
                    break;


                case 8:
                    strings[index] = str;
                    stage = 9;
                    encoded = "";
                    index = 10;
                    break;


                case 9:
                    strings[index] = str;
                    stage = 10;
                    encoded = "";
                    index = 11;
                    break;


                case 10:
                    strings[index] = str;
                    stage = 11;
                    encoded = "";
                    index = 12;
                    break;


                case 11:
                    strings[index] = str;
                    stage = 12;
                    encoded = "";
                    index = 13;
                    break;


                case 12:
                    strings[index] = str;
                    stage = 13;
                    encoded = "";
                    index = 14;
                    break;


                case 13:
                    strings[index] = str;
                    stage = 14;
                    encoded = "";
                    index = 15;
                    break;


                case 14:
                    strings[index] = str;
                    stage = 15;
                    encoded = "";
                    index = 16;
                    break;


                case 15:
                    strings[index] = str;
                    stage = 16;
                    encoded = "";
                    index = 17;
                    break;


                case 16:
                    strings[index] = str;
                    stage = 17;
                    encoded = "";
                    index = 18;
                    break;


                case 17:
                    strings[index] = str;
                    stage = 18;
                    encoded = "";
                    index = 19;
                    break;


                case 18:
                    strings[index] = str;
                    stage = 19;
                    encoded = "";
                    index = 20;
                    break;


                case 19:
                    strings[index] = str;
                    stage = 20;
                    encoded = "";
                    index = 21;
                    break;


                case 20:
                    strings[index] = str;
                    break decode;


                default:
                    strings[index] = str;
                    stage = 0;
                    encoded = "";
                    index = 1;
                    break;


            }

        }
        z = strings;
    }

    /**
     * Blocks the calling thread until the message is finished, stopped or dropped, including 3 s
     * sleeps between some retries. Results reach the caller only through callback.
     */
    public DownloadTask(Context context, DownloadMessage msg, Bundle sizes, DownloadCallback callback, int mode) {
        this.timeoutHandler = null;
        this.downloadedSize = 0L;
        this.totalSize = 0L;
        this.stopped = false;
        DebugLog.verbose();
        this.stopped = false;
        this.sizes = sizes;
        this.timeoutHandler = new TimeoutHandler(this, context.getMainLooper(), callback);
        // Message 0 falls due on the main thread 2000 ms after construction, while this loop keeps
        // running on the caller's thread.
        this.timeoutHandler.sendEmptyMessageDelayed(0, 2000L);
        // Counts only result 2 (a bad file deleted). Three of those end the task with failure 2,
        // whatever retriesLeft says.
        int retryCount = 0;
        do {
            // Checked before any connection is opened. Both paths report code 1 and leave the
            // message in DownloadService.queue for a later pass.
            if ((!networkAvailable) || (this.stopped)) {
                if (this.stopped) {
                    DebugLog.info();
                    this.timeoutHandler.removeCallbacksAndMessages(null);
                    callback.onFailure(1);
                    return;
                }
                DebugLog.info();
                this.timeoutHandler.removeCallbacksAndMessages(null);
                this.stopped = true;
                callback.onFailure(1);
                return;
            }
            // download() sets retriesLeft from the file size once the server reports it, and the
            // loop lowers it after every attempt; reaching 0 ends with failure 2 and removes the
            // message.
            if (msg.retriesLeft == 0) {
                DebugLog.warn();
                if (callback != null) {
                    this.stopped = true;
                    DownloadService.queue.remove(msg);
                    this.timeoutHandler.removeCallbacksAndMessages(null);
                    callback.onFailure(2);
                }
                return;
            }
            if (retryCount >= 3) {
                DebugLog.warn();
                if (callback != null) {
                    this.stopped = true;
                    DownloadService.queue.remove(msg);
                    this.timeoutHandler.removeCallbacksAndMessages(null);
                    callback.onFailure(2);
                }
                return;
            }
            int result = download(context, callback, msg);

            // Every attempt costs one retry, the successful one included, before its result is
            // examined.
            msg.retriesLeft -= 1;
            // -1 (an I/O error) and 0 (no stream, a 416 reply or sizes that did not add up) wait 3
            // s and try again. An interrupt only cuts the wait short.
            if (result == -1) {
                new StringBuilder(z[4]).append(msg.retriesLeft);
                DebugLog.debug();
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException ignored) {
                }
            } else if (result == 0) {
                new StringBuilder(z[2]).append(msg.retriesLeft);
                DebugLog.debug();
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException ignored) {
                }
            }
            else if (result == 1) {
                DebugLog.debug();
            }
            else if (result == 2) {
                new StringBuilder(z[3]).append(msg.retriesLeft);
                DebugLog.debug();
                // Retries at once, without sleeping. After a fresh download fails its check, sizes
                // still holds the url, so the next attempt takes the resume path with 0 bytes on
                // disk.
                retryCount += 1;
            } else if (result == -3) {
                // A 404 ends the task as code 3 and takes the message off the queue.
                this.stopped = true;
                DownloadService.queue.remove(msg);
                this.timeoutHandler.removeCallbacksAndMessages(null);
                callback.onFailure(3);

                return;
            }
            else {
                // -2 and any unexpected code end with failure 2 and remove the message.
                DebugLog.debug();
                this.stopped = true;
                DownloadService.queue.remove(msg);
                this.timeoutHandler.removeCallbacksAndMessages(null);
                callback.onFailure(2);

                return;
            }
            if (result == 1) {
                // On success the callback has already run inside download(), so only the handler
                // is cleared here.
                this.timeoutHandler.removeCallbacksAndMessages(null);
                this.stopped = true;
                return;
            }

        } while (true);
    }

    /**
     * Chooses the target file from the message type, then takes one of two paths keyed on sizes.
     * With no stored size it checks an existing file or downloads from the start; with a known
     * size it appends to the partial file.
     */
    private int download(Context context, DownloadCallback callback, DownloadMessage msg) {
        String url = msg.getUrl();

        // A null or empty hash becomes null and any other is trimmed before HashCheck.matches; a
        // resource message keeps the empty string.
        String hash = "";
        String fileName = "";
        String dir = "";

        if (msg.isFile()) {
            hash = ((FileMessage) msg).hash;
            if ((hash == null) || ("".equals(hash)))
                hash = null;
            else
                hash = hash.trim();
        } else if (msg.isRichPage()) {
            hash = ((RichPageMessage) msg).hash;
            if ((hash == null) || ("".equals(hash)))
                hash = null;
            else
                hash = hash.trim();
        }

        // File messages are named messageId plus z[10], rich pages messageId alone, and resources
        // messageId plus the url's suffix in a per-message directory. Any other type leaves dir
        // and fileName empty and returns -2 below.
        if (msg.isFile()) {
            dir = DownloadDirs.fileDir(context);
            fileName = msg.messageId;

            fileName = fileName + z[10];
        } else if (msg.isRichPage()) {
            dir = DownloadDirs.richPageDir(context);
            fileName = msg.messageId;
        } else if (msg.isResource()) {
            dir = DownloadDirs.resourceDir(context, msg.messageId);
            fileName = msg.messageId;
            fileName += FileNames.suffix(msg.getUrl());
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            new StringBuilder(z[6]).append(url).append(z[17]).append(dir).append(z[15]).append(fileName);
            DebugLog.error();
            return -2;
        }

        new StringBuilder(z[14]).append(url).append(z[11]).append(dir).append(z[12]).append(fileName);
        DebugLog.info();

        File dirFile = new File(dir);
        // Canonical paths keep a messageId that contains separators or .. from placing the file
        // outside dir; such a name returns -2 before any directory is made.
        if (!isInside(dirFile, new File(dir, fileName))) {
            DebugLog.error();
            return -2;
        }
        if (!dirFile.isDirectory())
            dirFile.mkdirs();

        // The -1 default means the url has no entry; a stored size of zero or less is treated the
        // same way.
        long expectedSize = this.sizes.getLong(url, -1L);
        if (expectedSize <= 0L) {
            File file = new File(dir, fileName);
            // An existing non-empty file gets a request with no offset, made only to read the
            // reported length. Every branch in this block returns, so the full download below runs
            // only when the file is missing or empty.
            if (file.exists()) {
                if (file.length() > 0L) {
                    HttpURLConnection connection = openConnection(url, -1L);
                    if (connection == null)
                        return -2;
                    InputStream input = null;
                    try {
                        input = connection.getInputStream();
                        expectedSize = contentLength(connection);
                        // For example, a 4,096-byte file, a reported length of 4,096 and a
                        // matching hash return 1 with existed true, without reading the body.
                        if ((file.length() == expectedSize) && (HashCheck.matches(hash, file))) {
                            DebugLog.debug();
                            if (callback != null) {
                                callback.onSuccess(file.getAbsolutePath(), true);
                            }

                            return 1;
                        }
                        new StringBuilder(z[9]).append(file.length()).append(z[13]).append(expectedSize);
                        DebugLog.info();

                        // A mismatched file is deleted and 2 is returned, so the next attempt
                        // downloads from scratch; if the delete fails, the task gives up with -2.
                        if (file.delete())
                            return 2;

                        DebugLog.error();
                        return -2;
                    }
                    catch (NumberFormatException e) {
                        DebugLog.logException();
                        return -2;
                    }
                    catch (ProtocolException e) {
                        DebugLog.logException();
                        return -2;
                    }
                    catch (IOException e) {
                        // Only I/O errors other than ProtocolException reach here, since that
                        // subclass is caught first as -2. They map to -1, a retry after 3 s.
                        DebugLog.logException();
                        return -1;
                    }
                    catch (DownloadException e) {
                        DebugLog.logException();
                        return -2;
                    }
                    finally {
                        // Only the input stream and the connection were opened on this path.
                        closeAll(input, null, null, null, connection);
                    }
                }
            }
            DebugLog.verbose();
            HttpURLConnection connection = openConnection(url, -1L);
            if (connection == null)
                return -2;
            InputStream input = null;
            BufferedInputStream bufferedInput = null;
            FileOutputStream fileOutput = null;
            BufferedOutputStream bufferedOutput = null;
            try {
                int responseCode = connection.getResponseCode();
                // A fresh download accepts only 200. A 404 becomes -3 (failure 3) and any other
                // status becomes -2.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        new StringBuilder(z[8]).append(url);
                        DebugLog.debug();
                        return -3;
                    }
                    new StringBuilder(z[5]).append(responseCode);
                    DebugLog.warn();
                    return -2;
                }
                input = connection.getInputStream();
                if (input == null) {
                    DebugLog.warn();
                    return 0;
                }
                expectedSize = contentLength(connection);
                // The size is stored before any byte is written, so if this attempt breaks off,
                // the next one resumes from what reached the disk. retriesLeft is reset to the
                // size-based budget at the same point.
                this.sizes.putLong(url, expectedSize);
                msg.retriesLeft = retriesFor(expectedSize);

                bufferedInput = new BufferedInputStream(input);
                // Deleting and recreating truncates any leftover bytes before the copy starts.
                file.delete();
                file.createNewFile();
                fileOutput = new FileOutputStream(file);
                bufferedOutput = new BufferedOutputStream(fileOutput);

                byte[] buffer = new byte[1024];
                long downloaded = 0L;
                int read;
                while ((read = bufferedInput.read(buffer)) != -1) {
                    // stopped is checked between 1024-byte chunks, so a stop takes effect within
                    // one read.
                    if (!this.stopped) {
                        bufferedOutput.write(buffer, 0, read);
                        downloaded += read;
                        this.downloadedSize = downloaded;
                        this.totalSize = expectedSize;
                    }
                    else {
                        DebugLog.warn();
                        throw new DownloadException(z[7]);
                    }
                }
                bufferedOutput.flush();
                // The file must match the reported length and the hash. Only then is the url's
                // size dropped, so a later download of the same url starts fresh.
                if ((file.length() == expectedSize) && (HashCheck.matches(hash, file))) {
                    this.sizes.remove(url);
                    if (callback != null) {
                        callback.onSuccess(file.getAbsolutePath(), false);
                    }
                    return 1;
                }
                DebugLog.warn();
                // The url's size stays in sizes, so the retry that follows result 2 takes the
                // resume path from an empty file.
                if (file.delete()) {
                    return 2;
                }
                DebugLog.error();
                return -2;
            }
            catch (NumberFormatException e) {
                DebugLog.logException();
                return -2;
            }
            catch (ProtocolException e) {
                DebugLog.logException();
                return -2;
            }
            catch (IllegalStateException e) {
                DebugLog.logException();
                return -2;
            }
            catch (FileNotFoundException e) {
                DebugLog.logException();
                return -2;
            }
            catch (IOException e) {
                DebugLog.logException();
                return -1;
            }
            catch (DownloadException e) {
                DebugLog.logException();
                return -2;
            }
            finally {
                closeAll(input, bufferedInput, fileOutput, bufferedOutput, connection);
            }
        } else {
            // Resume from the bytes already on disk.
            DebugLog.info();
            // A missing file is created empty, so the request below asks from offset 0.
            File file = new File(dir, fileName);
            long existing;
            if (file.exists()) {
                DebugLog.verbose();
                existing = file.length();
            } else {
                DebugLog.verbose();
                try {
                    file.createNewFile();
                    existing = 0L;
                } catch (IOException e) {
                    DebugLog.logException();
                    return -2;
                }
            }
            new StringBuilder(z[16]).append(existing);
            DebugLog.info();
            // A retriesLeft of -1 is replaced by the size-based budget before the request is made.
            if (msg.retriesLeft == -1) {
                DebugLog.debug();
                msg.retriesLeft = retriesFor(expectedSize);
            }
            HttpURLConnection connection = openConnection(url, existing);
            if (connection == null)
                return -2;
            InputStream input = null;
            BufferedInputStream bufferedInput = null;
            FileOutputStream fileOutput = null;
            BufferedOutputStream bufferedOutput = null;

            try {
                int responseCode = connection.getResponseCode();
                // Both 200 and 206 pass. A 416 reply drops the stored size and the file and
                // returns 0, so after the 3 s wait the next attempt starts fresh.
                if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_PARTIAL)) {
                    if (responseCode == 416) {
                        DebugLog.error();
                        this.sizes.remove(url);
                        if (!file.delete()) {
                            DebugLog.error();
                        }
                        return 0;
                    }
                    if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        new StringBuilder(z[8]).append(url);
                        DebugLog.debug();
                        return -3;
                    }
                    new StringBuilder(z[5]).append(responseCode);
                    DebugLog.warn();
                    return -2;
                }
                input = connection.getInputStream();
                if (input == null) {
                    DebugLog.warn();
                    return 0;
                }
                // For example, expected 5,000,000 with 2,000,000 on disk needs a reply length of
                // 3,000,000. A full 5,000,000-byte reply sums to 7,000,000, so the size and the
                // file are dropped and 0 is returned.
                if (contentLength(connection) + existing != expectedSize) {
                    DebugLog.error();
                    this.sizes.remove(url);
                    if (!file.delete()) {
                        DebugLog.error();
                    }
                    return 0;
                }

                bufferedInput = new BufferedInputStream(input);
                // Opened in append mode, so the new bytes follow the ones already on disk.
                fileOutput = new FileOutputStream(file, true);
                bufferedOutput = new BufferedOutputStream(fileOutput);

                byte[] buffer = new byte[1024];
                // Counting starts at the bytes already present, so progress covers the whole file.
                long downloaded = existing;
                int read;
                while ((read = bufferedInput.read(buffer)) != -1) {
                    if (!this.stopped) {
                        bufferedOutput.write(buffer, 0, read);
                        downloaded += read;
                        this.downloadedSize = downloaded;
                        this.totalSize = expectedSize;
                    }
                    else {
                        DebugLog.warn();
                        throw new DownloadException(z[7]);
                    }
                }

                bufferedOutput.flush();
                DebugLog.debug();
                // The check covers the whole file, old and new bytes together, against the stored
                // size.
                if ((file.length() == expectedSize) && (HashCheck.matches(hash, file))) {
                    this.sizes.remove(url);
                    if (callback != null) {
                        callback.onSuccess(file.getAbsolutePath(), false);
                    }
                    return 1;
                }
                DebugLog.warn();
                // As in the fresh path, the stored size survives a deleted file, so the retry
                // resumes from 0 bytes.
                if (file.delete()) {
                    return 2;
                }
                DebugLog.error();
                return -2;
            } catch (NumberFormatException e) {
                DebugLog.logException();
                return -2;
            } catch (ProtocolException e) {
                DebugLog.logException();
                return -2;
            } catch (IllegalStateException e) {
                DebugLog.logException();
                return -2;
            } catch (FileNotFoundException e) {
                DebugLog.logException();
                return -2;
            } catch (IOException e) {
                DebugLog.logException();
                return -1;
            } catch (DownloadException e) {
                DebugLog.logException();
                return -2;
            } finally {
                closeAll(input, bufferedInput, fileOutput, bufferedOutput, connection);
            }
        }

    }


    // Retry budget grows with the file size in 10 MB steps.
    private static int retriesFor(long size) {
        // Under 10,485,760 bytes (zero or negative sizes included) the budget is 11. Three blocks
        // (31,457,280 bytes) give 33. Five or more blocks give 55, because 1.1 times the factor is
        // truncated to an int.
        double factor = 1.0D;
        long blocks = size / 10485760L;
        if (blocks < 1L)
            factor *= 10.0D;
        else if (blocks > 5L)
            factor *= 50.0D;
        else
            factor *= blocks * 10.0D;
        return (int) (1.1D * factor);
    }

    private static long contentLength(HttpURLConnection conn) throws DownloadException {
        // Long.valueOf throws NumberFormatException when header z[0] is missing or not a number,
        // and a value of zero or less throws DownloadException. Callers turn both into -2.
        long size = Long.valueOf(conn.getHeaderField(z[0])).longValue();
        if (size <= 0L) {
            throw new DownloadException(z[1]);
        }
        return size;
    }

    private static HttpURLConnection openConnection(String url, long byteStart) {

        HttpURLConnection conn = null;
        try {
            // Returns null only when the failure happens before a connection object exists, and
            // callers treat null as -2. A byteStart of -1 sends no offset property; 0 or more
            // sends z[20] set to z[21] followed by the offset.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty(z[19], z[18]);
            if(byteStart >= 0) {
                conn.setRequestProperty(z[20], new StringBuilder(z[21]).append(byteStart).append("").toString());
            }
            ConnectionSetup.apply(conn, false);
            return conn;
        }catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }

    private static void closeAll(InputStream is, BufferedInputStream bis,
                          FileOutputStream fos, BufferedOutputStream bos, HttpURLConnection conn) {
        // Closes the outermost stream first, so the buffered output flushes into the file stream
        // before that stream closes. Each close error is ignored so the rest still close, and a
        // non-null connection is always disconnected.
        if (bos != null)
            try {
                bos.close();
            } catch (IOException ignored) {
            }
        if (fos != null)
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        if (bis != null)
            try {
                bis.close();
            } catch (IOException ignored) {
            }
        if (is != null)
            try {
                is.close();
            } catch (IOException ignored) {
            }
        if (conn != null) {
            conn.disconnect();
        }
    }

    public static boolean isFailure(int result) {
        // True for the callback codes that take a message off the queue (2 failed, 3 not found);
        // 1, a stop, does not count.
        return (2 == result) || (3 == result);
    }

    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator keeps a sibling such as base2 from matching base, and a
            // target equal to base never matches. An IOException answers false, which the caller
            // turns into -2.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
