/*
 * Generic list screen that fetches one JSON list by POST and shows one text row per element. A
 * one-shot Timer task makes the network call off the main thread and reports back only through
 * Handler messages: it shows progress, then either sets the adapter or dismisses progress.
 * Subclasses change the title, url and listKey fields in an instance initializer, which runs
 * before onCreate reads them. They override postdata and row to change the request body and the
 * row text.
 */
package pts.lianshangpintai.namespace0727;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.control.ActivityManager;
import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;

/**
 * 新闻类型列表。购物车继承它，只换标题、接口、列表字段和每行文字
 */
public class NewsTypeListFirActivity extends BaseActivity implements View.OnClickListener {
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_ADDDATA = 3;

    private ListView listView;
    private RelativeLayout relative_title;
    private MyHttp getDateFromHttp;
    private Timer timer;
    private List<String> names = new ArrayList<String>();  // 每行文字
    protected int titleId = R.string.news_type_title;
    protected String url = Interfaces.URL_NEWS_TYPE;
    protected String listKey = "type_list";

    /**
     * Created on the main thread, so handleMessage runs there and may touch views.
     */
    private Handler newsTypeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    break;
                // Dismisses the dialog itself, which is why the task's success path returns
                // without sending MSG_PROGRESS_DISMISS.
                case MSG_ADDDATA:
                    dismissProgress();
                    listView.setAdapter(new ArrayAdapter<String>(NewsTypeListFirActivity.this,
                            android.R.layout.simple_list_item_1, names));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        ActivityManager.getInstance().addActivity(this);
        getDateFromHttp = new MyHttp(this);
        relative_title = (RelativeLayout) findViewById(R.id.relative_list_title);
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_list_title)).setText(titleId);
        listView = (ListView) findViewById(R.id.listview_page);
        themeChange();

        // A delay of 0 runs the task once, right away, on the timer's own thread.
        timer = new Timer();
        timer.schedule(new NewsTypeTask(), 0);
    }

    @Override
    public void onClick(View v) {
        finish();                                         // 只有返回按钮
    }

    @Override
    public void themeChange() {
        super.themeChange();
        relative_title.setBackgroundColor(Color.parseColor(themeColor));
    }

    protected String postdata() {
        return "appkey=" + Interfaces.appKey;
    }

    protected String row(JSONObject item) throws JSONException {
        return item.getString("name");
    }

    private void sendHandlerMessage(int what) {
        Message msg = newsTypeHandler.obtainMessage();
        msg.what = what;
        newsTypeHandler.sendMessage(msg);
    }

    private class NewsTypeTask extends TimerTask {
        @Override
        public void run() {
            // Messages are handled in send order, so the dialog is shown before the list or the
            // dismiss arrives.
            sendHandlerMessage(MSG_PROGRESS_SHOW);
            String content = getDateFromHttp.obtainDataForPost(url, postdata());
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject json = new JSONObject(content);
                    // optInt yields 0 when "returns" is missing, so such a reply also takes the
                    // message branch; any non-zero value is read as success.
                    if (json.optInt("returns") == 0) {
                        ToastUtil.showToast(json.optString("message"), NewsTypeListFirActivity.this);
                    } else {
                        // Example: {"returns":1,"type_list":[{"name":"A"},{"name":"B"}]} adds rows
                        // A and B, then MSG_ADDDATA shows them.
                        JSONArray list = json.getJSONArray(listKey);
                        for (int i = 0; i < list.length(); i++) {
                            names.add(row(list.getJSONObject(i)));
                        }
                        sendHandlerMessage(MSG_ADDDATA);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on an empty reply, a JSON error or a returns value of 0, so the dialog does
            // not stay open.
            sendHandlerMessage(MSG_PROGRESS_DISMISS);
        }
    }
}
