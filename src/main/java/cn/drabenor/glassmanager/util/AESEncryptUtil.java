/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. encrypt and decrypt both build the same 32-byte key from keyValue
 * through getRawKey and use the shared ivBytes, so a string from encrypt can only be read back by
 * decrypt while those two fields stay unchanged. Both methods catch every exception and print it,
 * then return null or an empty string.
 */
package cn.drabenor.glassmanager.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密工具类
 */
public final class AESEncryptUtil {
    /**
     * AES加解密的key值
     */
    private static String keyValue = "YOUR_AES_KEY";
    /**
     * AES加解密的iv值
     */
    private static byte[] ivBytes = {0x12, 0x34, 0x56, 0x78, (byte) 0x90,
            (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x12, 0x34, 0x56, 0x78,
            (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};

    /**
     * AES加密操作
     *
     * @param cleartext 待加密的字符串
     * @return 加密后的Base64字符串，失败时为null
     */
    public static String encrypt(String cleartext) {
        String encryptStr = null;
        try {
            byte[] rawKey = getRawKey(keyValue.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);// 使用CBC模式，需要一个向量iv
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // A null cleartext throws here and ends in the catch, so the method returns null.
            byte[] encrypted = cipher.doFinal(cleartext.getBytes());
            encryptStr = Base64.encodeToString(encrypted, Base64.DEFAULT);

            // Base64.DEFAULT ends its output with a newline, and this step drops it. Line breaks
            // it puts inside long outputs stay, and decrypt's Base64.decode accepts them.
            if (encryptStr.endsWith("\n") && encryptStr.length() > 1) {
                encryptStr = encryptStr.substring(0, encryptStr.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptStr;
    }

    /**
     * AES解密操作
     *
     * @param encryptedStr 待解密的String
     * @return 解密后的String，失败时为空字符串
     */
    public static String decrypt(String encryptedStr) {
        String originalStr = "";
        try {
            byte[] rawKey = getRawKey(keyValue.getBytes());
            byte[] encrypted = Base64.decode(encryptedStr, Base64.DEFAULT);
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] originalBytes = cipher.doFinal(encrypted);
            // new String uses the platform default charset, as getBytes does in encrypt, so both
            // ends must run with the same charset.
            originalStr = new String(originalBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalStr;
    }

    /**
     * 将字节数组处理成长度32的
     *
     * @param seed 字节数组
     * @return 32个字节的字节数组
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        // Copies the seed into a fixed 32-byte array, filling the rest with zeros or cutting off
        // bytes past 32, so the key always fits AES-256. For example, a 12-byte seed gives its 12
        // bytes followed by 20 zeros.
        byte[] raw = new byte[32];
        for (int i = 0; i < 32; i++) {
            if (i >= seed.length)
                raw[i] = 0x00;
            else
                raw[i] = seed[i];
        }
        return raw;
    }
}
