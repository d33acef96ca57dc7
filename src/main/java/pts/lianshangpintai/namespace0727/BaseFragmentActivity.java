package pts.lianshangpintai.namespace0727;

/**
 * 含fragment的activity基类
 */
public class BaseFragmentActivity extends BaseActivity {
}
