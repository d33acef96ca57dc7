/*
 * Holds the app key sent with requests and every server endpoint URL. Each URL is built by
 * appending a path to one base address.
 */
package pts.lianshangpintai.data;

/**
 * 服务器接口地址
 */
public class Interfaces {
    /**
     * Sent as the appkey form field with login and product requests.
     */
    public static final String appKey = "ls0727app";
    // 服务器地址，可用系统属性 lianshang.server 指定（以 / 结尾）
    public static final String SERVER = System.getProperty("lianshang.server", "http://localhost:8080/");

    /**
     * All URLs are fixed when the class loads, so setting the property later does not change them.
     */
    public static final String URL_APP_UPDATA = SERVER + "app/updata";                  // 检查更新
    public static final String URL_LOGIN = SERVER + "member/login";                     // 登录
    public static final String URL_SEND_SMS = SERVER + "member/sms";                    // 发送验证码
    public static final String URL_COMMIT = SERVER + "member/findpwd";                  // 找回密码
    public static final String URL_FEEDBACK = SERVER + "member/feedback";               // 意见反馈
    public static final String URL_PDCCOLLECT = SERVER + "member/collect";              // 收藏
    public static final String URL_SHOPPING_CART = SERVER + "member/cart";              // 购物车
    public static final String URL_TIEZI = SERVER + "tieba/list";                       // 帖子列表
    public static final String URL_FATIE = SERVER + "tieba/add";                        // 发帖
    public static final String URL_DELETETIEZI = SERVER + "tieba/delete";               // 删帖
    public static final String URL_GENTIE = SERVER + "tieba/follow";                    // 跟帖列表
    public static final String URL_FABUGENTIE = SERVER + "tieba/followadd";             // 发布跟帖
    public static final String URL_LOGISTIC_ADDRESS_DETAIL = SERVER + "address/detail"; // 地址详情
    public static final String URL_LOGISTIC_ADDRESS_ADD = SERVER + "address/add";       // 新增/修改地址
    public static final String URL_SHOPDETAIL = SERVER + "shop/detail";                 // 商户详情
    public static final String URL_SHOP_PRODUCT = SERVER + "shop/products";             // 商户商品
    public static final String URL_NEWS_TYPE = SERVER + "news/types";                   // 新闻类型
}
