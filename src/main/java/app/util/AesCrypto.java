/*
 * Encrypts UTF-8 text to one-line Base64 and back using AES/ECB/PKCS5Padding and a key from
 * buildKey. Each call builds its own Cipher, so calls share no cipher state. Any failure is logged
 * and becomes a null result instead of an exception.
 */
package app.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密 工具类
 */
public class AesCrypto
{
    public static final Charset utf8Charset = StandardCharsets.UTF_8;
    public static final String logTag = AesCrypto.class.getSimpleName() + " --> ";

    /**
     * 解密
     */
    public static String decrypt(String src) {
        try {
            // NO_WRAP matches the one-line output of encrypt. Bad Base64, or a padding error after
            // decryption, lands in the catch and gives null.
            byte[] data = Base64.decode(src, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec key = buildKey("KEY_PLACEHOLDER_");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(data);
            return new String(result, utf8Charset);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, ""+logTag + e);
        }

        return null;
    }

    /**
     * 加密
     */
    public static String encrypt(String src) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec key = buildKey("KEY_PLACEHOLDER_");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(src.getBytes(utf8Charset));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, ""+logTag + e);
        }

        return null;
    }

    /**
     * Pads a short key with '0' up to 16 chars, so "abc" gains thirteen zeros, and leaves longer
     * keys as they are. If the UTF-8 length is not 16, 24 or 32 bytes, cipher.init throws and the
     * callers return null.
     */
    public static SecretKeySpec buildKey(String key) {
        int keyLen = key.length();
        if (keyLen < 16) {
            StringBuilder sb = new StringBuilder(key);
            for (int i = 0; i < 16 - keyLen; i++) {
                sb.append("0");
            }
            key = sb.toString();
        }
        return new SecretKeySpec(key.getBytes(utf8Charset), "AES"); // 16 bytes = 128 bit
    }

}
