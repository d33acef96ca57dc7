/*
 * Hashes a string to its MD5 digest as lowercase hex; the login screen applies it to the password
 * before sending.
 */
package pts.lianshangpintai.control;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MDCode {

    // 返回小写十六进制
    public static String getMd5Value(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff reads the byte as unsigned and %02x pads it, so -1 prints as
                // "ff" and 10 as "0a"; the 16 digest bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
