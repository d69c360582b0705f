/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters, or an empty
 * string if MD5 is unavailable.
 */
package net.belvonix.zuhaobang.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public abstract class Md5Util {
    public static String md5(String str) {
        byte[] digest = null;
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        digest = md.digest(bytes);
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            int value = digest[i] & 0xFF;
            // Pads single-digit bytes so each byte keeps two characters, e.g. 0x0A becomes "0a";
            // the & 0xFF above turns byte -1 into 255.
            if (value < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(value));
        }
        return hexString.toString();
    }
}
