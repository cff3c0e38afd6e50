/*
 * Computes a file's MD5 by streaming it in 8 KB chunks, so a large package is never held in memory
 * at once.
 */
package com.gh.housecar.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件 MD5, 用于校验下载的升级包
 */
public class MD5 {

    /**
     * 返回 32 位小写 hex 字符串, 与 update.txt 中的 md5 比较。读文件失败时抛出异常。
     */
    public static String fileMD5(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");

        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xff and formatting with %02x gives two digits per byte; for example,
            // byte -1 becomes ff and 5 becomes 05, so the result is always 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
