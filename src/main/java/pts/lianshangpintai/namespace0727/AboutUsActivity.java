/*
 * Shows a static text page: a title bar in the theme color, a title and a body from string
 * resources, and a back button that closes the page. Subclasses assign titleId and textId in their
 * own field initializers, which run at construction, before onCreate reads the ids.
 */
package pts.lianshangpintai.namespace0727;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pts.lianshangpintai.control.ActivityManager;

/**
 * 关于我们。联系我们、客服中心、认证继承它，只换标题和正文的字符串
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    protected int titleId = R.string.about_title;
    protected int textId = R.string.about_text;
    private RelativeLayout relative_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        // Adds this screen to the weakly held activity set.
        ActivityManager.getInstance().addActivity(this);
        relative_title = (RelativeLayout) findViewById(R.id.relative_text_title);
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_text_title)).setText(titleId);
        ((TextView) findViewById(R.id.tv_text_content)).setText(textId);
        // Called after relative_title is found, because the override colors that view and would
        // otherwise hit null.
        themeChange();
    }

    @Override
    public void onClick(View v) {
        finish();                                         // 只有返回按钮
    }

    @Override
    public void themeChange() {
        super.themeChange();
        // themeColor must be a color string that Color.parseColor accepts, such as "#RRGGBB"; any
        // other value makes it throw IllegalArgumentException.
        relative_title.setBackgroundColor(Color.parseColor(themeColor));
    }
}
