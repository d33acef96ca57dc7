/*
 * Shows one post handed over in the Intent and lists its replies, and lets a logged-in user post a
 * new reply. Network work runs in GenTieTask on a background Timer thread. The task reads the
 * request body from the shared postdata field, parses the JSON reply and posts a message to the
 * main-thread handler. Message 1 rebinds the reply list, and message 2 reloads the list after a
 * successful reply. postdata switches between the list form and the send form, so a send must
 * finish before the reload rebuilds it.
 */
package pts.lianshangpintai.namespace0727;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.adapter.GenTieAdpater;
import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.RvGenTieBean;
import pts.lianshangpintai.data.TieZiRvBean;
import pts.lianshangpintai.util.StringUtils;

/**
 * 跟帖详情
 */
public class GenTieActivity extends BaseActivity implements View.OnClickListener{

    private ImageView image_back;
    private TextView tvtitle,tvcontent,tvtime,tvuname,tvtiezicount;
    private RecyclerView gentierv;
    private EditText etcontent;
    private Button btnsend;

    private GenTieAdpater gentieAdpater;
    /**
     * Replaced by a new ArrayList on the timer thread on every successful load, then read by the
     * handler on the main thread once message 1 arrives.
     */
    private List<RvGenTieBean> list;
    /**
     * Every request makes a fresh Timer, and this field holds only the most recent one.
     */
    private Timer timer;

