/*
 * Computes a file's MD5 by streaming it in 8 KB chunks and renders the digest as 32 lowercase hex
 * characters.
 */
package com.wellavia.apkandpatch.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5
 */
public class MD5Utils {

    /**
     * 文件的MD5,小写十六进制
     */
    public static String getMD5(String path) throws FileNotFoundException {
        InputStream in = new FileInputStream(path);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so each byte becomes exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // Read failures and a missing MD5 provider become unchecked; only opening the file
            // throws the declared exception.
            throw new IllegalStateException(e);
        } finally {
            try {
                // Close errors are ignored so they cannot hide the result or the first error.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
