package pts.lianshangpintai.util;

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
        return str != null && str.matches("1[3-9]\\d{9}");
    }
}
