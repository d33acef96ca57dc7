/*
 * Resets a forgotten password in two steps that share one worker path. Tapping the code button
 * checks the user name and phone, requests an SMS code, and starts a countdown that blocks repeat
 * requests. Tapping submit checks the fields and sends the new password's MD5 value together with
 * the code. Both steps set httpType and postdata on the main thread and run the POST on a Timer
 * thread, which stores the reply in result. findPwdHandler then picks up the reply on the main
 * thread, toasts the server's message and, after a successful reset, clears the saved password and
 * token and closes the screen. A touch outside an input field hides the soft keyboard.
 */
package pts.lianshangpintai.namespace0727;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import pts.lianshangpintai.util.SystemUtils;

/**
 *
 * 找回密码
 *
 */

public class FrogetPwd extends BaseActivity implements View.OnClickListener {
    private ImageView left_imageView_button; // 返回按钮
    private RelativeLayout relative_title; // 整个标题部分
    private TextView regist_s; // 提交按钮
    private EditText user_name;
    private EditText phoen_regist; // 填写手机号
    private EditText phoen_code; // 填写验证码
    private EditText new_pwd; // 填写密码
    private EditText confirm_new_pwd; // 确认密码

    private TextView get_code_btn; // 获取验证码按钮
    private SaveInfoService saveInfoService;
    private MyHttp getDateFromHttp;
    private String postdata; // post请求数据
    private CodeCountDownTimer codeCountDownTimer;

    /**
     * Chooses which request downloadDate builds and which URL FindPwdTask posts to. The task reads
     * it when it runs, so it must be set before scheduling.
     */
    private int httpType = 0; // http请求的类型
    private int flag_send_sms = 1; // 发送验证码
    private int flag_commit = 2; // 提交数据

    /**
     * Cleared by each countdown tick and restored when the countdown finishes. While it is false,
     * taps on the code button do nothing.
     */
    private boolean isClick = true;

    /**
     * Raw reply, written by FindPwdTask and read by findPwdHandler once the task's message
     * arrives.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_find);
        ActivityManager.getInstance().addActivity(this);
        saveInfoService = new SaveInfoService(this);
        getDateFromHttp = new MyHttp(this);
        // Counts down 60100 ms in 1000 ms steps. The first tick computes 60100 / 1000 = 60, so the
        // button shows 60 even if a few milliseconds pass before that tick.
        codeCountDownTimer = new CodeCountDownTimer(60100, 1000); // 验证码点击倒计时
        initView();
    }

    public void initView() {
        left_imageView_button = (ImageView) findViewById(R.id.image_back);
        left_imageView_button.setOnClickListener(this);
        relative_title = (RelativeLayout) findViewById(R.id.relative_order_detail_title);
        regist_s = (TextView) findViewById(R.id.regist_s);
        regist_s.setOnClickListener(this);
        user_name = (EditText) findViewById(R.id.user_name);
        phoen_regist = (EditText) findViewById(R.id.phoen_regist);
        phoen_code = (EditText) findViewById(R.id.phoen_code);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        confirm_new_pwd = (EditText) findViewById(R.id.confirm_new_pwd);
        get_code_btn = (TextView) findViewById(R.id.get_code_btn);
        get_code_btn.setOnClickListener(this);
        // Runs after every lookup, because it recolours three of the views found above.
        themeChange(); // 主题改变
    }

    /**
     * 改变主题
     */
    @Override
    public void themeChange() {
        super.themeChange();
        relative_title.setBackgroundColor(Color.parseColor(themeColor));
        get_code_btn.setBackgroundColor(Color.parseColor(themeColor));
        regist_s.setBackgroundColor(Color.parseColor(themeColor));
    }

    @Override
    public void onClick(View v) {
        if (v == left_imageView_button) { // 返回按钮事件
            finish();
        } else if (v == get_code_btn) { // 获取验证码
            // 倒计时期间不再重复发送
            if (isClick) {
                httpType = flag_send_sms;
                downloadDate();
            }
        } else { // 提交事件
            httpType = flag_commit;
            downloadDate();
        }
    }

