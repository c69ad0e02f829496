/*
 * Robolectric tests of registration and the profile form that follows it, against a fresh local
 * server per test. register() types PHONE, asks for a code, and waits until the server holds one
 * for that phone. It then types that code, submits, and returns the intent started after "注册成功",
 * the one for ModifyUserInfoActivity. The other tests cover switching between login and register,
 * the phone and code checks, and a code request that fails on an unreachable address. They also
 * cover the profile form's checks and upload, and the input length limits.
 */
package com.zendetor.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.tool.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import localserver.LocalServer;
import localserver.User;

import static com.zendetor.ui.mine.LoginActivityTest.click;
import static com.zendetor.ui.mine.LoginActivityTest.text;
import static com.zendetor.ui.mine.LoginActivityTest.toast;
import static com.zendetor.ui.mine.LoginActivityTest.type;
import static com.zendetor.ui.mine.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String PHONE = "15912345678";

    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Registers PHONE on the register screen; gives the screen it opens next. */
    private Intent register() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edit_phone, PHONE);
        click(register, R.id.tv_yanzhen_ma);
        TestSupport.waitFor(() -> server.users().code(PHONE) != null);
        type(register, R.id.edit_yanzhenma, server.users().code(PHONE));
        click(register, R.id.submit);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        // The intent returned is the one the register screen started on success, just before it
        // finished.
        return nextStarted();
    }

    @Test
    public void loginAndRegisterOpenEachOther() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.main_right_text);
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Each screen's right title text opens the other screen and finishes itself.
        assertTrue(login.isFinishing());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.main_right_text);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerWithTheServersCodeOpensTheProfileForm() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Ten digits fail the format check before any request is made, and the code button stays
        // clickable.
        type(register, R.id.edit_phone, "1591234567");
        click(register, R.id.tv_yanzhen_ma);
        assertEquals("手机号格式不正确", toast());
        assertTrue(register.findViewById(R.id.tv_yanzhen_ma).isClickable());
        // A phone already held by a server user gets "该手机号已注册" in tv_message, again leaving the
        // button usable.
        server.users().add().phone = "15912345670";
        type(register, R.id.edit_phone, "15912345670");
        click(register, R.id.tv_yanzhen_ma);
        TestSupport.waitFor(() -> text(register, R.id.tv_message).equals("该手机号已注册"));
        assertTrue(register.findViewById(R.id.tv_yanzhen_ma).isClickable());
        type(register, R.id.edit_phone, PHONE);
        click(register, R.id.tv_yanzhen_ma);
        // Once a code is sent, the button turns into a countdown, here reading 59.
        TestSupport.waitFor(() -> text(register, R.id.tv_yanzhen_ma).equals("59重新获取"));
        String code = server.users().code(PHONE);
        // Picks a code sure to differ from the server's: "000001" when the server chose "000000",
        // otherwise "000000". The first submit therefore fails with "注册失败".
        type(register, R.id.edit_yanzhenma, code.equals("000000") ? "000001" : "000000");
        click(register, R.id.submit);
        waitForToast("注册失败");
        type(register, R.id.edit_yanzhenma, code);
        click(register, R.id.submit);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        assertEquals(ModifyUserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A successful registration signs the new user in.
        assertEquals(server.users().findByPhone(PHONE).id, MyApplication.currentUser.id);
        register.finish();
    }

    @Test
    public void aFailedCodeRequestCanBeRepeatedAndACodeCheckedAfterLeavingSignsIn() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        type(register, R.id.edit_phone, PHONE);
        TestSupport.useServer("127.0.0.1:1");
        click(register, R.id.tv_yanzhen_ma);
        TestSupport.waitFor(() -> register.findViewById(R.id.tv_yanzhen_ma).isClickable());
        assertEquals(CommonUtils.translate("network_wrong"), text(register, R.id.tv_message));

        // Back on the real server address, the repeated request succeeds.
        TestSupport.useServer(server.address());
        click(register, R.id.tv_yanzhen_ma);
        TestSupport.waitFor(() -> server.users().code(PHONE) != null);
        type(register, R.id.edit_yanzhenma, server.users().code(PHONE));
        click(register, R.id.submit);
        // The screen is destroyed before the answer arrives, yet the wait shows the sign-in still
        // completes; the new user's name is the phone number.
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> MyApplication.currentUser != null);
        assertEquals(PHONE, MyApplication.currentUser.name);
    }

    @Test
    public void profileFormSendsNameSexPasswordAndAvatar() throws IOException {
        Intent next = register();
        ModifyUserInfoActivity profile = Robolectric.buildActivity(ModifyUserInfoActivity.class, next).setup().get();
        ImageView header = profile.findViewById(R.id.iv_header_view);
        TestSupport.waitFor(() -> header.getDrawable() != null);
        // The first drawable is kept so the wait below can tell it apart from the picked image.
        Drawable placeholder = header.getDrawable();

        click(profile, R.id.iv_header_view);
        // The avatar tap starts a GET_CONTENT picker for a result. The test answers it with a file
        // Uri for a 40 by 40 PNG written to the cache directory.
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File picture = new File(profile.getCacheDir(), "avatar.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.waitFor(() -> header.getDrawable() != null && header.getDrawable() != placeholder);
        assertNotSame(placeholder, header.getDrawable());

        // Choosing male shows "男" and, per the server check below, stores sex 1.
        click(profile, R.id.ll_male);
        assertEquals("男", toast());
        // The checks run in this order: empty name, password under six characters, then a password
        // of letters only. Each one stops the submit with its own toast.
        type(profile, R.id.et_name, "");
        type(profile, R.id.et_password, "abc123");
        click(profile, R.id.modify_submit);
        assertEquals("昵称不能为空", toast());
        type(profile, R.id.et_name, "石板路");
        type(profile, R.id.et_password, "abc12");
        click(profile, R.id.modify_submit);
        assertEquals("密码不能小于6位", toast());
        type(profile, R.id.et_password, "abcdef");
        click(profile, R.id.modify_submit);
        assertEquals("密码由数字+字母组成", toast());

        type(profile, R.id.et_password, "abc123");
        click(profile, R.id.modify_submit);
        // A valid form saves name, password and sex on the server, and uploads the avatar to a URL
        // under the server's /files/ path. It also updates the current user and closes the screen.
        waitForToast("修改成功");
        assertTrue(profile.isFinishing());
        User user = server.users().findByPhone(PHONE);
        assertEquals("石板路", user.name);
        assertEquals("abc123", user.password);
        assertEquals(1, user.sex);
        assertTrue(user.avator.startsWith("http://" + server.address() + "/files/"));
        assertEquals(user.avator, MyApplication.currentUser.avator);
        assertEquals("石板路", MyApplication.currentUser.name);
    }

    @Test
    public void nameAndPasswordAreCutAtTheirLimits() {
        // The form is opened without an intent, only to exercise its input filters.
        ModifyUserInfoActivity profile = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        EditText name = profile.findViewById(R.id.et_name);
        // Names are cut to 16 Latin or 8 Chinese characters, so "abcdefghijklmnopq" (17) loses "q"
        // and nine Chinese characters lose the ninth. Passwords are cut to 12, so the 13-character
        // one loses its final "a".
        type(profile, R.id.et_name, "abcdefghijklmnopq");
        assertEquals("abcdefghijklmnop", name.getText().toString());
        assertEquals("最大长度为16个字符或8个汉字！", toast());
        type(profile, R.id.et_name, "一二三四五六七八九");
        assertEquals("一二三四五六七八", name.getText().toString());
        type(profile, R.id.et_password, "abc123abc123a");
        assertEquals("abc123abc123", ((EditText) profile.findViewById(R.id.et_password)).getText().toString());
        assertEquals("最大长度为12位！", toast());
    }
}
