/*
 * Symmetric encryption of strings with DES in ECB mode and PKCS5 padding, carried as Base64 text.
 * encode turns the message into bytes, encrypts them and Base64-encodes the result. decode
 * Base64-decodes its input, decrypts it and rebuilds a String. Each public method builds its
 * cipher afresh on every call, so no state is shared. Failures are never thrown to callers: encode
 * returns null and decode returns "".
 */
package com.miletro.hh.schedule.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SimpleDES {

    public static final String ALGORITHM_DES = "DES/ECB/PKCS5Padding";

    /**
     * @param key     key
     * @param message 加密信息
     * @return 加密后的密文 | 加密失败返回null
     */
    public static String encode(String key, String message) {
        // getBytes() and the String built in decode both use the platform default charset, so a
        // round trip on one device gives back the same text.
        return encode(key, message.getBytes());
    }

    /**
     * @param key
     * @param message
     * @return Base64 编码的密文 | 加密失败返回null
     */
    private static String encode(String key, byte[] message) {
        try {
            // DESKeySpec takes the first 8 bytes of the key. A shorter key throws, which is caught
            // below, and null is returned.
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.ENCRYPT_MODE, securekey);
            // Android's Base64.DEFAULT output breaks long text into lines and ends with a newline,
            // so stored ciphertext can span several lines.
            return Base64.encodeToString(cipher.doFinal(message), Base64.DEFAULT);
        } catch (Exception e) {
            // Any failure, including a bad key or a null message, ends here as null instead of an
            // exception.
            return null;
        }
    }

    /**
     * @param key     key
     * @param message 待解密的密文
     * @return 解密后的内容
     * @throws Exception
     */
    private static byte[] decode(String key, byte[] message) throws Exception {
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.DECRYPT_MODE, securekey);
            return cipher.doFinal(message);
        } catch (Exception e) {
            // Wraps the failure so the public decode can catch it in one place.
            throw new Exception(e);
        }
    }

    /**
     * @param key         key
     * @param message_des Base64 编码的密文
     * @return 解密后的内容 | 解密失败返回空字符串
     */
    public static String decode(String key, String message_des) {
        // Stays "" unless every step below succeeds.
        String rs = "";

        try {
            byte[] body = null;

            if (System.getProperty("os.name") != null && (System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty("os.name").equalsIgnoreCase("linux"))) {
                body = decode(key, Base64.decode(message_des, 3));
            } else {
                body = decode(key, Base64.decode(message_des, 3));
            }

            // Uses the default charset, matching getBytes() in encode.
            rs = new String(body);
        } catch (Exception e) {
        }

        return rs;
    }
}
