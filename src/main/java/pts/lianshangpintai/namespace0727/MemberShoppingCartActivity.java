/*
 * Shopping cart list built on the generic list screen; the initializer replaces the title,
 * endpoint and array key before onCreate reads them.
 */
package pts.lianshangpintai.namespace0727;

import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.data.Interfaces;

/**
 * 购物车列表
 */
public class MemberShoppingCartActivity extends NewsTypeListFirActivity {
    {
        titleId = R.string.cart_title;
        url = Interfaces.URL_SHOPPING_CART;
        listKey = "cart_list";
    }

    @Override
    protected String postdata() {
        // Adds the saved token after the base appkey parameter.
        return super.postdata() + "&token=" + new SaveInfoService(this).getData("token");
    }

    @Override
    protected String row(JSONObject item) throws JSONException {
        // Example: name Tea, price 12 and num 2 give "Tea  ￥12  x2".
        return item.getString("name") + "  ￥" + item.getString("price") + "  x" + item.getString("num");
    }
}
