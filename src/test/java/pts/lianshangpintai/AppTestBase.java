/*
 * Shared Robolectric base that starts one backend server for all test classes and points the app
 * at it through the lianshang.server property. It offers helpers to launch activities, type,
 * click, read text, save a login token and poll the main looper.
 */
package pts.lianshangpintai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pts.lianshangpintai.control.SaveInfoService;
import standin.server.BackendServer;

/** Starts the backend stand-in once and points the app at it before Interfaces loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // server is static, so the first test class starts it and later ones reuse it.
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("lianshang.server", "http://localhost:" + server.port() + "/");
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume, so its views are ready on
        // return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Runs the main looper until the condition holds; fails after about ten seconds. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            // Each round advances the looper clock 20 ms to run posted work, then sleeps 25 ms of
            // real time so background threads such as HTTP calls can finish; 400 × 25 ms gives the
            // ten seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void login(String user) {
        // Stores a backend-issued token directly, skipping the login screen.
        new SaveInfoService(RuntimeEnvironment.getApplication()).saveData("token", server.tokenFor(user));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick calls the click listener synchronously.
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        // Searches from the decor view so that any view in the window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
