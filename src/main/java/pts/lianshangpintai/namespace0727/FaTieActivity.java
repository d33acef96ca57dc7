/*
 * Lets a user write a post with a title and body, checks both fields on the main thread, then
 * sends them with the stored login token to the posting endpoint on a one-off Timer thread. The
 * background task reads the reply's "returns" field. Any nonzero value sends message 1 to the
 * main-thread handler, which closes the screen. A value of 0 shows a failure toast from the Timer
 * thread itself.
 */
package pts.lianshangpintai.namespace0727;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.util.StringUtils;

/**
 * 发帖
 */

public class FaTieActivity extends BaseActivity implements View.OnClickListener {
    private MyHttp getDateFromHttp;
    private SaveInfoService saveInfoService;
    /**
     * Built in onClick on the main thread and read later by FaTieTask on the Timer thread, so it
     * must be assigned before the task is scheduled.
     */
    private String postdata;   // post请求数据
    private Timer timer;

    private Button btnsumbit; // 提交的按钮
    private EditText ettitle; // 输入贴子主题
    private EditText etcontent; // 输入贴子内容
    private ImageView image_back; // 返回键


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fatie);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        btnsumbit = (Button) findViewById(R.id.btn_sumbit);
        btnsumbit.setOnClickListener(this);
        ettitle = (EditText) findViewById(R.id.ettitle);
        etcontent = (EditText) findViewById(R.id.etcontent);
        getDateFromHttp = new MyHttp(this);
        saveInfoService = new SaveInfoService(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sumbit:   // 提交数据
                String title = ettitle.getText().toString();
                String content = etcontent.getText().toString();
                // The query string is built before validation, so every click rebuilds it. Title
                // and content are percent-encoded as UTF-8, while appkey and token are appended
                // exactly as stored.
                postdata = "appkey="
                        + Interfaces.appKey
                        + "&title="
                        + encodeParam(title)
                        + "&content="
                        + encodeParam(content)
                        + "&token="
                        + saveInfoService
                        .getData("token");
                if (StringUtils.isEmpty(title)) {
                    ToastUtil.showToast("请输入标题",
                            this);
                } else if (StringUtils.isEmpty(content)) {
                    ToastUtil.showToast("请输入内容",
                            this);
                } else {
                    // A new Timer with zero delay runs the network call off the main thread, and
                    // each valid click schedules another one.
                    timer = new Timer();
                    timer.schedule(new FaTieTask(), 0);
                }
                break;
            case R.id.image_back: // 返回
                finish();
                break;
        }

    }

    /**
     * Percent-encodes a form value as UTF-8: for example, a space becomes + and & becomes %26.
     * Java guarantees UTF-8 support, so the wrapped exception is not expected in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it is bound to
     * the main Looper and finish() runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;
            }
        }
    };

    class FaTieTask extends TimerTask {
        private String content;

        @Override
        public void run() {
            // Message 1 is sent only for a nonzero "returns". An empty reply or a JSON error
            // leaves the screen open without any toast.
            Message message = new Message();
            message.what = 1;
            Log.e("qwer", Interfaces.URL_FATIE);
            content = getDateFromHttp.obtainDataForPost(Interfaces.URL_FATIE, postdata);
            Log.e("qwer", content);
            if (!TextUtils.isEmpty(content)) {
                try {
                    // getInt throws JSONException when "returns" is missing or not numeric, and
                    // the catch below handles that. A reply of {"returns":1} closes the screen.
                    if (new JSONObject(content).getInt("returns") == 0) {
                        // The toast needs a Looper on this Timer thread. Calling quitSafely before
                        // loop() lets the loop handle messages already due and then return,
                        // instead of blocking the thread forever.
                        Looper.prepare();
                        ToastUtil.showToast("提交失败，请检查网络", FaTieActivity.this);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    } else {
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
