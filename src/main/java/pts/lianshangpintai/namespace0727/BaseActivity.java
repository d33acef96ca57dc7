/*
 * Base activity that keeps the theme colour string loaded by themeChange and one shared loading
 * dialog, which subclasses show and dismiss around background work.
 */
package pts.lianshangpintai.namespace0727;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * activity基类：主题色与加载进度框
 */
public class BaseActivity extends FragmentActivity {
    protected String themeColor;
    private ProgressDialog progressDialog;

    // 主题色取自 R.string.theme_color
    public void themeChange() {
        themeColor = getString(R.string.theme_color);
    }

    public void showProgress() {
        // Skips showing when the activity is finishing, because the dialog's window needs a live
        // activity.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
