/*
 * Robolectric tests of the forum screens: the post list in TieBaActivity, the post page with its
 * replies in GenTieActivity and the new-post form in FaTieActivity. Posts and replies are seeded
 * by posting straight to the server through MyHttp with a token from server.tokenFor, so seeding
 * never changes the app's own login state. A test logs the app in with login() only where the
 * screen under test needs it. The list checks wait on the first row because posts and replies are
 * shown newest first, and next() reads the activity that a click started.
 */
package pts.lianshangpintai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.TieZiRvBean;
import pts.lianshangpintai.namespace0727.*;

public class ForumTest extends AppTestBase {

    /** Adds a post by the user straight on the server; returns its title. */
    private static String newPost(String user) {
        // The nanoTime suffix makes the title unique, so the row check in forum() and
        // server.hasPost match this test's post and not one left by another test.
        String title = "t" + System.nanoTime();
        post(Interfaces.URL_FATIE, "title=" + title + "&content=c&token=" + server.tokenFor(user));
        return title;
    }

    private static void post(String url, String form) {
        // The app key comes first and the caller's form is appended raw, without URL encoding, so
        // callers must pass values free of & and =.
        new MyHttp(RuntimeEnvironment.getApplication()).obtainDataForPost(url, "appkey=" + Interfaces.appKey + "&" + form);
    }

    /** Opens the forum and waits until the newest post (first row) has the title. */
    private static RecyclerView forum(String title) {
        RecyclerView rv = start(TieBaActivity.class).findViewById(R.id.rvtiezi);
        // The list loads asynchronously; row 0 is the newest post, so waiting for its title also
        // proves the list was fetched after the post was added.
        await(() -> rv.getChildCount() > 0 && title.equals(text(rv.getChildAt(0), R.id.tv_tiezi_title)));
        return rv;
    }

    /** Presses the first row by touch, past the long-press timeout; no screen may open. */
    private static void deleteFirstRow(RecyclerView rv) {
        View row = rv.getChildAt(0);
        // ACTION_DOWN at time 0, then two seconds of main-looper idle time, lets the view's
        // pending long-press callback run before the ACTION_UP stamped at 2000 ms ends the
        // gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A started activity here would mean the long press was also handled as a tap, which opens
        // the post page.
        assertNull(shadowOf((Activity) rv.getContext()).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dgdelete).performClick();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Robolectric takes the returned intent off its list, so consecutive calls see consecutive
        // starts; with nothing started it gives null and the next line fails.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void forumListsPostsAndTapOpensPost() {
        String title = newPost("zhangsan");
        RecyclerView rv = forum(title);
        rv.getChildAt(0).performClick();
        Intent i = next((Activity) rv.getContext(), GenTieActivity.class);
        // The tap passes the row's bean under the "tiezi" extra, and its title shows that the
        // tapped row was the new post.
        assertEquals(title, ((TieZiRvBean) i.getSerializableExtra("tiezi")).getTitle());
    }

    @Test
    public void longPressDeletesOwnPost() {
        String title = newPost("zhangsan");
        login("zhangsan");
        deleteFirstRow(forum(title));
        awaitToast("删帖成功");
        assertFalse(server.hasPost(title));
    }

    @Test
    public void deleteOfOthersPostRefused() {
        String title = newPost("lisi");
        login("zhangsan");
        // The post belongs to lisi while zhangsan is logged in, so deleting must be refused and
        // the post kept.
        deleteFirstRow(forum(title));
        awaitToast("删帖失败，只能删除自己的帖子");
        assertTrue(server.hasPost(title));
    }

    @Test
    public void faTieOpensLoginWhenLoggedOut() {
        TieBaActivity a = start(TieBaActivity.class);
        click(a, R.id.tvfatie);
        next(a, ActivityLogin.class);
        // The same activity is reused after login, so the login check runs on each click and not
        // only when the screen starts.
        login("zhangsan");
        click(a, R.id.tvfatie);
        next(a, FaTieActivity.class);
    }

    @Test
    public void newPostReachesServerAndFinishes() {
        login("zhangsan");
        FaTieActivity a = start(FaTieActivity.class);
        String title = "新帖" + System.nanoTime();
        type(a, R.id.ettitle, title);
        // The & and % in the content exercise the app's form encoding, but the assertion below
        // looks up only the title.
        type(a, R.id.etcontent, "内容 & 100%");
        click(a, R.id.btn_sumbit);
        await(a::isFinishing);
        assertTrue(server.hasPost(title));
    }

    @Test
    public void newPostNeedsTitleAndContent() {
        login("zhangsan");
        FaTieActivity a = start(FaTieActivity.class);
        // With both fields empty the title is reported first; with a title but no content the
        // content is reported, and the screen stays open in both cases.
        click(a, R.id.btn_sumbit);
        awaitToast("请输入标题");
        type(a, R.id.ettitle, "标题");
        click(a, R.id.btn_sumbit);
        awaitToast("请输入内容");
        assertFalse(a.isFinishing());
    }

    private static GenTieActivity openPost(int id, String title) {
        TieZiRvBean bean = new TieZiRvBean();
        bean.setId(id);
        bean.setTitle(title);
        bean.setUname("zhangsan");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GenTieActivity.class);
        return start(GenTieActivity.class, i.putExtra("tiezi", bean));
    }

    /** Ten replies fill the server's default page; the reload after a reply must ask for the app's page (12). */
    @Test
    public void replyIsSentAndReloadedListShowsIt() {
        String title = newPost("zhangsan");
        int id = server.postId(title);
        // Ten replies by lisi, r0 to r9, fill exactly one default-size page.
        for (int k = 0; k < 10; k++) {
            post(Interfaces.URL_FABUGENTIE, "tiezi_id=" + id + "&content=r" + k + "&token=" + server.tokenFor("lisi"));
        }
        GenTieActivity a = openPost(id, title);
        assertEquals(title, text(a, R.id.tvtitle));
        RecyclerView rv = a.findViewById(R.id.rvgentie);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10 && rv.getChildCount() > 0);
        assertEquals("r9", text(rv.getChildAt(0), R.id.tv_gentie_content));
        login("zhangsan");
        // The &, =, + and % would change meaning in an unencoded form body, so the exact match on
        // the server at the end checks the app's encoding.
        String reply = "跟帖 a&b=c+1 100% " + System.nanoTime();
        type(a, R.id.etcontent, reply);
        click(a, R.id.btnsend);
        // An eleventh item can only appear if the reload asked for more than ten per page, and the
        // new reply must be row 0.
        await(() -> rv.getAdapter().getItemCount() == 11 && rv.getChildCount() > 0
                && reply.equals(text(rv.getChildAt(0), R.id.tv_gentie_content)));
        assertTrue(server.hasReply(reply));
    }

    @Test
    public void replyOpensLoginWhenLoggedOut() {
        // Post 1 is opened while logged out, so sending a reply must open the login screen
        // instead.
        GenTieActivity a = openPost(1, "欢迎来到联商论坛");
        type(a, R.id.etcontent, "x");
        click(a, R.id.btnsend);
        next(a, ActivityLogin.class);
    }
}
