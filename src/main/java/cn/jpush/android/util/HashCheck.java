/*
 * Streams the file through MD5 in 8 KB blocks, writes the digest as lowercase hex, and compares it
 * to the expected hash ignoring case.
 */
package cn.jpush.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// The hash check of a downloaded file.
public final class HashCheck {
    private HashCheck() {
    }

    // true when no hash is given or the file's MD5 (hex) is it
    public static boolean matches(String hash, File file) {
        // With no expected hash there is nothing to check, so the file passes.
        if (hash == null) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Masking with 0xff and "%02x" keep each byte at two digits, so the string is
                // always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(hash);
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
