/*
 * Base class for the shop-detail fragments. It supplies the theme color string and one loading
 * dialog, created on first use, that subclasses show and dismiss.
 */
package pts.lianshangpintai.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import pts.lianshangpintai.namespace0727.R;

/**
 * fragment基类：主题色与加载进度框
 */
public class BaseFragment extends Fragment {
    protected String themeColor;
    private ProgressDialog progressDialog;

    // 主题色取自 R.string.theme_color
    public void themeChange() {
        themeColor = getString(R.string.theme_color);
    }

    public void showProgress() {
        // Showing is skipped when the fragment is detached or the host is finishing, because a
        // dialog needs a live window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The dialog is built once and reused on every later call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
