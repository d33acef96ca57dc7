/*
 * Collects a shipping address and either adds it or edits an existing one, chosen by the Intent
 * extra "isadd", which defaults to add. In edit mode LoadAdd fetches the stored address, and the
 * handler fills the fields, turning province, city and district ids into names through a local
 * city database. The area is picked in LogisticCitySelectActivity and comes back through request
 * code 401 as both names and ids. The confirm button validates the input, builds a request body
 * and runs AddAdd or EditAdd on the activity's single Timer. The tasks talk to the UI only through
 * sendHandlerMessage, and each branch after MSG_PROGRESS_SHOW ends in a message that dismisses the
 * progress.
 */
package pts.lianshangpintai.namespace0727;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pts.lianshangpintai.control.ActivityManager;
import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.LogisticsAddressAddBean;
import pts.lianshangpintai.data.LogisticsAddressDetailBean;
import pts.lianshangpintai.database.CityDBAdapter;
import pts.lianshangpintai.util.StringUtils;

public class LogisticAddActivity extends BaseActivity implements View.OnClickListener {
    private ImageView image_back;
    private Button btn_sure;
    private EditText edit_name, edit_tel, edit_address, edit_code;
    private TextView tv_area;
    private RelativeLayout relative_title;     //需要改变颜色的布局
    private CityDBAdapter cityDBAdapter;       //数据库工具帮助类
    private Timer timer;                       //任务计时器
    private MyHttp getDateFromHttp;             //用于从服务器得到数据
    private SaveInfoService saveInfoService;    //数据存取
    /**
     * Request bodies for add, edit and detail, built on the UI thread and read by the timer tasks.
     */
    private String postdata_add, postdata_edit, postdata_detail;

    private boolean isAdd = true;              //是否为新增地址的标志
    private String id_sheng = "";              //省份id
    private String id_city = "";               //城市id
    private String id_area = "";               //区域id
    private String sheng = "";                 //省份
    private String city = "";                  //城市
    private String area = "";                  //区域

    /**
     * Id of the address being edited, taken from the extra "id". It is sent as "id" in both the
     * detail and edit requests and stays "" in add mode.
     */
    private String edit_id = "";

    /**
     * Written on the timer thread by LoadAdd and read by the handler under MSG_ADDDATA_ADDRESS.
     */
    private LogisticsAddressDetailBean addressDetailBean;
    private LogisticsAddressAddBean addressAddBean;
    private LogisticsAddressAddBean addressEditBean;

    /**
     * MSG_ADDDATA_ADDRESS also dismisses the progress, so LoadAdd's success branch needs no
     * separate dismiss.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_ADDDATA_ADDRESS = 3;

    /**
     * Built on the main thread with no Looper argument, so it binds to the main Looper; this is
     * where timer tasks get their view updates done.
     */
    private Handler logisticHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    break;
                case MSG_ADDDATA_ADDRESS:
                    dismissProgress();

                    if (addressDetailBean != null) {
                        edit_name.setText(addressDetailBean.getName());
                        edit_tel.setText(addressDetailBean.getTel());
                        id_sheng = addressDetailBean.getSheng();
                        id_city = addressDetailBean.getCity();
                        id_area = addressDetailBean.getQuyu();

                        // Each lookup opens the database and queries on the main thread. An id
                        // with no matching row yields "", so tv_area may show only part of the
                        // area.
                        sheng = searchCityByTid(id_sheng);
                        city = searchCityByTid(id_city);
                        area = searchCityByTid(id_area);

                        // The names are joined with no separator, for example a province, city and
                        // district shown as one run of text.
                        tv_area.setText(sheng + city + area);

                        edit_address.setText(addressDetailBean.getAddress());
                        edit_code.setText(addressDetailBean.getCode());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_edit);
        ActivityManager.getInstance().addActivity(this);

