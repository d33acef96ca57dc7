/*
 * Static helpers that read the app's version name and decide whether a touch falls outside a given
 * EditText.
 */
package pts.lianshangpintai.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 系统工具
 */
public class SystemUtils {

    // 当前应用的版本名
    public static String getVersionName(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 焦点在输入框上且点击位置在输入框以外时返回true（需要隐藏软键盘）
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            float x = event.getX(), y = event.getY();
            // Compares the event coordinates with the box from the view's window position to that
            // position plus its size; any view that isn't an EditText returns false.
            return x < location[0] || x > location[0] + v.getWidth()
                    || y < location[1] || y > location[1] + v.getHeight();
        }
        return false;
    }
}
