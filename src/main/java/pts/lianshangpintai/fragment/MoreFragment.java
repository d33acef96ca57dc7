/*
 * Builds the "more" tab: it sizes three button rows and their icons from the screen metrics, sets
 * the title text and theme colour, and sends each button click to an activity or to an update
 * check. The update check runs on a Timer thread in MoreTask, which posts the app version to the
 * server and reports back to moreHandler with the MSG_ codes. The handler shows or hides progress
 * and, when a download URL came back, starts DownLoadApkAsyn. postdata, updata_url and updata_info
 * are shared by the click handler, the task and the handler, so each is written before the step
 * that reads it.
 */
package pts.lianshangpintai.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.namespace0727.AboutUsActivity;
import pts.lianshangpintai.namespace0727.ContactUsActivity;
import pts.lianshangpintai.namespace0727.FeedbackActivity;
import pts.lianshangpintai.namespace0727.MainActivity;
import pts.lianshangpintai.namespace0727.NewsTypeListFirActivity;
import pts.lianshangpintai.namespace0727.R;
import pts.lianshangpintai.namespace0727.RenZhengActivity;
import pts.lianshangpintai.namespace0727.ServiceCenterActivity;
import pts.lianshangpintai.util.DownLoadApkAsyn;
import pts.lianshangpintai.util.SystemUtils;

