/*
 * Streams a file through an MD5 digest and returns the digest as lowercase hex, reporting any
 * failure as IOException.
 */
package org.cocos2dx.DragonSlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getFileMD5String(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The file is read in 16 KiB chunks, so large libraries are never held whole in
            // memory. Only readLen bytes go into the digest because the last read is usually
            // short.
            byte[] buf = new byte[16384];
            int readLen;
            while ((readLen = is.read(buf)) != -1) {
                md5.update(buf, 0, readLen);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // %02x keeps leading zeros, so the 16 digest bytes always give 32 characters. A
                // byte 0x0a becomes "0a", and a negative byte such as -1 becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Callers only ever need to catch IOException, even though MD5 is always present on
            // Android.
            throw new IOException(e);
        }
    }
}
