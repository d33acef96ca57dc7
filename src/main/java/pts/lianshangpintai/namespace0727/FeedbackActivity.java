/*
 * Collects feedback text, requires a stored login token, and sends both to the feedback endpoint
 * on a one-off Timer thread. The worker reports progress through feedbackHandler, which runs on
 * the main thread: it shows a progress indicator, clears the input on success and dismisses the
 * indicator once the request ends. The worker shows the success message, or the server's own
 * message, as a toast directly, and prepares its own Looper to do so. The title bar and submit
 * button take the base class's theme colour.
 */
package pts.lianshangpintai.namespace0727;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.control.ActivityManager;
import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.util.StringUtils;

/**
 * The feedback page.
 *
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener
{
    private EditText edit_feedback;                            // 反馈内容
    private ImageView image_back;                              // 返回按钮
    private Button btn_submit;                                 // 点击提交反馈按钮

    /**
     * Kept as a field so themeChange can recolour it. It must be looked up before themeChange runs
     * in onCreate.
     */
    private RelativeLayout relative_title;

    private MyHttp getDateFromHttp;
    private SaveInfoService saveInfoService;

    private Timer timer;
    /**
     * Set on the main thread just before scheduling, and read by FeedBackTask on the Timer thread.
     */
    private String postdata;                                   // post请求数据


    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_feedback );

        getDateFromHttp = new MyHttp ( this );
        saveInfoService = new SaveInfoService ( this );
        // Registers this screen with the ActivityManager singleton.
        ActivityManager.getInstance ().addActivity ( this );

        relative_title = (RelativeLayout) findViewById ( R.id.relative_feedback_title );

        image_back = (ImageView) findViewById ( R.id.image_back );
        image_back.setOnClickListener ( this );

        btn_submit = (Button) findViewById ( R.id.btn_feedback_submit );
        btn_submit.setOnClickListener ( this );

        edit_feedback = (EditText) findViewById ( R.id.edit_feedback_content );

        // Called last because it dereferences relative_title and btn_submit, which stay null until
        // the lookups above have run.
        themeChange ();
    }

    @Override
    public void onClick ( View v )
    {
        switch ( v.getId () )
        {
            case R.id.image_back:                                // 返回
                finish ();
                break;
            case R.id.btn_feedback_submit:                       // 提交反馈

                // The text is trimmed, so input made only of spaces counts as empty and gets the
                // empty-content toast.
                String info = edit_feedback.getText ().toString ()
                        .trim ();                                // 获取反馈内容
                // 判断用户输入的内容是否为空
                if ( !StringUtils.isEmpty ( info ) )
                {
                    String token = saveInfoService.getData ( "token" );
                    // 判断该用户是否登录
                    if ( StringUtils.isEmpty ( token ) )
                    {
                        ToastUtil.showToast ( "请用户登录帐号",
                                FeedbackActivity.this );
                    } else
                    {
                        // Only the feedback message is percent-encoded. The token is sent exactly
                        // as stored.
                        postdata = "appkey=" + Interfaces.appKey + "&token="
                                + token + "&message=" + encodeParam ( info );
                        timer = new Timer ();
                        timer.schedule ( new FeedBackTask (), 0 );
                    }
                } else
                {
                    ToastUtil.showToast ( "反馈内容不能为空！",
                            FeedbackActivity.this );
                }
                break;
        }

    }

    /**
     * 改变主题
     */
    @Override
    public void themeChange ()
    {
        super.themeChange ();
        // themeColor comes from the base class. Color.parseColor accepts forms such as "#RRGGBB"
        // and throws IllegalArgumentException on a string it cannot parse.
        relative_title.setBackgroundColor ( Color.parseColor ( themeColor ) );
        btn_submit.setBackgroundColor ( Color.parseColor ( themeColor ) );
    }

    private static String encodeParam ( String value )
    {
        try
        {
            return URLEncoder.encode ( value, "UTF-8" );
        } catch ( UnsupportedEncodingException e )
        {
            throw new IllegalStateException ( e );
        }
    }

    /**
     * Message codes understood by feedbackHandler. They only have meaning inside this class.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_SUCCESS = 3;

    /**
     * Built during construction on the main thread, so each case below touches views on the UI
     * thread even when the message comes from the Timer thread.
     */
    private Handler feedbackHandler = new Handler ()
    {
        public void handleMessage ( Message msg )
        {
            switch ( msg.what )
            {
                case MSG_PROGRESS_SHOW:
                    // 显示进度条
                    FeedbackActivity.this.showProgress ();
                    break;
                case MSG_PROGRESS_DISMISS:
                    // 隐藏进度条
                    FeedbackActivity.this.dismissProgress ();
                    break;
                case MSG_SUCCESS:
                    edit_feedback.setText ( "" );
                    break;
            }
        }
    };

    // 进度条发送handler
    private void sendHandlerMessage ( int what )
    {
        // obtainMessage takes a pooled Message that already targets feedbackHandler.
        Message msg = feedbackHandler.obtainMessage ();
        msg.what = what;
        feedbackHandler.sendMessage ( msg );
    }

    private class FeedBackTask extends TimerTask
    {

        @Override
        public void run ()
        {
            // Prepared first so the toasts below can be created on this worker thread.
            Looper.prepare ();
            sendHandlerMessage ( MSG_PROGRESS_SHOW );
            String content = getDateFromHttp.obtainDataForPost (
                    Interfaces.URL_FEEDBACK, postdata );
            if ( TextUtils.isEmpty ( content ) )
            {
                sendHandlerMessage ( MSG_PROGRESS_DISMISS );
            } else
            {
                try
                {
                    JSONObject jsonObject = new JSONObject ( content );
                    // "returns" is compared as text, so both 0 and "0" in the JSON count as
                    // failure. Any other value, for example 1, counts as success.
                    if ( !jsonObject.getString ( "returns" ).equals ( "0" ) )
                    {

                        sendHandlerMessage ( MSG_SUCCESS );

                        ToastUtil.showToast ( "反馈成功！",
                                FeedbackActivity.this );
                    } else
                    {
                        ToastUtil.showToast ( jsonObject.getString ( "message" ),
                                FeedbackActivity.this );
                    }
                    // Dismiss is sent after both success and failure, and the empty-reply and
                    // parse-error branches send it too, so every finished request hides the
                    // indicator.
                    sendHandlerMessage ( MSG_PROGRESS_DISMISS );
                } catch ( JSONException e )
                {
                    e.printStackTrace ();
                    sendHandlerMessage ( MSG_PROGRESS_DISMISS );
                }
            }
            // Calling quitSafely before loop() lets the loop handle messages already due, such as
            // the toast work above, and then return, so the Timer thread can end.
            Looper.myLooper ().quitSafely ();
            Looper.loop ();
        }

    }

}
