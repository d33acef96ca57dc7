/*
 * Service centre page that reuses AboutUsActivity with the service title and text ids.
 */
package pts.lianshangpintai.namespace0727;

/**
 * 客服中心
 */
public class ServiceCenterActivity extends AboutUsActivity {
    {
        titleId = R.string.service_title;
        textId = R.string.service_text;
    }
}
