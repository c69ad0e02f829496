/*
 * Robolectric tests of PersonalCenterActivity with a local server holding one user, me, built in
 * setUp with a phone, name, password "abc123", signature and sex 0. The static helpers work as
 * follows: signIn goes through the real LoginActivity, nextStarted pops the next intent the
 * application started, and assertOpens clicks a view and checks that intent's target. The tests
 * cover a signed-in profile that reloads on every resume, the signed-out defaults where each tap
 * opens RegisterActivity, the entry points and their extras, and sign-out from the centre and from
 * the account screen.
 */
package com.zendetor.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.net.HttpClient;
import com.zendetor.ui.community.UserCenterActivity;
import com.zendetor.view.GuzhenHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import localserver.LocalServer;
import localserver.User;
import okhttp3.HttpUrl;

import static com.zendetor.ui.mine.LoginActivityTest.click;
import static com.zendetor.ui.mine.LoginActivityTest.text;
import static com.zendetor.ui.mine.LoginActivityTest.type;
import static com.zendetor.ui.mine.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre ("我的") and its sign-out, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    static final String PHONE = "13700000001";

    LocalServer server;
    User me;

    @Before
    public void setUp() throws IOException {
        server = TestSupport.startServer();
        me = server.users().add();
        me.phone = PHONE;
        me.name = "石桥";
        me.password = "abc123";
        me.signature = "小桥流水";
        me.sex = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in on the sign-in screen. */
    static void signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_submit_btn);
        // Waiting for the login screen to finish means the next screen is built only after the
        // sign-in answer has arrived.
        TestSupport.waitFor(login::isFinishing);
    }

    static Intent nextStarted() {
        // Robolectric returns and removes the oldest unread started intent, or null when none is
        // left, so each call sees the next screen opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertOpens(Activity from, int id, Class<?> screen) {
        click(from, id);
        Intent next = nextStarted();
        // If the click started nothing, next is null and this line throws rather than failing the
        // assertion.
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private boolean signedOut(Activity center) {
        // All three texts must be the signed-out defaults; any one still showing profile data
        // fails the check.
        return text(center, R.id.login_and_register_text).equals("登录 / 注册")
                && text(center, R.id.tv_guanzhu_btn).equals("关注") && text(center, R.id.tv_signature).equals("个性签名");
    }

    @Test
    public void signedInShowsTheProfileReloadedOnEveryReturn() {
        // groupId 1 is what the header flag check below relies on; one other user following me
        // makes the fan count "粉丝(1)".
        me.groupId = 1;
        User fan = server.users().add();
        server.users().following(fan.id).add(me.id);
        signIn(PHONE, "abc123");
        ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        PersonalCenterActivity center = controller.get();
        // The profile arrives from the server after the screen is built, so the fan count is
        // polled before the other fields are read.
        TestSupport.waitFor(() -> text(center, R.id.tv_fensi_btn).equals("粉丝(1)"));
        assertEquals("石桥", text(center, R.id.login_and_register_text));
        assertEquals("关注(0)", text(center, R.id.tv_guanzhu_btn));
        assertEquals("小桥流水", text(center, R.id.tv_signature));
        GuzhenHeader header = center.findViewById(R.id.user_header);
        assertEquals(View.VISIBLE, header.getHeaderFlag().getVisibility());

        // Both changes are made on the server only. Pause then resume must reload them, turning
        // follows into "关注(1)" and the signature into "月色".
        server.users().following(me.id).add(fan.id);
        me.signature = "月色";
        controller.pause().resume();
        TestSupport.waitFor(() -> text(center, R.id.tv_guanzhu_btn).equals("关注(1)"));
        assertEquals("月色", text(center, R.id.tv_signature));
    }

    @Test
    public void signedOutShowsTheDefaultsAndEveryTapOpensRegister() {
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertTrue(signedOut(center));
        // All six entries, including sign-out and the title bar's right button, lead to
        // RegisterActivity while no one is signed in.
        for (int id : new int[]{R.id.login_and_register_text, R.id.tv_guanzhu_btn, R.id.ll_my_collection, R.id.ll_feed_back,
                R.id.tv_logout_btn, R.id.btn_main_right}) {
            assertOpens(center, id, RegisterActivity.class);
        }
    }

    @Test
    public void entriesOpenTheirScreens() {
        signIn(PHONE, "abc123");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        click(center, R.id.tv_guanzhu_btn);
        Intent follows = nextStarted();
        assertEquals(MyFollowedUserActivity.class.getName(), follows.getComponent().getClassName());
        // Follows open the list with type 101 and fans with type 100, both carrying me's id. My
        // community opens UserCenterActivity with "user_id", and history news opens
        // MessageListActivity with messageType 101.
        assertEquals(101, follows.getIntExtra("type", 0));
        assertEquals(me.id, ((GBUserDetialInfo) follows.getSerializableExtra("userinfo")).id);
        click(center, R.id.tv_fensi_btn);
        assertEquals(100, nextStarted().getIntExtra("type", 0));
        click(center, R.id.ll_my_community);
        Intent community = nextStarted();
        assertEquals(UserCenterActivity.class.getName(), community.getComponent().getClassName());
        assertEquals(me.id, community.getIntExtra("user_id", 0));
        click(center, R.id.ll_history_news);
        Intent history = nextStarted();
        assertEquals(MessageListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(101, history.getIntExtra("messageType", 0));
        assertOpens(center, R.id.ll_my_collection, MyCollectActivity.class);
        assertOpens(center, R.id.ll_modify_psd, ModifyPasswordActivity.class);
        assertOpens(center, R.id.ll_account_settings, AccountAssociationActivity.class);
        assertOpens(center, R.id.ll_feed_back, FeedbcakActivity.class);
        assertOpens(center, R.id.btn_main_right, ModificationActivity.class);
    }

    @Test
    public void signOutClearsUserCookiesAndAliasAndShowsTheDefaults() {
        me.groupId = 1;
        signIn(PHONE, "abc123");
        // Sign-in stores the user's id as "alias" in the "jpush" preferences, which sign-out must
        // clear.
        assertEquals(String.valueOf(me.id), RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getString("alias", null));
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        GuzhenHeader header = center.findViewById(R.id.user_header);
        TestSupport.waitFor(() -> header.getHeaderFlag().getVisibility() == View.VISIBLE);

        // A failed logout answer shows "退出登录失败" and leaves the current user in place.
        server.route("/logout/", r -> LocalServer.fail(1, "busy"));
        click(center, R.id.tv_logout_btn);
        waitForToast("退出登录失败");
        assertEquals(me.id, MyApplication.currentUser.id);

        // The second route ends the server-side session before answering OK. Sign-out must then
        // clear the in-memory user, the saved "user_info_save" entry, the alias, the cookies
        // stored for the server's root URL, the centre's texts and the header flag.
        server.route("/logout/", r -> { r.signOut(); return LocalServer.ok(null); });
        click(center, R.id.tv_logout_btn);
        waitForToast("退出登录成功");
        assertNull(MyApplication.currentUser);
        assertNull(MyApplication.appContext.getSharedPreferences("user_info_save", 0).getString("user_info_save", null));
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getString("alias", null));
        assertTrue(HttpClient.getInstance().getCookieJar().loadForRequest(HttpUrl.parse("http://" + server.address() + "/")).isEmpty());
        assertTrue(signedOut(center));
        assertEquals(View.GONE, header.getHeaderFlag().getVisibility());
    }

    @Test
    public void accountScreenSignsOutAndCloses() {
        signIn(PHONE, "abc123");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // the centre's profile reload answers first, so it can't bring the user back after sign-out
        TestSupport.waitFor(() -> HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        // Idling the main looper runs any callbacks already posted to it before the account screen
        // is opened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertOpens(center, R.id.ll_account_settings, AccountAssociationActivity.class);
        // assertOpens checks only the intent, so the account screen is built directly in order to
        // press its sign-out button.
        AccountAssociationActivity account = Robolectric.buildActivity(AccountAssociationActivity.class).setup().get();
        click(account, R.id.login_out_btn);
        waitForToast("退出登录成功");
        assertTrue(account.isFinishing());
        assertNull(MyApplication.currentUser);
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getString("alias", null));
    }
}
