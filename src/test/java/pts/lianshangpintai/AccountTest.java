/*
 * Robolectric tests for login, SMS-based password reset and feedback, run against the shared test
 * backend. Screens are driven by filling fields and clicking. Results are read from toasts, the
 * saved token and the backend's recorded data.
 */
package pts.lianshangpintai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.namespace0727.*;

public class AccountTest extends AppTestBase {

    /**
     * Returns right after the click, so callers wait for finishing or a toast themselves.
     */
    private static ActivityLogin login(String name, String pwd) {
        ActivityLogin a = start(ActivityLogin.class);
        type(a, R.id.edit_login_name, name);
        type(a, R.id.edit_login_pwd, pwd);
        click(a, R.id.btn_login);
        return a;
    }

    private static String token() {
        return new SaveInfoService(RuntimeEnvironment.getApplication()).getData("token");
    }

    @Test
    public void loginSavesTokenAndFinishes() {
        ActivityLogin a = login("zhangsan", "123456");
        await(a::isFinishing);
        assertFalse(token().isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        ActivityLogin a = login("zhangsan", "000000");
        awaitToast("用户名或密码错误");
        assertFalse(a.isFinishing());
        // A failed login leaves no token saved, read here as an empty string.
        assertEquals("", token());
    }

    @Test
    public void forgetPasswordOpensFrogetPwd() {
        ActivityLogin a = start(ActivityLogin.class);
        click(a, R.id.tv_login_forget);
        assertEquals(FrogetPwd.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsCodeCountdownAndPasswordReset() {
        FrogetPwd a = start(FrogetPwd.class);
        type(a, R.id.user_name, "lisi");
        type(a, R.id.phoen_regist, "13900139000");
        click(a, R.id.get_code_btn);
        // Running queued main-thread work shows the countdown start before any clock advance.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60", text(a, R.id.get_code_btn));
        await(() -> server.smsCode("13900139000") != null);
        // Advancing the looper clock by one second ticks the button from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", text(a, R.id.get_code_btn));
        // Uses the code the backend recorded for this phone, so the reset succeeds.
        type(a, R.id.phoen_code, server.smsCode("13900139000"));
        type(a, R.id.new_pwd, "lisi-new");
        type(a, R.id.confirm_new_pwd, "lisi-new");
        click(a, R.id.regist_s);
        awaitToast("密码修改成功，请重新登录");
        assertTrue(a.isFinishing());
        ActivityLogin l = login("lisi", "lisi-new");
        await(l::isFinishing);
    }

    @Test
    public void resetChecksNamePhoneAndPasswords() {
        FrogetPwd a = start(FrogetPwd.class);
        // Each tap stops at the first failing check, in order: name, phone format, password, then
        // matching confirmation.
        click(a, R.id.regist_s);
        awaitToast("请输入用户名！");
        type(a, R.id.user_name, "lisi");
        // This number has ten digits, so the phone format check fails.
        type(a, R.id.phoen_regist, "1390013900");
        click(a, R.id.regist_s);
        awaitToast("请输入格式正确的手机号！");
        type(a, R.id.phoen_regist, "13900139000");
        click(a, R.id.regist_s);
        awaitToast("请输入密码码！");
        type(a, R.id.new_pwd, "abc123");
        type(a, R.id.confirm_new_pwd, "abc124");
        click(a, R.id.regist_s);
        awaitToast("两次密码不一致！");
        assertFalse(a.isFinishing());
    }

    @Test
    public void feedbackReachesServer() {
        login("zhangsan");
        FeedbackActivity a = start(FeedbackActivity.class);
        // nanoTime makes the text unique, so contains cannot match an earlier submission.
        String msg = "意见" + System.nanoTime();
        type(a, R.id.edit_feedback_content, msg);
        click(a, R.id.btn_feedback_submit);
        awaitToast("反馈成功！");
        assertTrue(server.feedbacks().contains(msg));
    }

    @Test
    public void feedbackNeedsTextAndLogin() {
        // This test saves no token, so even filled text ends at the login prompt.
        FeedbackActivity a = start(FeedbackActivity.class);
        click(a, R.id.btn_feedback_submit);
        awaitToast("反馈内容不能为空！");
        type(a, R.id.edit_feedback_content, "意见");
        click(a, R.id.btn_feedback_submit);
        awaitToast("请用户登录帐号");
    }
}