        initview();
    }

    private void initview() {
        getDateFromHttp = new MyHttp(this);
        saveInfoService = new SaveInfoService(this);
        // The city lookup uses table "pts_city" in database file "pts_lscy.db".
        cityDBAdapter = new CityDBAdapter(this, "pts_lscy.db", "pts_city");
        relative_title = (RelativeLayout) findViewById(R.id.relative_logistics_edit_title);

        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        btn_sure = (Button) findViewById(R.id.btn_logistic_edit_sure);
        btn_sure.setOnClickListener(this);

        edit_name = (EditText) findViewById(R.id.edit_logistic_edit_receive);
        edit_tel = (EditText) findViewById(R.id.edit_logistic_edit_tel);
        edit_address = (EditText) findViewById(R.id.edit_logistic_edit_address);
        edit_code = (EditText) findViewById(R.id.edit_logistic_edit_postal);

        tv_area = (TextView) findViewById(R.id.tv_logistic_edit_area);
        tv_area.setOnClickListener(this);

        // Reads relative_title and btn_sure, so it must come after both findViewById calls above.
        themeChange();

        // One Timer serves the whole activity and is cancelled in onDestroy. Its single thread
        // runs LoadAdd, AddAdd and EditAdd one at a time, in order.
        timer = new Timer();

        isAdd = getIntent().getBooleanExtra("isadd", true);

        if (!isAdd) {
            edit_id = getIntent().getStringExtra("id");
            postdata_detail = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&id=" + edit_id;

            // The detail load starts 380 ms later on the timer thread and fills the form through
            // MSG_ADDDATA_ADDRESS.
            timer.schedule(new LoadAdd(), 380);
        }
    }

    @Override
    public void onClick(View v) {
        String token = "";
        switch (v.getId()) {
            case R.id.btn_logistic_edit_sure:
                token = saveInfoService.getData("token");
                if (TextUtils.isEmpty(token)) {
                    ToastUtil.showToast("请先登录帐号！",this);
                    return;
                }

                String userName = edit_name.getText().toString().trim();
                String phone = edit_tel.getText().toString().trim();
                // The area check below depends on tv_area still showing the exact placeholder
                // "点击选择所在地" when no area was picked.
                String area = tv_area.getText().toString().trim();
                String add = edit_address.getText().toString().trim();
                String code = edit_code.getText().toString().trim();

                if (StringUtils.isEmpty(userName)) {
                    ToastUtil.showToast("请输入姓名！",this);
                    return;
                }
                if (area.equals("点击选择所在地")) {
                    ToastUtil.showToast("请输入所在地区！",this);
                    return;
                }
                if (StringUtils.isEmpty(add)) {
                    ToastUtil.showToast("请输入详细地址！",this);
                    return;
                }
                // The checks run in the order name, area, address, phone, postcode, and only the
                // first failing one shows a toast.
                if (!StringUtils.isPhone(phone)) {
                    ToastUtil.showToast("请输入格式正确的手机号！",this);
                    return;
                }
                // matches() needs the whole trimmed string to be six digits with a nonzero first
                // digit: "100080" passes, while "010080" and "1000801" fail.
                Pattern p = Pattern.compile("[1-9]\\d{5}(?!\\d)");
                Matcher matcher = p.matcher(code);
                if (!matcher.matches()) {
                    ToastUtil.showToast("请输入格式正确的邮编！",this);
                    return;
                }

                // Name and address are URL-encoded, while tel and code go in as typed since they
                // already passed the format checks. The area ids come from the picker or, in edit
                // mode, from the loaded detail.
                if (isAdd) {
                    postdata_add = "appkey=" + Interfaces.appKey + "&token=" + token + "&name=" + StringUtils.encodeParam(userName) +
                            "&tel=" + phone + "&sheng=" + id_sheng + "&city=" + id_city + "&quyu=" + id_area +
                            "&address=" + StringUtils.encodeParam(add) + "&code=" + code;
                    timer.schedule(new AddAdd(), 0);
                } else {
                    postdata_edit = "appkey=" + Interfaces.appKey + "&token=" + token + "&name=" + StringUtils.encodeParam(userName) +
                            "&tel=" + phone + "&sheng=" + id_sheng + "&city=" + id_city + "&quyu=" + id_area +
                            "&address=" + StringUtils.encodeParam(add) + "&code=" + code + "&id=" + edit_id;

                    // EditAdd sends the same fields as an add plus "&id=" + edit_id.
                    timer.schedule(new EditAdd(), 0);
                }
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.tv_logistic_edit_area:
                Intent intent = new Intent(this, LogisticCitySelectActivity.class);
                // Request code 401 is the one onActivityResult matches to take back the chosen
                // area.
                startActivityForResult(intent, 401);
                break;
        }
    }

    /**
     * Opens the adapter, selects by tid and returns column 2 of the first row. It returns "" when
     * the cursor is null or empty. The adapter stays open here and is closed in onDestroy.
     */
    public String searchCityByTid(String tid) {
        String result = "";

        cityDBAdapter.open();
        Cursor cursor = cityDBAdapter.select(tid);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(2);
            }
            cursor.close();
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 401:
                // Only RESULT_OK for request 401 updates the names and ids, and data must then be
                // non-null. A cancelled picker keeps the earlier choice.
                if (resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(data.getStringExtra("sheng") + data.getStringExtra("city") + data.getStringExtra("area"))) {
                        sheng = data.getStringExtra("sheng");
                        id_sheng = data.getStringExtra("sheng_id");
                        city = data.getStringExtra("city");
                        id_city = data.getStringExtra("city_id");
                        area = data.getStringExtra("area");
                        id_area = data.getStringExtra("area_id");
                        tv_area.setText(sheng + city + area);
                    }
                }
                break;
        }
    }

    @Override
    public void themeChange() {
        super.themeChange();
        // themeColor comes from BaseActivity; Color.parseColor throws IllegalArgumentException for
        // a string it cannot parse.
        relative_title.setBackgroundColor(Color.parseColor(themeColor));
        btn_sure.setBackgroundColor(Color.parseColor(themeColor));
    }

    /**
     * obtainMessage takes a pooled Message. Handler.sendMessage may be called from any thread,
     * which is how the timer tasks reach the UI.
     */
    public void sendHandlerMessage(int what) {
        Message msg = logisticHandler.obtainMessage();
        msg.what = what;
        logisticHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cityDBAdapter != null) {
            cityDBAdapter.close();
        }
        // Cancelling drops tasks that have not started yet; a task already running goes on to its
        // end.
        timer.cancel();
    }

    /**
     * In edit mode it loads the stored address; a "returns" of "0" shows the server's message and
     * leaves the form empty.
     */
    private class LoadAdd extends TimerTask {
        @Override
        public void run() {
            sendHandlerMessage(MSG_PROGRESS_SHOW);

            String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGISTIC_ADDRESS_DETAIL, postdata_detail);
            if (!TextUtils.isEmpty(content)) {
                addressDetailBean = ParseData.parseLogisticAddressDetail(content);
                if (addressDetailBean != null) {
                    if (addressDetailBean.getReturns().equals("0")) {
                        ToastUtil.showToast(addressDetailBean.getMessage(),LogisticAddActivity.this);
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    } else {
                        sendHandlerMessage(MSG_ADDDATA_ADDRESS);
                    }
                } else {
                    sendHandlerMessage(MSG_PROGRESS_DISMISS);
                }
            } else {
                sendHandlerMessage(MSG_PROGRESS_DISMISS);
            }
        }
    }

    /**
     * Posts postdata_add and shows the server's message on failure or a fixed success text. Either
     * way the progress is dismissed and the activity stays open.
     */
    private class AddAdd extends TimerTask {
        @Override
        public void run() {
            sendHandlerMessage(MSG_PROGRESS_SHOW);

            String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGISTIC_ADDRESS_ADD, postdata_add);
            if (!TextUtils.isEmpty(content)) {
                addressAddBean = ParseData.parseLogisticAddressAdd(content);
                if (addressAddBean != null) {
                    if (addressAddBean.getReturns().equals("0")) {
                        ToastUtil.showToast(addressAddBean.getMessage(),LogisticAddActivity.this);
                    } else {
                        ToastUtil.showToast("添加地址成功！",LogisticAddActivity.this);
                    }
                    sendHandlerMessage(MSG_PROGRESS_DISMISS);
                } else {
                    sendHandlerMessage(MSG_PROGRESS_DISMISS);
                }
            } else {
                sendHandlerMessage(MSG_PROGRESS_DISMISS);
            }
        }
    }

    /**
     * Parsed with the same parser as AddAdd, and handled the same way apart from the success text.
     */
    private class EditAdd extends TimerTask {
        @Override
        public void run() {
            sendHandlerMessage(MSG_PROGRESS_SHOW);

            // The request differs from AddAdd's only by the trailing id field in postdata_edit,
            // and it goes to the same URL constant.
            String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGISTIC_ADDRESS_ADD, postdata_edit);
            if (!TextUtils.isEmpty(content)) {
                addressEditBean = ParseData.parseLogisticAddressAdd(content);
                if (addressEditBean != null) {
                    if (addressEditBean.getReturns().equals("0")) {
                        ToastUtil.showToast(addressEditBean.getMessage(),LogisticAddActivity.this);
                    } else {
                        ToastUtil.showToast("修改地址成功！",LogisticAddActivity.this);
                    }
                    sendHandlerMessage(MSG_PROGRESS_DISMISS);
                } else {
                    sendHandlerMessage(MSG_PROGRESS_DISMISS);
                }
            } else {
                sendHandlerMessage(MSG_PROGRESS_DISMISS);
            }
        }
    }
}
