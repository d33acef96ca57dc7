/*
 * Turns JSON replies from the server into result beans. Each method parses the text into a
 * JSONObject and copies fields by key with optString, so a missing key becomes an empty string
 * rather than an error. A method returns null only when the text cannot be parsed as a JSON
 * object. Every bean carries the server's returns and message fields alongside its own data.
 */
package pts.lianshangpintai.control;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.data.LogisticsAddressAddBean;
import pts.lianshangpintai.data.LogisticsAddressDetailBean;
import pts.lianshangpintai.data.PdcCollectBean;
import pts.lianshangpintai.data.ShopDetailBean;

/**
 * 解析服务器返回的JSON，格式错误时返回null
 */
public class ParseData {

    // 收货地址详情
    public static LogisticsAddressDetailBean parseLogisticAddressDetail(String json) {
        try {
            JSONObject o = new JSONObject(json);
            LogisticsAddressDetailBean bean = new LogisticsAddressDetailBean();
            // optString gives numbers in their text form, so a returns value of 1 becomes "1".
            bean.setReturns(o.optString("returns"));
            bean.setMessage(o.optString("message"));
            bean.setName(o.optString("name"));
            bean.setTel(o.optString("tel"));
            // The three region fields are copied exactly as the server sends them, as numbers in
            // text form.
            bean.setSheng(o.optString("sheng"));
            bean.setCity(o.optString("city"));
            bean.setQuyu(o.optString("quyu"));
            bean.setAddress(o.optString("address"));
            bean.setCode(o.optString("code"));
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 新增/修改收货地址
    public static LogisticsAddressAddBean parseLogisticAddressAdd(String json) {
        try {
            JSONObject o = new JSONObject(json);
            LogisticsAddressAddBean bean = new LogisticsAddressAddBean();
            bean.setReturns(o.optString("returns"));
            bean.setMessage(o.optString("message"));
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 商户详情
    public static ShopDetailBean parseShopDetail(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ShopDetailBean bean = new ShopDetailBean();
            bean.setReturns(o.optString("returns"));
            bean.setMessage(o.optString("message"));
            bean.setId(o.optString("id"));
            bean.setName(o.optString("name"));
            bean.setLogo(o.optString("logo"));
            bean.setLevel(o.optString("level"));
            // img is optional. When it is absent or not an array, the bean's img stays null rather
            // than an empty array, so readers must check for null.
            JSONArray img = o.optJSONArray("img");
            if (img != null) {
                String[] imgs = new String[img.length()];
                for (int i = 0; i < imgs.length; i++) {
                    // Elements are read by position, so the array keeps the server's order and
                    // length; three URLs fill imgs[0] to imgs[2].
                    imgs[i] = img.optString(i);
                }
                bean.setImg(imgs);
            }
            // The key is spelled concent, the same as the bean field it fills.
            bean.setConcent(o.optString("concent"));
            bean.setLinkman(o.optString("linkman"));
            bean.setTel(o.optString("tel"));
            bean.setAddress(o.optString("address"));
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 收藏
    public static PdcCollectBean parsePdcCollect(String json) {
        try {
            JSONObject o = new JSONObject(json);
            PdcCollectBean bean = new PdcCollectBean();
            // Collect replies carry only a status and a message.
            bean.setReturns(o.optString("returns"));
            bean.setMessage(o.optString("message"));
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
