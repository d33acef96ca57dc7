/*
 * Sends one form-encoded POST and returns the whole response body as UTF-8 text, blocking the
 * calling thread. Callers run it on Timer threads and treat an empty result as failure.
 */
package pts.lianshangpintai.control;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：以表单方式POST数据，返回服务器内容
 */
public class MyHttp {

    public MyHttp(Context context) {
    }

    /**
     * @return 响应内容（UTF-8），任何失败返回 ""
     */
    public String obtainDataForPost(String url, String postdata) {
        HttpURLConnection conn = null;
        try {
            // A null body is sent as an empty form.
            byte[] body = (postdata == null ? "" : postdata).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Content-Length is the UTF-8 byte count, not the character count; each Chinese
            // character counts as three bytes.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            // HttpURLConnection throws here for an error status, so those responses also end in
            // the catch and yield "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a timeout after 10 s to connect or 20 s to read, returns ""
            // instead of throwing.
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
