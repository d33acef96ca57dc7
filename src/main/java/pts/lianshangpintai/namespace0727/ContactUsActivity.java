/*
 * Contact page that reuses AboutUsActivity, setting its title and text resource ids.
 */
package pts.lianshangpintai.namespace0727;

/**
 * 联系我们
 */
public class ContactUsActivity extends AboutUsActivity {
    {
        titleId = R.string.contact_title;
        textId = R.string.contact_text;
    }
}
