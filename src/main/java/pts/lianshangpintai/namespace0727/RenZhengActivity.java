/*
 * Certification page that reuses AboutUsActivity with the renzheng title and text ids.
 */
package pts.lianshangpintai.namespace0727;

/**
 * 认证
 */
public class RenZhengActivity extends AboutUsActivity {
    {
        titleId = R.string.renzheng_title;
        textId = R.string.renzheng_text;
    }
}
