package pts.lianshangpintai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pts.lianshangpintai.namespace0727.MainActivity;
import pts.lianshangpintai.namespace0727.R;

public class MoreTest extends AppTestBase {

    @Test
    public void launcherShowsMorePage() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = start(MainActivity.class, launch);
        assertEquals("更多", text(main.getWindow().getDecorView(), R.id.tv_more_title));
    }
}
