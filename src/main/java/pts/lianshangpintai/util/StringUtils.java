/*
 * Static string helpers for emptiness, mainland mobile number format and UTF-8 form encoding.
 */
package pts.lianshangpintai.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具
 */
public class StringUtils {

    // null 或 "" 为空
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    // 11位大陆手机号
    public static boolean isPhone(String str) {
        // matches needs the whole string: "13900139000" passes, while ten digits or a second digit
        // of 2 fails.
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    // 表单参数按 UTF-8 编码
    public static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
