/*
 * Robolectric tests for the address form and the region picker, run against the test backend. They
 * check the picker request and how the picked area is shown and stored. They also check the order
 * of form checks and the three name/id pairs the picker returns.
 */
package pts.lianshangpintai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import pts.lianshangpintai.namespace0727.LogisticAddActivity;
import pts.lianshangpintai.namespace0727.LogisticCitySelectActivity;
import pts.lianshangpintai.namespace0727.R;

public class AddressTest extends AppTestBase {

    private static void fill(Activity a, String name, String address, String tel, String code) {
        type(a, R.id.edit_logistic_edit_receive, name);
        type(a, R.id.edit_logistic_edit_address, address);
        type(a, R.id.edit_logistic_edit_tel, tel);
        type(a, R.id.edit_logistic_edit_postal, code);
    }

    /**
     * Taps the submit button and waits until the given toast is the latest one.
     */
    private static void submitExpect(Activity a, String toast) {
        click(a, R.id.btn_logistic_edit_sure);
        awaitToast(toast);
    }

    @Test
    public void addWithPickedAreaReachesServer() {
        login("zhangsan");
        LogisticAddActivity a = start(LogisticAddActivity.class);
        click(a, R.id.tv_logistic_edit_area);
        // The area field starts the picker for a result with request code 401; the test feeds back
        // a reply with the same extras the picker returns.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(401, pick.requestCode);
        assertEquals(LogisticCitySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("sheng", "北京市")
                .putExtra("sheng_id", "110000").putExtra("city", "市辖区").putExtra("city_id", "110100")
                .putExtra("area", "朝阳区").putExtra("area_id", "110105"));
        // The field shows the three names joined with no separator.
        assertEquals("北京市市辖区朝阳区", text(a, R.id.tv_logistic_edit_area));
        // A unique street lets addressId find this exact entry on the backend.
        String street = "建国路" + System.nanoTime();
        fill(a, "李雷", street, "13700137000", "100020");
        submitExpect(a, "添加地址成功！");
        String id = server.addressId("address", street);
        // The backend stores the area id, not its name, under quyu.
        assertEquals("110105", server.addressField(id, "quyu"));
        assertEquals("李雷", server.addressField(id, "name"));
    }

    @Test
    public void editLoadsAreaNamesAndSaves() {
        login("zhangsan");
        LogisticAddActivity a = start(LogisticAddActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LogisticAddActivity.class).putExtra("isadd", false).putExtra("id", "1"));
        // Opening with isadd false and id 1 loads that address; the area names appear
        // asynchronously, hence the wait.
        await(() -> "广东省深圳市南山区".equals(text(a, R.id.tv_logistic_edit_area)));
        assertEquals("张三", text(a, R.id.edit_logistic_edit_receive));
        String street = "科技园路" + System.nanoTime();
        type(a, R.id.edit_logistic_edit_address, street);
        submitExpect(a, "修改地址成功！");
        assertEquals(street, server.addressField("1", "address"));
        // Only the street changed, so the loaded area id 440305 is sent back unchanged.
        assertEquals("440305", server.addressField("1", "quyu"));
    }

    @Test
    public void checksRunInOrder() {
        LogisticAddActivity a = start(LogisticAddActivity.class);
        // Each submit reports the first failing check: login, name, area, street, phone, then
        // postal code.
        submitExpect(a, "请先登录帐号！");
        login("zhangsan");
        submitExpect(a, "请输入姓名！");
        fill(a, "韩梅梅", "", "", "");
        submitExpect(a, "请输入所在地区！");
        // Typing straight into the area view passes the area check without the picker.
        type(a, R.id.tv_logistic_edit_area, "北京市市辖区朝阳区");
        submitExpect(a, "请输入详细地址！");
        fill(a, "韩梅梅", "建国路1号", "1234", "");
        submitExpect(a, "请输入格式正确的手机号！");
        fill(a, "韩梅梅", "建国路1号", "13700137000", "012345");
        submitExpect(a, "请输入格式正确的邮编！");
    }

    @Test
    public void citySelectReturnsProvinceCityArea() {
        LogisticCitySelectActivity a = start(LogisticCitySelectActivity.class);
        // Each tap swaps in the next level's rows, so the position of each wanted name is searched
        // afresh.
        for (String name : new String[]{"广东省", "深圳市", "南山区"}) {
            ListView lv = (ListView) a.findViewById(R.id.listview_page);
            int p = 0;
            while (!name.equals(lv.getItemAtPosition(p))) {
                p++;
            }
            lv.performItemClick(null, p, p);
        }
        // The third tap finishes the picker with RESULT_OK and the three name/id pairs.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals("广东省/440000/深圳市/440300/南山区/440305", r.getStringExtra("sheng") + "/" + r.getStringExtra("sheng_id")
                + "/" + r.getStringExtra("city") + "/" + r.getStringExtra("city_id")
                + "/" + r.getStringExtra("area") + "/" + r.getStringExtra("area_id"));
    }
}
