/*
 * Wraps one private SharedPreferences file that stores strings by key; the login screen writes its
 * token and hashed password here.
 */
package pts.lianshangpintai.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单存储服务（SharedPreferences）
 */
public class SaveInfoService {
    private SharedPreferences preferences;

    public SaveInfoService(Context context) {
        preferences = context.getSharedPreferences("lianshang_info", Context.MODE_PRIVATE);
    }

    // 没有该值时返回 ""
    public String getData(String key) {
        return preferences.getString(key, "");
    }

    public void saveData(String key, String value) {
        // commit writes to disk before it returns, so a SaveInfoService created afterwards reads
        // the new value.
        preferences.edit().putString(key, value).commit();
    }

    public void clean(String key) {
        preferences.edit().remove(key).commit();
    }
}