/**
 * @Description:底部 “更多”的fragment
 */

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private Button btn_more_news, btn_more_about, btn_more_contact, btn_more_kefu, btn_more_fankui, btn_more_shaomiao,
            btn_more_updata, btn_more_renzheng;
    private LinearLayout linear_btns_1, linear_btns_2, linear_btns_3;
    private TextView tv_more_title, tv_line;
    private DisplayMetrics displayMetrics;
    /**
     * Screen width in pixels, copied from displayMetrics.widthPixels; setBtnsHeight divides it by
     * three to get each row's height.
     */
    private int dpwidth;

    private MyHttp getDateFromHttp;

    /**
     * 上传app版本号的相关变量
     */
    private String updata_url = "", updata_info = "", postdata;
    /**
     * Each update click makes a new Timer that runs one MoreTask at once on that timer's own
     * thread.
     */
    private Timer timer;
    /**
     * Message codes that MoreTask sends and moreHandler switches on; the two sides must use the
     * same values.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_UPDATA = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, null);
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The metrics must be read before setBtnsHeight and setBtnDrawable run, because both
        // compute sizes from dpwidth and displayMetrics.
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        dpwidth = displayMetrics.widthPixels;
        getDateFromHttp = new MyHttp(getActivity());
        linear_btns_1 = (LinearLayout) getView().findViewById(R.id.linearlayout_more_btns_1);
        linear_btns_2 = (LinearLayout) getView().findViewById(R.id.linearlayout_more_btns_2);
        linear_btns_3 = (LinearLayout) getView().findViewById(R.id.linearlayout_more_btns_3);

        // Each row becomes (width - 2) / 3 pixels tall, so a 1080px-wide screen gives rows 359px
        // tall.
        setBtnsHeight(linear_btns_1);
        setBtnsHeight(linear_btns_2);
        setBtnsHeight(linear_btns_3);

        tv_more_title = (TextView) getView().findViewById(R.id.tv_more_title);

        // A non-empty title held in MainActivity's static field wins; otherwise the default string
        // resource is shown.
        if (!TextUtils.isEmpty(MainActivity.tv_more_title)) {
            tv_more_title.setText(MainActivity.tv_more_title);

        } else {
            tv_more_title.setText(getResources().getString(R.string.main_btns_5));

        }
        tv_line = (TextView) getView().findViewById(R.id.tv_line);
        // The divider spans two thirds of the screen, for example 720px on a 1080px screen.
        tv_line.getLayoutParams().width = displayMetrics.widthPixels * 2 / 3;

        btn_more_news = (Button) getView().findViewById(R.id.btn_more_1);
        btn_more_about = (Button) getView().findViewById(R.id.btn_more_2);
        btn_more_contact = (Button) getView().findViewById(R.id.btn_more_3);
        btn_more_kefu = (Button) getView().findViewById(R.id.btn_more_4);
        btn_more_fankui = (Button) getView().findViewById(R.id.btn_more_5);
        btn_more_shaomiao = (Button) getView().findViewById(R.id.btn_more_7);
        btn_more_updata = (Button) getView().findViewById(R.id.btn_more_8);
        btn_more_renzheng = (Button) getView().findViewById(R.id.btn_more_9);

        btn_more_news.setOnClickListener(this);
        btn_more_about.setOnClickListener(this);
        btn_more_contact.setOnClickListener(this);
        btn_more_kefu.setOnClickListener(this);
        btn_more_fankui.setOnClickListener(this);
        btn_more_shaomiao.setOnClickListener(this);
        btn_more_updata.setOnClickListener(this);
        btn_more_renzheng.setOnClickListener(this);
        setBtnDrawable(btn_more_news, R.drawable.more_news_icon);
        setBtnDrawable(btn_more_about, R.drawable.more_about_icon);
        setBtnDrawable(btn_more_contact, R.drawable.more_contact_icon);
        setBtnDrawable(btn_more_kefu, R.drawable.more_service_icon);
        setBtnDrawable(btn_more_fankui, R.drawable.more_feedback_icon);
        setBtnDrawable(btn_more_shaomiao, R.drawable.more_code_icon);
        setBtnDrawable(btn_more_updata, R.drawable.more_update_icon);
        setBtnDrawable(btn_more_renzheng, R.drawable.more_certificate_icon);
        // Runs last because it colours tv_more_title, which must already have been looked up
        // above.
        themeChange();
    }

    private void setBtnDrawable(Button btn, int id) {
        Drawable drawable = getResources().getDrawable(id);
        // The icon is a square of scaledDensity / 1.5 * 80 pixels, so density 1.5 gives 80px and
        // density 3.0 gives 160px.
        drawable.setBounds(0, 0, (int) (displayMetrics.scaledDensity / 1.5 * 80),
                (int) (displayMetrics.scaledDensity / 1.5 * 80));

        // Negative padding pulls the label 5px closer to the icon placed above it.
        btn.setCompoundDrawablePadding(-5);
        btn.setCompoundDrawables(null, drawable, null, null);

    }

    private void setBtnsHeight(View view) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = (dpwidth - 2) / 3 - 0;
        view.setLayoutParams(params);

    }

    @Override
    public void onClick(View v) {

        // Every button except btn_more_8 opens one activity; btn_more_8 starts the update check,
        // and any unmatched id does nothing.
        switch (v.getId()) {
            case R.id.btn_more_1:
                Intent intent1 = new Intent(getActivity(), NewsTypeListFirActivity.class);
                startActivity(intent1);
                break;

            case R.id.btn_more_2:
                Intent intent2 = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent2);
                break;

            case R.id.btn_more_3:
                Intent intent3 = new Intent(getActivity(), ContactUsActivity.class);
                startActivity(intent3);
                break;
            case R.id.btn_more_4:
                Intent intent4 = new Intent(getActivity(), ServiceCenterActivity.class);
                startActivity(intent4);
                break;
            case R.id.btn_more_5:
                Intent intent5 = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent5);
                break;
            case R.id.btn_more_7:

                Intent intent7 = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent7);
                break;
            case R.id.btn_more_8:

                try {
                    // postdata must be set before the task is scheduled because MoreTask reads it;
                    // if the version name cannot be read, a toast is shown and no task runs.
                    postdata = "key=" + Interfaces.appKey + "&version=" + SystemUtils.getVersionName(getActivity());

                    timer = new Timer();
                    timer.schedule(new MoreTask(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast("无法获取版本号！", getActivity());
                }
                break;
            case R.id.btn_more_9:
                Intent intent9 = new Intent(getActivity(), RenZhengActivity.class);
                startActivity(intent9);
                break;

            default:
                break;
        }
    }

    @Override
    public void themeChange() {
        super.themeChange();
        tv_more_title.setBackgroundColor(Color.parseColor(themeColor));
    }

    private class MoreTask extends TimerTask {

        @Override
        public void run() {
            // A Looper is prepared on the Timer thread so the Toast shown from this background
            // thread has a message queue.
            Looper.prepare();
            sendHandlerMessage(MSG_PROGRESS_SHOW);
            // Blocking POST on this worker thread; an empty or null reply only dismisses the
            // progress.
            String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_APP_UPDATA, postdata);

            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A "returns" value of "0" means no newer version; any other value reads the
                    // download URL and notes, and a missing key throws JSONException, which also
                    // ends in dismissal.
                    if (jsonObject.getString("returns").equals("0")) {
                        ToastUtil.showToast("当前版本是最新版本！", getActivity());
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);

                    } else {
                        // Both fields are written before MSG_UPDATA is sent, since the handler
                        // reads them when it handles that message.
                        updata_url = jsonObject.getString("android_app_url");
                        updata_info = jsonObject.getString("upinfo");
                        sendHandlerMessage(MSG_UPDATA);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    sendHandlerMessage(MSG_PROGRESS_DISMISS);

                }
            } else {
                sendHandlerMessage(MSG_PROGRESS_DISMISS);

            }
            // Quit is requested before loop(), so loop() returns and does not block the Timer
            // thread forever.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

    }

    private void sendHandlerMessage(int what) {
        // obtainMessage gets a pooled Message already targeted at moreHandler, so only what has to
        // be set.
        Message msg = moreHandler.obtainMessage();
        msg.what = what;
        moreHandler.sendMessage(msg);
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the fragment,
     * normally the main thread, and progress and download work runs there.
     */
    private Handler moreHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();

                    break;
                case MSG_UPDATA:

                    // Progress is dismissed for MSG_UPDATA too; if updata_url is empty, that
                    // dismissal is the only effect.
                    dismissProgress();
                    if (!TextUtils.isEmpty(updata_url)) {
                        String appName = getActivity().getResources().getString(R.string.app_name);
                        // Hands the app name, download URL and update notes to DownLoadApkAsyn,
                        // which takes the update from there.
                        new DownLoadApkAsyn(getActivity(), appName, updata_url, updata_info);
                    }

                    break;
            }
        }
    };
}