    /**
     * p is the page index sent as "P" and num is the page size; onCreate sets them once to 0 and
     * 12 and nothing here changes them.
     */
    private int p, num;
    /**
     * postdata is written on the UI thread and read by GenTieTask on the timer thread; sendcontent
     * keeps the text of the last reply sent.
     */
    private String postdata,sendcontent;
    private MyHttp getDateFromHttp;
    private SaveInfoService saveInfoService;
    private TieZiRvBean tieZiRvBean;//该帖子的bean

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it binds to the main Looper and runs there whatever the timer thread sends.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // A new adapter over the freshly parsed list replaces the old one, so each
                    // load redraws the list starting from the first page.
                    gentieAdpater = new GenTieAdpater(R.layout.gentieitem, list);
                    gentieAdpater.notifyDataSetChanged();
                    gentierv.setAdapter(gentieAdpater);
                    break;
                // Sent only after the server accepts a reply. It hides the keyboard, puts the list
                // form back in postdata and starts a type-1 load of the first page.
                case 2:
                    hideKeyboard();
                    Log.e("sdasd","fgggg");
                    postdata = "appkey="+Interfaces.appKey+"&tiezi_id="+tieZiRvBean.getId()+"&P="+p+"&num="+num;
                    timer = new Timer();
                    timer.schedule(new GenTieTask(1), 0);
                    break;
                default:
                    break;
            }
        }
    };
    //隐藏软键盘
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns without action when the input method is inactive, no view has focus, or the
        // focused view has no window token.
        if(imm.isActive()&&getCurrentFocus()!=null){
            if (getCurrentFocus().getWindowToken()!=null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gentie);

        image_back = (ImageView)findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        tvtitle = (TextView)findViewById(R.id.tvtitle);
        tvcontent = (TextView)findViewById(R.id.tvcontent);
        tvtime = (TextView)findViewById(R.id.tvtime);
        tvuname = (TextView)findViewById(R.id.tvuname);
        tvtiezicount = (TextView)findViewById(R.id.tvgentiecount);
        //获得该帖子的数据
        inittiezi();


        gentierv = (RecyclerView)findViewById(R.id.rvgentie);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        gentierv.setLayoutManager(layoutManager);
        etcontent = (EditText)findViewById(R.id.etcontent);
        btnsend = (Button)findViewById(R.id.btnsend);
        btnsend.setOnClickListener(this);

        getDateFromHttp = new MyHttp(this);
        num = 12;
        p = 0;
        // For a post with id 5 this gives "appkey=<appKey>&tiezi_id=5&P=0&num=12".
        postdata = "appkey="+Interfaces.appKey+"&tiezi_id="+tieZiRvBean.getId()+"&P="+p+"&num="+num;
        saveInfoService = new SaveInfoService(this);
        timer = new Timer();
        // A delay of 0 runs the first load at once on the Timer's own thread.
        timer.schedule(new GenTieTask(1), 0);
    }

    private void inittiezi(){
        //得到Intent传过来的tiezibean，获得帖子的数据
        tieZiRvBean = (TieZiRvBean)getIntent().getSerializableExtra("tiezi");
        //设置帖子的数据
        tvtitle.setText(tieZiRvBean.getTitle());
        tvcontent.setText(tieZiRvBean.getContent());
        tvtime.setText(tieZiRvBean.getTime());
        tvuname.setText(tieZiRvBean.getUname());
        // Appending "" makes the count a String before it is shown.
        tvtiezicount.setText(tieZiRvBean.getCount()+"");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.image_back :
                finish();
                break;
            case R.id.btnsend :
                String token = saveInfoService.getData("token");
                // An empty or missing token means no login: the login screen opens and nothing is
                // sent.
                if (TextUtils.isEmpty(token)){
                    Intent intent = new Intent(this,ActivityLogin.class);
                    startActivity(intent);
                }else {
                    sendcontent = etcontent.getText().toString();

                    // The type-2 task reads the send form from postdata; case 2 of the handler
                    // restores the list form.
                    postdata = "appkey="+Interfaces.appKey+"&token="+token+"&tiezi_id="+tieZiRvBean.getId()+"&content="+StringUtils.encodeParam(sendcontent);
                    timer = new Timer();
                    timer.schedule(new GenTieTask(2), 0);
                }
                break;
        }
    }

    /**
     * 得到跟帖的数据
     */
    class GenTieTask extends TimerTask{
        private String content;
        /**
         * The type fixes which URL is called and which message code the task can send.
         */
        private final int type;//1加载别人的跟帖，2自己跟帖
        public GenTieTask(int type){
            this.type = type;
        }
        @Override
        public void run() {
            switch (type){
                case 1:
                    Message message = new Message();
                    message.what = 1;

                    Log.e("ssss", Interfaces.URL_GENTIE+"?"+postdata);

                    // A blocking POST on the timer thread; its result decides whether the handler
                    // is messaged at all.
                    content = getDateFromHttp.obtainDataForPost(Interfaces.URL_GENTIE, postdata);

                    Log.e("ssss", content);
                    // On an empty response no message is sent, so the list on screen stays as it
                    // was.
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // A "returns" of 0 marks a server-side failure and any other value
                            // counts as success; a missing key throws JSONException, which the
                            // catch below swallows.
                            int returns = jsonObject.getInt("returns");
                            if (returns == 0) {
                                // Toast needs a Looper on this timer thread. It is told to quit
                                // first, so Looper.loop() serves what is queued and returns.
                                Looper.prepare();
                                ToastUtil.showToast("数据出现问题，请检查网络", GenTieActivity.this);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            } else {
                                // Each entry in "follow_list" must hold content, photo, time and
                                // uname. If any key is missing, getString throws and the whole
                                // load is dropped without a message.
                                JSONArray gentie_list = jsonObject.getJSONArray("follow_list");

                                list = new ArrayList<>();
                                for (int i = 0; i < gentie_list.length(); i++) {
                                    RvGenTieBean rvGenTieBean = new RvGenTieBean();
                                    JSONObject object = gentie_list.getJSONObject(i);
                                    rvGenTieBean.setContent(object.getString("content"));
                                    rvGenTieBean.setPhoto(object.getString("photo"));
                                    rvGenTieBean.setTime(object.getString("time"));
                                    rvGenTieBean.setUname(object.getString("uname"));

                                    list.add(rvGenTieBean);
                                }
                                // Sent only after list is fully built, so the handler never binds
                                // a half-filled list.
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    // Message 2 is sent only when the server reports success; a failure shows a
                    // toast and leaves postdata in its send form.
                    Message msggentie = new Message();
                    msggentie.what = 2;
                    Log.e("ssss", Interfaces.URL_FABUGENTIE);
                    content = getDateFromHttp.obtainDataForPost(Interfaces.URL_FABUGENTIE, postdata);

                    Log.e("ssss", content);

                    if (!TextUtils.isEmpty(content)){
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(content);
                            int returns = jsonObject.getInt("returns");
                            if (returns == 0) {
                                Looper.prepare();
                                ToastUtil.showToast("跟帖 失败，请检查网络", GenTieActivity.this);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            } else {
                                Looper.prepare();
                                ToastUtil.showToast("跟帖成功", GenTieActivity.this);
                                // Hands control back to the main thread, where handler case 2
                                // hides the keyboard and reloads the first page.
                                handler.sendMessage(msggentie);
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
