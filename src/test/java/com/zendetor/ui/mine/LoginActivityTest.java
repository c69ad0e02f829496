/*
 * Drives the sign-in screen end to end against a local server started fresh in setUp and stopped
 * in tearDown. Each test opens a LoginActivity under Robolectric, types into its fields, clicks
 * its buttons and reads the result from toasts, view texts and MyApplication.currentUser. The
 * static helpers (type, click, text, toast, waitForToast, assertSignedInAs) are shared with the
 * other screen tests in this package. Password, SMS code, QQ, Weibo and WeChat sign-in, the
 * sign-in prompt raised by a call needing a session, and the phone and password format rules are
 * all covered.
 */
package com.zendetor.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.PasswordValidator;
import com.zendetor.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;

import localserver.LocalServer;
import localserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Registered phone that setUp gives the seeded user; other tests import it, and an 11-digit
     * number passes CommonUtils.isValidPhoneNumber.
     */
    static final String PHONE = "13812345678";

    private LocalServer server;
    private User user;

    @Before
    public void setUp() throws IOException {
        // Each test gets its own server, so users, codes and messages never carry over between
        // tests.
        server = TestSupport.startServer();
        user = server.users().add();
        user.phone = PHONE;
        user.name = "老街";
        user.password = "abc123";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Throws if no toast has been shown, since getLatestToast then returns null; callers wait
     * first or click something that toasts synchronously.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the screen shows a toast with this text. */
    static void waitForToast(String text) {
        // The null check comes first because toast() would fail while no toast exists yet.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(toast()));
    }

    /**
     * Proves the sign-in both took effect and was persisted: the screen closes, currentUser is
     * set, and the JSON saved under the "user_info_save" preference holds the name.
     */
    static void assertSignedInAs(String name, Activity screen) {
        waitForToast("登录成功");
        assertTrue(screen.isFinishing());
        assertEquals(name, MyApplication.currentUser.name);
        // Read before currentUser is cleared; if nothing was saved, saved is null and the contains
        // check at the end throws.
        String saved = MyApplication.appContext.getSharedPreferences("user_info_save", 0).getString("user_info_save", null);
        // Clearing the in-memory user and reloading via CommonUtils.getUserInfo shows that the
        // stored copy alone restores the same name.
        MyApplication.currentUser = null;
        CommonUtils.getUserInfo();
        assertTrue(saved.contains(name));
        assertEquals(name, MyApplication.currentUser.name);
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Opens a fresh screen for every attempt, so one test can make several attempts and get one
     * toast text back for each.
     */
    private String passwordLogin(String phone, String password) {
        LoginActivity login = open();
        type(login, R.id.login_name, phone);
        type(login, R.id.login_password, password);
        // Without this reset, the wait below could match the toast left by an earlier attempt and
        // return its text.
        ShadowToast.reset();
        click(login, R.id.login_submit_btn);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return toast();
    }

    @Test
    public void passwordSignInSavesTheUserAndCloses() {
        LoginActivity login = open();
        type(login, R.id.login_name, PHONE);
        type(login, R.id.login_password, "abc123");
        click(login, R.id.login_submit_btn);
        assertSignedInAs("老街", login);
    }

    @Test
    public void wrongPasswordAndOtherFailuresAreToldApart() {
        assertEquals("用户密码不对", passwordLogin(PHONE, "abc124"));
        // An unregistered number gets the generic failure text, while a known phone with a wrong
        // password gets its own message; neither attempt signs anyone in.
        assertEquals("登录失败", passwordLogin("13912345678", "abc123"));
        assertNull(MyApplication.currentUser);
    }

    @Test
    public void emptyFieldsAreRefusedWithoutAsking() {
        assertEquals("手机号不能为空", passwordLogin("", "abc123"));
        // A password of a single space is refused as empty, so the check looks past whitespace;
        // both refusals toast at once, without a server reply.
        assertEquals("密码不能为空", passwordLogin(PHONE, " "));
    }

    @Test
    public void switchingToCodeSignInAndBackSwapsTheTexts() {
        LoginActivity login = open();
        EditText password = login.findViewById(R.id.login_password);
        click(login, R.id.rl_shouji_kuaijie);
        assertEquals("手机快速登录", text(login, R.id.main_title));
        assertEquals("请输入验证码", password.getHint().toString());
        assertEquals("获取验证码", text(login, R.id.tv_wangji_ma));
        assertEquals("账号密码登录", text(login, R.id.tv_shouji_kuaijie));
        click(login, R.id.change_login_type_btn);
        assertEquals("账号登录", text(login, R.id.main_title));
        assertEquals("请输入密码", password.getHint().toString());
        // In password mode the code button shows no text, so it is visually gone rather than
        // relabelled.
        assertEquals("", text(login, R.id.tv_wangji_ma));
        assertEquals("手机快速登录", text(login, R.id.change_login_type_btn));
    }

    @Test
    public void codeRequestChecksThePhoneAndShowsTheServersRefusal() {
        LoginActivity login = open();
        click(login, R.id.rl_shouji_kuaijie);
        // Ten digits fail the format check on the device itself; the toast is read without
        // waiting, and the button stays clickable for a retry.
        type(login, R.id.login_name, "1381234567");
        click(login, R.id.tv_wangji_ma);
        assertEquals("手机号格式不正确", toast());
        assertTrue(login.findViewById(R.id.tv_wangji_ma).isClickable());
        type(login, R.id.login_name, "13912345678");
        click(login, R.id.tv_wangji_ma);
        TextView message = login.findViewById(R.id.tv_message);
        // The server's refusal goes to tv_message rather than a toast, so the test waits for that
        // view to become visible.
        TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("该手机号未注册", message.getText().toString());
        assertTrue(login.findViewById(R.id.tv_wangji_ma).isClickable());
        type(login, R.id.login_name, PHONE);
        // Editing the phone field hides the previous refusal.
        assertEquals(View.INVISIBLE, message.getVisibility());
        click(login, R.id.tv_wangji_ma);
        // The label shows 59 seconds left after the first tick of the countdown, and the server
        // has recorded a code for the phone.
        TestSupport.waitFor(() -> text(login, R.id.tv_wangji_ma).equals("59重新获取"));
        assertTrue(server.users().code(PHONE) != null);
    }

    @Test
    public void aCodeRequestThatCannotBeSentCanBeRepeated() {
        LoginActivity login = open();
        click(login, R.id.rl_shouji_kuaijie);
        type(login, R.id.login_name, PHONE);
        // Points the client at a local port nothing listens on, so the code request fails; the
        // button must become clickable again and the network error text is shown.
        TestSupport.useServer("127.0.0.1:1");
        click(login, R.id.tv_wangji_ma);
        TestSupport.waitFor(() -> login.findViewById(R.id.tv_wangji_ma).isClickable());
        assertEquals(CommonUtils.translate("network_wrong"), text(login, R.id.tv_message));
    }

    @Test
    public void codeSignInWithTheServersCodeAndTheCountdown() throws Exception {
        LoginActivity login = open();
        click(login, R.id.rl_shouji_kuaijie);
        type(login, R.id.login_name, PHONE);
        click(login, R.id.tv_wangji_ma);
        TestSupport.waitFor(() -> text(login, R.id.tv_wangji_ma).equals("59重新获取"));
        assertFalse(login.findViewById(R.id.tv_wangji_ma).isClickable());
        // Reads the private countdownSeconds field by reflection and sets it to 1 so the countdown
        // ends almost at once; renaming that field breaks this test.
        Field seconds = LoginActivity.class.getDeclaredField("countdownSeconds");
        seconds.setAccessible(true);
        seconds.setInt(login, 1);
        TestSupport.waitFor(() -> text(login, R.id.tv_wangji_ma).equals("获取验证码"));
        assertTrue(login.findViewById(R.id.tv_wangji_ma).isClickable());

        String code = server.users().code(PHONE);
        // Picks a code sure to differ from the server's: if the server sent "000000" the test
        // types "000001", otherwise "000000".
        type(login, R.id.login_password, code.equals("000000") ? "000001" : "000000");
        click(login, R.id.login_submit_btn);
        waitForToast("登录失败");
        type(login, R.id.login_password, code);
        click(login, R.id.login_submit_btn);
        assertSignedInAs("老街", login);
    }

    @Test
    public void qqSignInWorksTwiceInOneRun() {
        LoginActivity first = open();
        click(first, R.id.iv_qq_login);
        waitForToast("登录成功");
        String name = MyApplication.currentUser.name;
        assertTrue(name.startsWith("QQ"));
        // Closing the first screen, clearing the toast and clearing currentUser make the second
        // attempt prove itself on its own.
        first.finish();

        ShadowToast.reset();
        MyApplication.currentUser = null;
        LoginActivity second = open();
        click(second, R.id.iv_qq_login);
        // The second QQ sign-in must reach the same account name as the first, not create a new
        // one.
        assertSignedInAs(name, second);
    }

    @Test
    public void weiboSignInFetchesTheProfileFromWeibosStandIn() {
        LoginActivity login = open();
        click(login, R.id.iv_weibo_login);
        // The profile is fetched asynchronously, so the name can only be read once currentUser is
        // set.
        TestSupport.waitFor(() -> MyApplication.currentUser != null);
        assertTrue(MyApplication.currentUser.name.startsWith("微博用户"));
        assertSignedInAs(MyApplication.currentUser.name, login);
    }

    @Test
    public void weChatAnswerComesBackThroughWXEntryActivity() {
        LoginActivity login = open();
        click(login, R.id.iv_weixin_login);
        // No WeChat app here: the SDK finds none, so the request can't leave the app.
        assertEquals("请检查是否安装微信", toast());

        // WeChat's answer, sent to the app's entry through the SDK's own channel.
        SendAuth.Resp resp = new SendAuth.Resp();
        // A success response carrying an authorization code, packed into a Bundle the way the
        // SDK's channel expects.
        resp.code = "code-from-wechat";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = login.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // MMessageActV2.send starts WXEntryActivity; Robolectric records the intent, and the test
        // builds the entry activity from it so it receives the answer.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The entry activity finishes as soon as it has handed the answer on; sign-in then
        // completes on the still-open login screen.
        assertTrue(entry.isFinishing());

        TestSupport.waitFor(() -> MyApplication.currentUser != null);
        assertTrue(MyApplication.currentUser.name.startsWith("微信用户wx"));
        assertSignedInAs(MyApplication.currentUser.name, login);
    }

    @Test
    public void aCallNeedingASessionOpensSignInWhichWorks() {
        // Stores a profile with the user's id but without any sign-in session, so the profile
        // change below is refused as needing sign-in.
        CommonUtils.saveUserInfo(new com.google.gson.JsonParser()
                .parse("{\"name\":\"老街\",\"avator\":null,\"signature\":\"\",\"sex\":1,\"id\":" + user.id + "}").getAsJsonObject());
        ModifyUserInfoActivity profile = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        type(profile, R.id.et_name, "新名字");
        type(profile, R.id.et_password, "abc123");
        click(profile, R.id.modify_submit);

        waitForToast("请先登录");
        // The refusal both toasts and starts LoginActivity; building the screen from that intent
        // checks that the opened screen signs in correctly.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.login_name, PHONE);
        type(login, R.id.login_password, "abc123");
        click(login, R.id.login_submit_btn);
        assertSignedInAs("老街", login);
    }

    @Test
    public void phoneAndPasswordRules() {
        assertTrue(CommonUtils.isValidPhoneNumber("13812345678"));
        // A number starting with 12 is rejected, as are ten digits and any letter.
        assertFalse(CommonUtils.isValidPhoneNumber("12812345678"));
        assertFalse(CommonUtils.isValidPhoneNumber("1381234567"));
        assertFalse(CommonUtils.isValidPhoneNumber("1381234567a"));

        assertTrue(PasswordValidator.isValidPassword("abc123"));
        // Passwords need both letters and digits; letters only, digits only, and an underscore all
        // fail.
        assertFalse(PasswordValidator.isValidPassword("abcdef"));
        assertFalse(PasswordValidator.isValidPassword("123456"));
        assertFalse(PasswordValidator.isValidPassword("abc_123"));
    }
}
