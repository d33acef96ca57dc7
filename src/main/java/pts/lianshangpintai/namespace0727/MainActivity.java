/*
 * Launch activity that hosts MoreFragment in R.id.main_content and registers itself with
 * ActivityManager.
 */
package pts.lianshangpintai.namespace0727;

import android.os.Bundle;

import pts.lianshangpintai.control.ActivityManager;
import pts.lianshangpintai.fragment.MoreFragment;

/**
 * 启动页：显示“更多”界面
 */
public class MainActivity extends BaseFragmentActivity {
    public static String tv_more_title;                 // “更多”页标题，为空时用默认文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityManager.getInstance().addActivity(this);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, new MoreFragment()).commit();
        }
    }
}
