/*
 * Computes the MD5 digest of a file and returns it as an uppercase hexadecimal string, with
 * toHexString turning each byte into two characters.
 */
package com.bradarix.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte b[]) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking before the shift avoids sign extension: byte -1 (0xFF) gives indices 15 and
            // 15, "FF".
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Feeds the file to the digest in 1 KB chunks, so a 16-byte MD5 result becomes 32 characters;
     * any failure, such as a missing file, prints "error" and returns null.
     */
    public static String md5sum(String filename) {
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5;
        try (InputStream fis = new FileInputStream(filename)) {
            md5 = MessageDigest.getInstance("MD5");
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            return toHexString(md5.digest());
        } catch (Exception e) {
            System.out.println("error");
            return null;
        }
    }
}
