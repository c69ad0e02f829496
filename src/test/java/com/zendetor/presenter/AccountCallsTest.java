package com.zendetor.presenter;

import android.content.Intent;

import com.zendetor.MyApplication;
import com.zendetor.TestSupport;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.net.HttpClient;
import com.zendetor.tool.CommonUtils;
import com.zendetor.ui.callback.PageView;
import com.zendetor.ui.callback.PagerView;
import com.zendetor.ui.callback.ProgressView;
import com.zendetor.ui.callback.TabView;
import com.zendetor.ui.callback.UserView;
import com.zendetor.ui.mine.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.User;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account calls through the app's presenters against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {

    private LocalServer server;
    private final Screen screen = new Screen();

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        server = LocalServer.start(0);
        TestSupport.useServer(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stands for the screens: records what each presenter tells its view. */
    private static class Screen implements TabView, PagerView, UserView, ProgressView, PageView {
        final List<String> events = new ArrayList<>();
        GBUserDetialInfo user;

        String next() {
            final int seen = events.size();
            TestSupport.waitFor(() -> events.size() > seen);
            return events.get(seen);
        }

        public void selectTab(int index) { events.add("code " + index); }
        public void setTabTitle(int index, String title) { events.add("code " + index + " " + title); }
        public void selectPage(int index) { events.add("code " + index); }
        public void setPageTitle(int index, String title) { events.add("code " + index + " " + title); }
        public void showPage(int action) { events.add("code " + action); }
        public void showProgress() { events.add("ok"); }
        public void hideProgress() { events.add("sent"); }
        public void showEmpty() { events.add("empty"); }
        public void showUser(GBUserDetialInfo user) { this.user = user; events.add("user"); }
    }

    private User seedUser(String phone, String name, String password) {
        User user = server.users().add();
        user.phone = phone;
        user.name = name;
        user.password = password;
        return user;
    }

    private void signIn(String phone, String password) {
        new LoginPresenter(screen).login(phone, password);
        assertEquals("ok", screen.next());
    }

    @Test
    public void registerWithCodeCompleteProfileSignOutAndSignInWithPassword() throws IOException {
        LoginPresenter2 register = new LoginPresenter2(screen);
        register.sendCode("13900000001");
        assertEquals("sent", screen.next());
        Map<String, String> code = new HashMap<>();
        code.put("phone", "13900000001");
        code.put("code", server.users().code("13900000001"));
        register.verifyCode(code);
        assertEquals("ok", screen.next());
        int id = CommonUtils.getUserInfo().id;

        File face = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        Files.write(face.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0});
        Map<String, Object> profile = new HashMap<>();
        profile.put("user_id", String.valueOf(id));
        profile.put("name", "Lin");
        profile.put("password", "abc123");
        profile.put("sex", 1);
        new ModifyUserInfoPresenter(screen).modifyImages(profile, face.getAbsolutePath());
        assertEquals("ok", screen.next());
        GBUserDetialInfo saved = CommonUtils.getUserInfo();
        assertEquals("Lin", saved.name);
        assertEquals(1, saved.sex);
        assertTrue(saved.avator.startsWith("http://" + server.address() + "/files/"));
        try (InputStream in = new URL(saved.avator).openStream()) {
            byte[] served = new byte[10];
            assertEquals(10, in.read(served));
            assertArrayEquals(Files.readAllBytes(face.toPath()), served);
        }

        new PersonalCenterPresenter2(screen).logout();
        assertEquals("ok", screen.next());
        assertNull(CommonUtils.getUserInfo());

        new LoginPresenter(screen).login("13900000001", "abc12");
        assertEquals("code 411", screen.next());
        signIn("Lin", "abc123");
        assertEquals(id, CommonUtils.getUserInfo().id);
    }

    @Test
    public void signInWithCodeOnlyForKnownPhonesAndRightCodes() {
        User known = seedUser("13900000002", "Wu", null);
        LoginPresenter login = new LoginPresenter(screen);
        login.sendVerificationCode("13900000009");
        assertEquals("code 3 该手机号未注册", screen.next());
        new LoginPresenter2(screen).sendCode("13900000002");
        assertEquals("code 2 该手机号已注册", screen.next());

        login.sendVerificationCode("13900000002");
        assertEquals("sent", screen.next());
        String code = server.users().code("13900000002");
        login.verifyCode("13900000002", code.equals("000000") ? "000001" : "000000");
        assertEquals("code 4", screen.next());
        login.verifyCode("13900000002", code);
        assertEquals("ok", screen.next());
        assertEquals(known.id, CommonUtils.getUserInfo().id);
        assertEquals("Wu", MyApplication.currentUser.name);
    }

    @Test
    public void thirdPartySignInCreatesTheUserOnce() {
        Map<String, String> qq = new HashMap<>();
        qq.put("open_id", "QQ-42");
        qq.put("platform", "qq");
        qq.put("name", "山水");
        qq.put("sex", "0");
        qq.put("avator", "http://" + server.address() + "/files/none.png");
        LoginPresenter login = new LoginPresenter(screen);
        login.thirdPartyLogin(qq);
        assertEquals("ok", screen.next());
        int id = CommonUtils.getUserInfo().id;
        assertEquals("山水", MyApplication.currentUser.name);
        assertEquals(0, MyApplication.currentUser.sex);

        qq.put("name", "changed by the platform");
        login.thirdPartyLogin(qq);
        assertEquals("ok", screen.next());
        assertEquals(id, CommonUtils.getUserInfo().id);
        assertEquals("山水", MyApplication.currentUser.name);
    }

    @Test
    public void profileLoadsAndChangesNameSexSignatureAndPassword() {
        User me = seedUser("13900000003", "Zhao", "pass11");
        User fan = seedUser("13900000004", "Qian", "pass22");
        server.users().following(fan.id).add(me.id);
        signIn("13900000003", "pass11");

        new PersonalCenterPresenter2(screen).loadUserInfo(me.id);
        assertEquals("user", screen.next());
        assertEquals("Zhao", screen.user.name);
        assertEquals(0, screen.user.follower_count);
        assertEquals(1, screen.user.followed_count);

        ModifyUserInfoPresenter modify = new ModifyUserInfoPresenter(screen);
        modify.modifyName(me.id, "Qian");
        assertEquals("code 2", screen.next());
        modify.modifyName(me.id, "Zhao2");
        assertEquals("ok", screen.next());
        modify.modifySex(me.id, 0);
        assertEquals("ok", screen.next());
        modify.modifySignature(me.id, "古镇");
        assertEquals("ok", screen.next());
        GBUserDetialInfo saved = CommonUtils.getUserInfo();
        assertEquals("Zhao2", saved.name);
        assertEquals(0, saved.sex);
        assertEquals("古镇", saved.signature);

        modify.modifyPassword(String.valueOf(me.id), "wrong1", "pass33");
        assertEquals("code 411", screen.next());
        modify.modifyPassword(String.valueOf(me.id), "pass11", "pass33");
        assertEquals("ok", screen.next());
        assertEquals("pass33", me.password);
    }

    @Test
    public void signOutEndsTheSessionAndAnUnknownSessionOpensLogin() throws IOException {
        seedUser("13900000005", "Sun", "pass11");
        signIn("13900000005", "pass11");
        HttpUrl url = HttpUrl.parse("http://" + server.address() + "/");
        new PersonalCenterPresenter(screen).logout();
        assertEquals("ok", screen.next());
        assertNull(CommonUtils.getUserInfo());
        assertTrue(HttpClient.getInstance().getCookieJar().loadForRequest(url).isEmpty());

        signIn("13900000005", "pass11");
        int id = CommonUtils.getUserInfo().id;
        // The server starts again with no sessions; the app still holds its cookie and saved user.
        server.stop();
        server = LocalServer.start(0);
        TestSupport.useServer(server.address());
        new ModifyUserInfoPresenter(screen).modifySignature(id, "not signed in");
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertNull(CommonUtils.getUserInfo());
        assertTrue(HttpClient.getInstance().getCookieJar().loadForRequest(url).isEmpty());
        assertEquals(3, screen.events.size());
    }
}
