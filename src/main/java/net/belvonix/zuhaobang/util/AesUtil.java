/*
 * Decrypts hex-encoded ciphertext with a text key through a JCE Cipher, first checking the key
 * length for AES (16 characters) and DES (8).
 */
package net.belvonix.zuhaobang.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesUtil {
    /**
     * 用指定算法解密十六进制字符串
     *
     * @param algorithm 加密算法,如 AES,DES
     * @param key       密钥,AES为16位,DES为8位
     * @return 解密后的字符串
     */
    public static String aesDecrypt(String algorithm, String value, String key) {
        // 判断 Key是够正确
        if (null == key) {
            throw new RuntimeException("Key为空null");
        }
        // Other algorithm names pass with no length check; a null algorithm fails here with a
        // NullPointerException.
        if (algorithm.equals("AES") && key.length() != 16) {
            throw new RuntimeException("Key长度不是16位");
        }
        if (algorithm.equals("DES") && key.length() != 8) {
            throw new RuntimeException("Key长度不是8位");
        }

        try {
            byte[] bytesKey = key.getBytes("ASCII"); // 转换KEY
            SecretKeySpec keySpec = new SecretKeySpec(bytesKey, algorithm);
            // Only the bare algorithm name is given, so the provider's default mode and padding
            // apply.
            Cipher cipher = Cipher.getInstance(algorithm);// 使用指定算法生成密码器
            cipher.init(Cipher.DECRYPT_MODE, keySpec); // 初始化为解码模式
            byte[] decrypted = cipher.doFinal(hexToBytes(value));// 解密
            return new String(decrypted);
        } catch (Exception e) {
            // Every failure, including a non-hex pair or a wrong key, surfaces as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }
    /**
     * Parses two characters per byte, e.g. "0aff" gives {0x0A, (byte)0xFF}, that is {10, -1}; null
     * or odd-length input returns null, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        int len = hexString.length();
        // 奇数个字符情况
        if (len % 2 == 1) {
            return null;
        }
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i != len / 2; i++) {
            String str = hexString.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(str, 16);
        }
        return bytes;
    }

}
