/*
 * Shows a short toast from any thread by posting it to the main looper.
 */
package pts.lianshangpintai.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具：任何线程都可调用，提示在主线程显示
 */
public class ToastUtil {

    public static void showToast(final String text, final Context context) {
        // The Handler is bound to the main looper, so the toast is posted even from the main
        // thread and appears after the current work finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
