/*
 * Robolectric tests of MainActivity's "More" page as the launcher starts it. Each listed button
 * must open its screen, the news type list and the contact page must show their content, and the
 * update check must either report the current version as latest or, after the server's latest
 * version is raised, show a dialog whose positive button downloads a package and starts an
 * installer view intent.
 */
package pts.lianshangpintai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pts.lianshangpintai.namespace0727.AboutUsActivity;
import pts.lianshangpintai.namespace0727.ContactUsActivity;
import pts.lianshangpintai.namespace0727.FeedbackActivity;
import pts.lianshangpintai.namespace0727.MainActivity;
import pts.lianshangpintai.namespace0727.NewsTypeListFirActivity;
import pts.lianshangpintai.namespace0727.R;
import pts.lianshangpintai.namespace0727.RenZhengActivity;
import pts.lianshangpintai.namespace0727.ServiceCenterActivity;

public class MoreTest extends AppTestBase {

    private static MainActivity launch() {
        // Starts MainActivity with the package's own launcher intent, as the home screen would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(MainActivity.class, launch);
    }

    @Test
    public void launcherShowsMorePage() {
        assertEquals("更多", text(launch(), R.id.tv_more_title));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = launch();
        // Buttons and screens are paired by index; btn_more_8 is left out because it runs the
        // update check instead of opening a screen.
        int[] buttons = {R.id.btn_more_1, R.id.btn_more_2, R.id.btn_more_3, R.id.btn_more_4,
                R.id.btn_more_5, R.id.btn_more_7, R.id.btn_more_9};
        Class<?>[] screens = {NewsTypeListFirActivity.class, AboutUsActivity.class, ContactUsActivity.class,
                ServiceCenterActivity.class, FeedbackActivity.class, CaptureActivity.class, RenZhengActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            // Each getNextStartedActivity call takes the intent off Robolectric's list, so every
            // iteration sees only what its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newsTypesAndTextPagesShowTheirContent() {
        MainActivity main = launch();
        click(main, R.id.btn_more_1);
        // The intent the button produced starts the screen, so any extras it carries reach
        // NewsTypeListFirActivity.
        NewsTypeListFirActivity news = start(NewsTypeListFirActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = news.findViewById(R.id.listview_page);
        // The types load asynchronously; three entries must arrive, and index 1 is the second one.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("平台公告", list.getAdapter().getItem(1));

        click(main, R.id.btn_more_3);
        ContactUsActivity contact = start(ContactUsActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(contact.getString(R.string.contact_text), text(contact, R.id.tv_text_content));
    }

    @Test
    public void updateCheckSaysLatest() {
        // With the server's latest version left at its default the app is already current, so only
        // a toast appears.
        click(launch(), R.id.btn_more_8);
        awaitToast("当前版本是最新版本！");
    }

    @Test
    public void updateDownloadsAndOpensInstaller() {
        // Raising the latest version makes the check offer an update; the finally block restores
        // it so the change does not outlast this test even when an assertion fails.
        server.setLatestVersion("2.0");
        try {
            MainActivity main = launch();
            click(main, R.id.btn_more_8);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A one-element array lets the await lambda, which can capture only effectively final
            // locals, keep the intent it found.
            Intent[] view = new Intent[1];
            await(() -> (view[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, view[0].getAction());
            // The installer is reached through ACTION_VIEW with the APK MIME type on the
            // downloaded file.
            assertEquals("application/vnd.android.package-archive", view[0].getType());
            assertTrue(view[0].getData().getPath().endsWith(".apk"));
        } finally {
            server.setLatestVersion("1.0");
        }
    }
}
