/*
 * Robolectric tests of ShopDetailActivity and the member cart. open() starts a shop screen from
 * its id extra and waits for the name in the header, rows() counts the product views, and pull()
 * drags the refresh view either to load the next product page or to reload the first. The tests
 * cover the level icon, product paging, the contact and intro tabs, details bound after the screen
 * was stopped, the login that collecting and the cart require, and the cart's item list.
 */
package pts.lianshangpintai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pts.lianshangpintai.namespace0727.ActivityLogin;
import pts.lianshangpintai.namespace0727.MemberShoppingCartActivity;
import pts.lianshangpintai.namespace0727.R;
import pts.lianshangpintai.namespace0727.ShopDetailActivity;

public class ShopTest extends AppTestBase {

    private static ShopDetailActivity open(String id, String name) {
        ShopDetailActivity a = start(ShopDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShopDetailActivity.class).putExtra("id", id).putExtra("title", name));
        // The header view is looked up inside refreshview; waiting for the expected name there
        // means the screen has its shop details.
        await(() -> name.equals(text(a.findViewById(R.id.refreshview), R.id.tv_shopdetail_id)));
        return a;
    }

    private static int rows(ShopDetailActivity a) {
        ViewGroup list = (ViewGroup) a.findViewById(R.id.linear_shop_products);
        // The product list may not be in the view tree yet; it then counts as 0 rows, so await
        // keeps polling instead of throwing.
        return list == null ? 0 : list.getChildCount();
    }

    /** Scrolls the content to the bottom (up) or top (down), then drags 200px that way. */
    private static void pull(ShopDetailActivity a, boolean up) {
        ViewGroup v = (ViewGroup) a.findViewById(R.id.refreshview);
        // A large offset scrolls the content to its end before a pull up; 0 returns it to the top
        // before a pull down.
        v.getChildAt(0).scrollTo(0, up ? 100000 : 0);
        float y = 300, to = up ? 100 : 500;
        // Each pair is an action and whether it uses the end point: DOWN at y 300, then MOVE and
        // UP at 100 for a pull up or at 500 for a pull down, a 200 px drag.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1] == 0 ? y : to, 0));
        }
    }

    /** True while some Timer thread is still inside Looper.loop(). */
    private static boolean timerThreadLooping() {
        // java.util.Timer names its threads "Timer-" plus a number, and the stack trace shows
        // whether such a thread is still inside a looper.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().startsWith("Timer-")
                && Arrays.toString(e.getValue()).contains("android.os.Looper.loop"));
    }

    @Test
    public void loadsShopProductsPullUpAndDownContactAndIntro() {
        ShopDetailActivity a = open("1", "联商旗舰店");
        await(() -> !timerThreadLooping());
        // The icon's source resource is read back through Robolectric's drawable shadow; shop 1
        // must show level_diamond.
        assertEquals(R.drawable.level_diamond, shadowOf(((ImageView) a.findViewById(R.id.image_shopdetail_level))
                .getDrawable()).getCreatedFromResId());
        await(() -> rows(a) == 10);
        pull(a, true);
        // Ten rows from the first page plus four from the second; pulling down reloads only the
        // first page, so the count returns to 10.
        await(() -> rows(a) == 14);
        pull(a, false);
        await(() -> rows(a) == 10);
        // Each tab replaces the content, so the test waits for that tab's own view to exist before
        // reading it.
        click(a, R.id.btn_shopdetail_3);
        await(() -> a.findViewById(R.id.tv_contact_linkman) != null);
        assertEquals("联系人：王经理", text(a.findViewById(R.id.refreshview), R.id.tv_contact_linkman));
        click(a, R.id.btn_shopdetail_1);
        await(() -> a.findViewById(R.id.tv_intro_content) != null);
        assertTrue(text(a.findViewById(R.id.refreshview), R.id.tv_intro_content).startsWith("联商平台自营旗舰店"));
    }

    /** Details that arrive after the user has left are bound without a crash and shown on return. */
    @Test
    public void detailsArrivingAfterStopAreShownOnReturn() {
        // setup() runs create, start and resume; no title extra is given, so the name awaited
        // below can only come from the loaded details.
        ActivityController<ShopDetailActivity> c = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("id", "2")).setup();
        // Stopping at once lets the details answer arrive while the screen is stopped.
        ShopDetailActivity a = c.pause().stop().get();
        await(() -> "鲜果坊".equals(text(a.findViewById(R.id.refreshview), R.id.tv_shopdetail_id)));
        c.restart().start().resume();
        await(() -> rows(a) > 0);
    }

    @Test
    public void collectAndCartNeedLogin() {
        ShopDetailActivity out = open("2", "鲜果坊");
        click(out, R.id.btn_shop_detail_collect);
        // Logged out, collecting only shows a toast, while the cart button opens the login screen.
        awaitToast("请用户先登录！");
        click(out, R.id.go_car);
        assertEquals(ActivityLogin.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        login("lisi");
        ShopDetailActivity in = open("2", "鲜果坊");
        click(in, R.id.btn_shop_detail_collect);
        awaitToast("收藏成功!");
        // The collection must be recorded under the user and the shop id.
        assertTrue(server.isCollected("lisi", "2"));
        click(in, R.id.go_car);
        assertEquals(MemberShoppingCartActivity.class.getName(),
                shadowOf(in).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartListsMembersItems() {
        login("zhangsan");
        MemberShoppingCartActivity a = start(MemberShoppingCartActivity.class);
        ListView lv = (ListView) a.findViewById(R.id.listview_page);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // Items are checked by their text, which starts with the product name.
        assertTrue(lv.getAdapter().getItem(0).toString().startsWith("有机大米5kg"));
        assertTrue(lv.getAdapter().getItem(1).toString().startsWith("橄榄油1L"));
    }
}
