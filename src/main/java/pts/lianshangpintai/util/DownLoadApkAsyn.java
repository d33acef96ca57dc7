/*
 * Update flow: the constructor immediately shows a prompt, and only its confirm button starts the
 * task with the download url. The task then shows a non-cancelable percent dialog and streams the
 * file into the cache directory on a worker thread. Back on the main thread, it either reports
 * failure or opens the system installer for the saved file.
 */
package pts.lianshangpintai.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pts.lianshangpintai.control.ToastUtil;

/**
 * 版本更新：提示对话框，确认后后台下载apk并打开安装界面
 */
public class DownLoadApkAsyn extends AsyncTask<String, Integer, File> {
    private Context context;
    private ProgressDialog progressDialog;

    public DownLoadApkAsyn(Context context, String appName, final String url, String info) {
        this.context = context;
        new AlertDialog.Builder(context)
                .setTitle(appName)
                .setMessage(info)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An AsyncTask instance can run only once, and the prompt closes after
                        // this tap.
                        execute(url);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected File doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // getContentLength returns -1 when the server sends no length, and progress is then
            // never published.
            long total = conn.getContentLength();
            // Falls back to the internal cache when external storage is unavailable;
            // FileOutputStream overwrites any earlier update.apk.
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File file = new File(dir, "update.apk");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // Multiplies as a long before dividing so large files don't overflow; for
                    // example, 4096 of 8192 bytes gives 50.
                    publishProgress((int) (done * 100 / total));
                }
            }
            out.close();
            in.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a timeout, yields null, which onPostExecute reports as a
            // failed download.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        if (file == null) {
            ToastUtil.showToast("下载失败！", context);
            return;
        }
        // 打开安装界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because context may be a non-activity context, which can start activities only in
        // a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
