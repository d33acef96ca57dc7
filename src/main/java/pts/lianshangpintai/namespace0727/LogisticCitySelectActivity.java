/*
 * Three-step region picker for province, city and area. Each tap records the chosen name and id in
 * a result Intent, then reloads the list with that entry's children from the local city database,
 * starting from parent "0". The level counter picks the extra keys, so after the third tap the
 * Intent holds sheng, city and area with their _id keys and is returned with RESULT_OK. The back
 * button finishes without setting a result.
 */
package pts.lianshangpintai.namespace0727;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pts.lianshangpintai.control.ActivityManager;
import pts.lianshangpintai.database.CityDBAdapter;

/**
 * 选择所在地：省份 -> 城市 -> 区域，选完后把名称和id返回给上一个界面
 */
public class LogisticCitySelectActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private RelativeLayout relative_title;
    private CityDBAdapter cityDBAdapter;
    private int level = 0;                                // 0 省份，1 城市，2 区域
    /**
     * tids and names are parallel lists indexed by list position, and both are refilled on every
     * level change.
     */
    private List<String> tids = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    private Intent result = new Intent();                 // 返回的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        ActivityManager.getInstance().addActivity(this);
        cityDBAdapter = new CityDBAdapter(this, "pts_lscy.db", "pts_city");
        relative_title = (RelativeLayout) findViewById(R.id.relative_list_title);
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_list_title)).setText(R.string.city_select_title);
        listView = (ListView) findViewById(R.id.listview_page);
        listView.setOnItemClickListener(this);
        themeChange();
        showChildren("0");
    }

    /**
     * 列出parent下的地区
     */
    private void showChildren(String parent) {
        // Clears first so that positions match only the newly loaded level.
        tids.clear();
        names.clear();
        cityDBAdapter.open();
        Cursor cursor = cityDBAdapter.selectByParent(parent);
        while (cursor.moveToNext()) {
            // Column 1 is the id used as the next parent, and column 2 is the shown name.
            tids.add(cursor.getString(1));
            names.add(cursor.getString(2));
        }
        cursor.close();
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] keys = {"sheng", "city", "area"};
        String tid = tids.get(position);
        // Example: at level 0, tapping 广东省 stores sheng=广东省 and sheng_id=440000, then level
        // becomes 1 and the cities under 440000 are listed.
        result.putExtra(keys[level], names.get(position));
        result.putExtra(keys[level] + "_id", tid);
        level++;
        if (level < 3) {
            showChildren(tid);
        } else {                                          // 区域已选，返回
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        finish();                                         // 只有返回按钮
    }

    @Override
    public void themeChange() {
        super.themeChange();
        relative_title.setBackgroundColor(Color.parseColor(themeColor));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter opened in showChildren, which runs at most three times.
        cityDBAdapter.close();
    }
}
