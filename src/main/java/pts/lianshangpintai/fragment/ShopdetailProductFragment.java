/*
 * Lists one merchant's products a page at a time. updataList and addMore each start a background
 * Timer task. The task POSTs the shop id, page number and page size, turns the product array into
 * "name  ￥price" lines, and sends them to productHandler on the main thread. The handler either
 * replaces the list (reload) or appends to it (more), and records the page it showed, so the next
 * addMore asks for the page after that one. A failure reply shows the server's message as a toast;
 * network errors and bad JSON are dropped without a message.
 */
package pts.lianshangpintai.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.namespace0727.R;
import pts.lianshangpintai.namespace0727.ShopDetailActivity;

/**
 * 商户的商品列表，每次加载一页
 */
public class ShopdetailProductFragment extends BaseFragment {
    /**
     * Sent as the num field with every request.
     */
    private static final int NUM = 10;                    // 每页数量

    private LinearLayout linear_products;
    private MyHttp getDateFromHttp;
    private Timer timer;
    /**
     * Updated only when a page actually arrives. If page 2 is shown and the request for 3 fails,
     * page stays 2, so the next addMore asks for 3 again.
     */
    private int page = 0;                                 // 已显示的最后一页

    /**
     * msg.obj 是一页的行，arg1 是页码，arg2 为 1 时替换原有的行
     */
    private Handler productHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has detached is dropped.
            if (getActivity() == null) {
                return;
            }
            List<String> rows = (List<String>) msg.obj;
            // A reload clears the list even when the first page comes back empty, so old products
            // never remain.
            if (msg.arg2 == 1) {
                linear_products.removeAllViews();
            } else if (rows.isEmpty()) {
                ToastUtil.showToast("没有更多商品了！", getActivity());
                return;
            }
            // A reload sets page to 0; an appended page 1 sets it to 1.
            page = msg.arg1;
            for (String row : rows) {
                TextView tv = new TextView(getActivity());
                tv.setPadding(20, 20, 20, 20);
                tv.setText(row);
                linear_products.addView(tv);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopdetail_product, container, false);
        linear_products = (LinearLayout) view.findViewById(R.id.linear_shop_products);
        getDateFromHttp = new MyHttp(getActivity());
        updataList();
        return view;
    }

    /**
     * 从第一页重新加载
     */
    public void updataList() {
        // Page 0 is the first page, and replace=true makes the handler clear the old rows first.
        timer = new Timer();
        timer.schedule(new ProductTask(0, true), 0);
    }

    /**
     * 加载下一页并追加
     */
    public void addMore() {
        timer = new Timer();
        // The page is computed on the main thread at call time: with page 2 shown this requests 3.
        // Two calls made before a reply arrives both request 3.
        timer.schedule(new ProductTask(page + 1, false), 0);
    }

    private class ProductTask extends TimerTask {
        private int p;
        private boolean replace;
        private String postdata;

        public ProductTask(int p, boolean replace) {
            this.p = p;
            this.replace = replace;
            // 在主线程取商户id；商户信息还没加载时用传入的id
            ShopDetailBean bean = ((ShopDetailActivity) getActivity()).shopDetailBean;
            // Once the shop details have loaded, their id is used instead of the id extra from the
            // launching Intent; the task must therefore be created while the fragment is attached.
            String id = bean != null ? bean.getId() : getActivity().getIntent().getStringExtra("id");
            // P is the page index and num is NUM, so the second page sends ...&P=1&num=10.
            postdata = "appkey=" + Interfaces.appKey + "&id=" + id + "&P=" + p + "&num=" + NUM;
        }

        @Override
        public void run() {
            // Blocks this timer thread; an empty string from MyHttp means a network failure and is
            // ignored.
            String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOP_PRODUCT, postdata);
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject json = new JSONObject(content);
                    // A returns value of 0, or a missing key that optInt reads as 0, means
                    // failure: the message is toasted and nothing reaches the handler.
                    if (json.optInt("returns") == 0) {
                        ToastUtil.showToast(json.optString("message"), getActivity());
                        return;
                    }
                    List<String> rows = new ArrayList<String>();
                    // getJSONArray and getString throw if product_list, name or price is missing,
                    // and that discards the whole page.
                    JSONArray product_list = json.getJSONArray("product_list");
                    for (int i = 0; i < product_list.length(); i++) {
                        JSONObject item = product_list.getJSONObject(i);
                        rows.add(item.getString("name") + "  ￥" + item.getString("price"));
                    }
                    // arg1 carries the page and arg2 the replace flag; sendToTarget queues the
                    // message on the main-thread handler.
                    productHandler.obtainMessage(0, p, replace ? 1 : 0, rows).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
