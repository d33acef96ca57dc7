/*
 * Logs a member in. onClick checks that the name and password are non-empty, hashes the password
 * with MD5, builds the form body and starts a Timer task that POSTs it off the main thread. The
 * task reports to loginHandler on the main thread: it asks for a loading dialog while waiting, and
 * on a success reply it stores the token and hashed password in SaveInfoService and closes the
 * screen. The server's message is toasted for both outcomes, and a failure only hides the dialog
 * and leaves the form open.
 */
package pts.lianshangpintai.namespace0727;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.control.ActivityManager;
import pts.lianshangpintai.control.MDCode;
import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.util.StringUtils;

/**
 * 登录
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes that LoginTask sends to loginHandler.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_SUCCESS = 3;

    private EditText edit_name, edit_pwd;
    private Button btn_login;
    private RelativeLayout relative_title;

    private MyHttp getDateFromHttp;
    private SaveInfoService saveInfoService;
    private Timer timer;
    private String postdata;                            // post请求数据
    private String md5pwd;                              // 加密后的密码

    /**
     * Created on the main thread during field initialization, so it handles messages on the main
     * looper; every UI step requested by LoginTask goes through it.
     */
    private Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    break;
                // On success the dialog is hidden first, then the login screen closes.
                case MSG_SUCCESS:
                    dismissProgress();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityManager.getInstance().addActivity(this);
        getDateFromHttp = new MyHttp(this);
        saveInfoService = new SaveInfoService(this);

        relative_title = (RelativeLayout) findViewById(R.id.relative_login_title);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.tv_login_forget).setOnClickListener(this);
        edit_name = (EditText) findViewById(R.id.edit_login_name);
        edit_pwd = (EditText) findViewById(R.id.edit_login_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        // Runs after btn_login and relative_title are assigned, because the override colors both.
        themeChange();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:                        // 返回
                finish();
                break;
            case R.id.tv_login_forget:                   // 忘记密码
                startActivity(new Intent(this, FrogetPwd.class));
                break;
            case R.id.btn_login:                         // 登录
                String name = edit_name.getText().toString().trim();
                // The input is trimmed, so leading or trailing spaces in the password are not part
                // of the hash.
                String pwd = edit_pwd.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    ToastUtil.showToast("请输入用户名！", this);
                } else if (StringUtils.isEmpty(pwd)) {
                    ToastUtil.showToast("请输入密码！", this);
                } else {
                    // Kept in a field so that LoginTask saves the same hash it sent.
                    md5pwd = MDCode.getMd5Value(pwd);
                    // Only the name goes through encodeParam; the MD5 hex contains only 0-9 and
                    // a-f.
                    postdata = "appkey=" + Interfaces.appKey + "&name=" + StringUtils.encodeParam(name) + "&password=" + md5pwd;
                    // The request runs on the Timer's thread, since Android does not allow network
                    // calls on the main thread.
                    timer = new Timer();
                    timer.schedule(new LoginTask(), 0);
                }
                break;
        }
    }

    @Override
    public void themeChange() {
        super.themeChange();
        relative_title.setBackgroundColor(Color.parseColor(themeColor));
        btn_login.setBackgroundColor(Color.parseColor(themeColor));
    }

    private void sendHandlerMessage(int what) {
        Message msg = loginHandler.obtainMessage();
        msg.what = what;
        loginHandler.sendMessage(msg);
    }

    private class LoginTask extends TimerTask {
        @Override
        public void run() {
            // Sent first, so the dialog shows while the POST blocks this thread.
            sendHandlerMessage(MSG_PROGRESS_SHOW);
            String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGIN, postdata);
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject json = new JSONObject(content);
                    // Toasted for both outcomes, before the status is checked.
                    ToastUtil.showToast(json.optString("message"), ActivityLogin.this);
                    // Any nonzero returns value counts as success; 0 or a missing key counts as
                    // failure.
                    if (json.optInt("returns") != 0) {
                        // getString throws when a success reply has no token. That happens before
                        // either save, so the code falls through to hiding the dialog.
                        saveInfoService.saveData("token", json.getString("token"));
                        saveInfoService.saveData("password", md5pwd);
                        sendHandlerMessage(MSG_SUCCESS);
                        // Returns here so the dismiss message below is not also sent.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on an empty response, a failure reply or a JSON error.
            sendHandlerMessage(MSG_PROGRESS_DISMISS);
        }
    }
}
