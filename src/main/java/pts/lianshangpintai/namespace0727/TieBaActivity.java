/*
 * Shows a list of forum posts in a RecyclerView and lets the user open the post composer, open a
 * post by tapping it, and delete a post from a long-press dialog. Network work runs in TieZiTask
 * on Timer threads. Type 1 fetches the list, replaces the list field and sends what 1, so the
 * handler builds a new adapter. Type 2 posts a delete and, on success, sends what 2, so the
 * handler starts a new fetch. The click listeners read the list field at click time, indexing it
 * by adapter position.
 */
package pts.lianshangpintai.namespace0727;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.adapter.TieZiAdpater;
import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.TieZiRvBean;

public class TieBaActivity extends BaseActivity implements View.OnClickListener {
    private ImageView image_back;
    private TextView tvfatie;
    private RecyclerView rvtiezi;
    private MyHttp getDateFromHttp;
    private String postdata;
    private String postdatadelete;
    private List<TieZiRvBean> list;
    private SaveInfoService saveInfoService;
    private TieZiAdpater tieZiAdpater;
    private Timer timer;
    /**
     * postdata is built from these once in onCreate, so every fetch asks for page 0 with 12 items.
     */
    private int num;
    private int page;
    /**
     * Runs on the main thread: what 1 installs a fresh adapter for the newly fetched list, and
     * what 2, sent after a successful delete, starts a refetch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A new adapter is built on every successful fetch, and the listeners are set
                    // again on it.
                    tieZiAdpater = new TieZiAdpater(R.layout.tieziitem, list);
                    if (!list.isEmpty()) {
                        Log.e("ssss", list.get(0).getContent()+ list.get(0).getTitle()+  list.get(0).getUname()+ list.get(0).getCount()+list.get(0).getTime());
                    }
                    rvtiezi.setAdapter(tieZiAdpater);
                    tieZiAdpater.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            Intent intent = new Intent(TieBaActivity.this, GenTieActivity.class);
                            // The listener reads the field list when clicked, so position indexes
                            // whatever list the last fetch stored.
                            intent.putExtra("tiezi", list.get(position));
                            startActivity(intent);
                        }
                    });
                    tieZiAdpater.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(BaseQuickAdapter adapter, final View view, final int position) {
                            // The dialog shows the post's title; its delete entry sends the user
                            // to login when there is no token and otherwise starts a delete task.
                            View v = getLayoutInflater().inflate(R.layout.tiezidialog, null);
                            TextView dgcontent = (TextView) v.findViewById(R.id.dgcontent);
                            TextView dgdelete = (TextView) v.findViewById(R.id.dgdelete);
                            dgcontent.setText(list.get(position).getTitle());
                            dgdelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String token = saveInfoService.getData("token");
                                    if (TextUtils.isEmpty(token)){
                                        Intent intent = new Intent(TieBaActivity.this, ActivityLogin.class);
                                        startActivity(intent);
                                    }else{
                                        // For example post id 8 gives a body ending in "&id=8".
                                        postdatadelete = "appkey=" + Interfaces.appKey+"&token="+ token + "&id=" + list.get(position).getId();
                                        timer = new Timer();
                                        timer.schedule(new TieZiTask(2), 0);
                                    }
                                }
                            });
                           AlertDialog dialog = new AlertDialog.Builder(TieBaActivity.this).setView(v).create();
                            dialog.show();
                            // Returns true to report that the long press was handled.
                            return true;
                        }
                    });

                    break;
                // A refetch is started only when an adapter already exists.
                case 2: if (tieZiAdpater != null){
                        timer = new Timer();
                        timer.schedule(new TieZiTask(1), 0);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tieba);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        tvfatie = (TextView) findViewById(R.id.tvfatie);
        tvfatie.setOnClickListener(this);
        rvtiezi = (RecyclerView) findViewById(R.id.rvtiezi);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvtiezi.setLayoutManager(layoutManager);
        getDateFromHttp = new MyHttp(this);
        page = 0;
        num = 12;
        // With the values above the body is "appkey=" plus the app key, then "&P=0&num=12".
        postdata = "appkey=" + Interfaces.appKey +"&P="+ page + "&num=" + num;
        saveInfoService = new SaveInfoService(this);
        timer = new Timer();
        timer.schedule(new TieZiTask(1), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refetch is skipped while no adapter exists, as on the first resume before onCreate's
        // fetch has delivered; later resumes, such as returning from the composer, reload the
        // list.
        if (tieZiAdpater != null){
            timer = new Timer();
            timer.schedule(new TieZiTask(1), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                TieBaActivity.this.finish();
                break;
            case R.id.tvfatie:
                String token = saveInfoService.getData("token");
                if (TextUtils.isEmpty(token)) {
                    Intent intent = new Intent(this, ActivityLogin.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, FaTieActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Type 1 fetches and parses the post list; type 2 sends the delete built in postdatadelete.
     */
    class TieZiTask extends TimerTask {
        private final int type;
        private String content;

        public TieZiTask(int i) {
            type = i;
        }

        @Override
        public void run() {
            switch (type) {
                case 1:
                    // The message is made before the fetch but sent only after the whole array
                    // parses; an empty response sends nothing.
                    Message message = new Message();
                    message.what = 1;
                    content = getDateFromHttp.obtainDataForPost(Interfaces.URL_TIEZI, postdata);
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // Returns 0 shows a toast and sends no message. The old list stays,
                            // and Looper.loop() returns once the toast is queued.
                            if (jsonObject.getInt("returns")==0){
                                Looper.prepare();
                                ToastUtil.showToast("数据出现问题，请检查网络",TieBaActivity.this);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            }else {
                                // Each entry must have content, count, time, title, uname and id;
                                // a missing key throws JSONException, which is printed, and no
                                // message is sent.
                                list = new ArrayList<>();
                                JSONArray tiezi_list = jsonObject.getJSONArray("tiezi_list");
                                for (int i = 0; i < tiezi_list.length(); i++) {
                                    TieZiRvBean tieZiRvBean = new TieZiRvBean();
                                    JSONObject object = tiezi_list.getJSONObject(i);
                                    tieZiRvBean.setContent(object.getString("content"));
                                    tieZiRvBean.setCount(object.getInt("count"));
                                    tieZiRvBean.setTime(object.getString("time"));
                                    tieZiRvBean.setTitle(object.getString("title"));
                                    tieZiRvBean.setUname(object.getString("uname"));
                                    tieZiRvBean.setId(object.getInt("id"));
                                    list.add(tieZiRvBean);
                                }
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    // Sent only when the server answers with a returns value other than 0.
                    Message msgdelete = new Message();
                    msgdelete.what = 2;
                    Log.e("qwasdd", Interfaces.URL_DELETETIEZI);
                    content = getDateFromHttp.obtainDataForPost(Interfaces.URL_DELETETIEZI, postdatadelete);
                    Log.e("qwasdd", content);
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // A returns of 0 means the delete was refused; the toast says only
                            // one's own posts can be deleted.
                            if (jsonObject.getInt("returns")==0){
                                Looper.prepare();
                                ToastUtil.showToast("删帖失败，只能删除自己的帖子",TieBaActivity.this);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            }else {
                                Looper.prepare();
                                ToastUtil.showToast("删帖成功",TieBaActivity.this);
                                handler.sendMessage(msgdelete);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