    public void downloadDate() {
        if (httpType == flag_send_sms) {
            String phone = phoen_regist.getText().toString().trim();
            String user = user_name.getText().toString().trim();
            if (StringUtils.isEmpty(user)) {
                ToastUtil.showToast("请输入用户名1",
                        this);
                return;
            } else if (!StringUtils.isPhone(phone)) {
                ToastUtil.showToast(
                        "请输入格式正确的手机号1", this);
                return;
            } else {
                // The request carries type=2, the phone and the user name. The countdown starts as
                // soon as the request is queued, not when the server replies.
                postdata = "appkey=" + Interfaces.appKey + "&tel=" + encodeParam(phone)
                        + "&name=" + encodeParam(user) + "&type=2";
                ToastUtil.showToast("发送中",
                        this);
                codeCountDownTimer.start();
            }
        } else if (httpType == flag_commit) {
            String phone = phoen_regist.getText().toString().trim();
            String code = phoen_code.getText().toString().trim();
            String pwd = new_pwd.getText().toString().trim();
            String confirm_pwd = confirm_new_pwd.getText().toString().trim();
            String user = user_name.getText().toString().trim();
            // Checks run in order and stop at the first failure, so only one toast appears per
            // tap.
            if (StringUtils.isEmpty(user)) {
                ToastUtil.showToast("请输入用户名！",
                        this);
                return;
            } else if (!StringUtils.isPhone(phone)) {
                ToastUtil.showToast(
                        "请输入格式正确的手机号！", this);
                return;
            } else if (StringUtils.isEmpty(pwd)) {
                ToastUtil.showToast("请输入密码码！",
                        this);
                return;
            } else if (!confirm_pwd.equals(pwd)) {
                ToastUtil.showToast("两次密码不一致！",
                        this);
                return;
            } else {
                // Only the MD5 value of the new password is sent. The other values the user typed
                // are percent-encoded.
                postdata = "appkey=" + Interfaces.appKey + "&name=" + encodeParam(user)
                        + "&newpwd=" + MDCode.getMd5Value(pwd)
                        + "&tel="
                        + encodeParam(phone) + "&yzm=" + encodeParam(code);
            }
        }
        // Reached only after validation passes, because every failing branch returns above. Each
        // request gets a new Timer.
        Timer timer = new Timer();
        timer.schedule(new FindPwdTask(), 0);
    }

    /**
     * The same UTF-8 form encoding is applied to each value the user typed: for example, "a b"
     * becomes "a+b".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private class FindPwdTask extends TimerTask {
        @Override
        public void run() {
            // httpType is read here on the Timer thread rather than passed in, and the message's
            // what tells the handler which step answered.
            if (httpType == flag_send_sms) {
                result = getDateFromHttp.obtainDataForPost(Interfaces.URL_SEND_SMS,
                        postdata);
                sendHandlerMessage(flag_send_sms);
            } else {
                result = getDateFromHttp.obtainDataForPost(Interfaces.URL_COMMIT,
                        postdata);
                sendHandlerMessage(flag_commit);
            }
        }
    }

    private Handler findPwdHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs on the main thread. An empty or null reply is ignored without a toast.
            if (!StringUtils.isEmpty(result)) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // optInt gives 0 when "returns" is missing or not numeric, so such a reply
                    // counts as a failed reset.
                    int returns = json.optInt("returns");
                    if (msg.what == flag_send_sms) {
                        String message = json.optString("message");
                        ToastUtil.showToast(message, FrogetPwd.this);
                    } else if (msg.what == flag_commit) {
                        String message = json.optString("message");
                        ToastUtil.showToast(message, FrogetPwd.this);
                        // Only returns == 1 counts as success. The stored password and token are
                        // cleared, ending the saved login, and then the screen closes.
                        if (returns == 1) {
                            saveInfoService.clean("password");      // 清除用户密码
                            saveInfoService.clean("token");
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private void sendHandlerMessage(int what) {
        Message msg = findPwdHandler.obtainMessage();
        msg.what = what;
        findPwdHandler.sendMessage(msg);
    }

    /**
     * An inner class, so its callbacks update this activity's isClick flag and code button.
     * CountDownTimer delivers them on the thread that created it, which here is the main thread.
     */
    public class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables code requests and restores the button label once the countdown ends.
            isClick = true;
            get_code_btn.setText("点击验证");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            isClick = false;
            // Shows the whole seconds left: for example, 45300 ms left gives 45.
            get_code_btn.setText(millisUntilFinished / 1000 + "");
        }

    }

    /**
     * 点击输入框以外区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press triggers the keyboard check. The event still goes to super, so the view
        // under the finger handles it normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (SystemUtils.isShouldHideInput(v, ev)) {
                // The keyboard is hidden using the focused view's window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
