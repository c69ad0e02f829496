/*
 * Covers the profile editors and the password change against a fresh local server, with a user
 * seeded and signed in during setUp. ModificationActivity shows the profile, uploads a picked
 * avatar and opens the name, signature and sex editors; each editor sends its change and closes on
 * success. Results are checked on the server's User object, on MyApplication.currentUser and on
 * screens built afterwards. Sign-in and the shared helpers come from PersonalCenterActivityTest
 * and LoginActivityTest.
 */
package com.zendetor.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import static com.zendetor.ui.mine.PersonalCenterActivityTest.PHONE;
import static com.zendetor.ui.mine.PersonalCenterActivityTest.assertOpens;
import static com.zendetor.ui.mine.PersonalCenterActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile edits (avatar, nickname, signature, sex) and the password change. */
@RunWith(RobolectricTestRunner.class)
public class ModificationActivityTest {

    private LocalServer server;
    private User me;

    @Before
    public void setUp() throws IOException {
        server = TestSupport.startServer();
        me = server.users().add();
        me.phone = PHONE;
        me.name = "石桥";
        me.password = "abc123";
        me.signature = "小桥流水";
        // Sex 0 is displayed as female and 1 as male, as the sex editor test shows.
        me.sex = 0;
        // Signs in through the app so currentUser and the saved profile exist before any editor
        // opens.
        signIn(PHONE, "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editProfileShowsTheUserChangesTheAvatarAndOpensTheEditors() throws IOException {
        ActivityController<ModificationActivity> controller = Robolectric.buildActivity(ModificationActivity.class).setup();
        ModificationActivity edit = controller.get();
        assertEquals("石桥", text(edit, R.id.tv_name));
        assertEquals("女", text(edit, R.id.tv_sex));
        assertEquals("小桥流水", text(edit, R.id.tv_signature));

        click(edit, R.id.rl_modify_header_img);
        // The avatar row starts a picker for a result; the test writes a 40x40 PNG into the cache
        // and returns its file Uri as that result.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        File picture = new File(edit.getCacheDir(), "face.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForToast("修改头像成功");
        // The server stores the upload and serves it from /files/ at its own address, and the app
        // copies the new URL into currentUser.
        assertTrue(me.avator.startsWith("http://" + server.address() + "/files/"));
        assertEquals(me.avator, MyApplication.currentUser.avator);

        assertOpens(edit, R.id.rl_modify_name, ModifyUserNameActivity.class);
        assertOpens(edit, R.id.rl_modify_signature, ModifySignatrueActivity.class);
        assertOpens(edit, R.id.rl_modify_sex, ModifyUserSexActivity.class);

        ModifyUserSexActivity sex = Robolectric.buildActivity(ModifyUserSexActivity.class).setup().get();
        assertEquals(View.VISIBLE, sex.findViewById(R.id.iv_icon_female).getVisibility());
        assertEquals(View.GONE, sex.findViewById(R.id.iv_icon_male).getVisibility());
        click(sex, R.id.rl_modify_sex_male);
        assertEquals(View.VISIBLE, sex.findViewById(R.id.iv_icon_male).getVisibility());
        click(sex, R.id.btn_main_right);
        waitForToast("修改性别成功");
        assertTrue(sex.isFinishing());
        assertEquals(1, me.sex);
        // Pausing and resuming the profile screen refreshes it from the changed user, so its sex
        // label changes.
        controller.pause().resume();
        assertEquals("男", text(edit, R.id.tv_sex));
    }

    @Test
    public void nicknameIsPrefilledClearedAndChangedForThePersonalCentre() {
        // Another user already holds the name 古塔, so renaming to it fails and the editor stays
        // open.
        User other = server.users().add();
        other.name = "古塔";
        ModifyUserNameActivity name = Robolectric.buildActivity(ModifyUserNameActivity.class).setup().get();
        assertEquals("石桥", text(name, R.id.input_name_comment));
        click(name, R.id.rl_iv_delete);
        assertEquals("", text(name, R.id.input_name_comment));
        click(name, R.id.btn_main_right);
        assertEquals("昵称不能为空", toast());
        type(name, R.id.input_name_comment, "古塔");
        click(name, R.id.btn_main_right);
        waitForToast("修改昵称失败");
        assertFalse(name.isFinishing());
        type(name, R.id.input_name_comment, "长廊");
        click(name, R.id.btn_main_right);
        waitForToast("修改昵称成功");
        assertTrue(name.isFinishing());
        assertEquals("长廊", me.name);

        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("长廊", text(center, R.id.login_and_register_text));
    }

    @Test
    public void signatureIsCountedCutAtThirtyAndChanged() {
        ModifySignatrueActivity signature = Robolectric.buildActivity(ModifySignatrueActivity.class).setup().get();
        EditText field = signature.findViewById(R.id.et_signature);
        assertEquals("小桥流水", field.getText().toString());
        assertEquals("4/30", text(signature, R.id.tv_num));
        String forty = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
        field.setText(forty);
        // The field keeps only the first 30 of the 40 characters, and the counter shows 30/30.
        assertEquals(forty.substring(0, 30), field.getText().toString());
        assertEquals("30/30", text(signature, R.id.tv_num));
        field.setText("水乡人家");
        assertEquals("4/30", text(signature, R.id.tv_num));
        click(signature, R.id.btn_main_right);
        waitForToast("修改个性签名成功");
        assertTrue(signature.isFinishing());
        assertEquals("水乡人家", me.signature);

        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("水乡人家", text(center, R.id.tv_signature));
    }

    @Test
    public void editorsWithNoSignedInUserAskToSignIn() {
        // With no signed-in user, each editor toasts at once without sending anything, so the
        // server name stays unchanged.
        MyApplication.currentUser = null;
        ModifyUserNameActivity name = Robolectric.buildActivity(ModifyUserNameActivity.class).setup().get();
        type(name, R.id.input_name_comment, "长廊");
        click(name, R.id.btn_main_right);
        assertEquals("请先登录", toast());
        ModifyUserSexActivity sex = Robolectric.buildActivity(ModifyUserSexActivity.class).setup().get();
        click(sex, R.id.rl_modify_sex_male);
        click(sex, R.id.btn_main_right);
        assertEquals("请先登录", toast());
        ModifySignatrueActivity signature = Robolectric.buildActivity(ModifySignatrueActivity.class).setup().get();
        type(signature, R.id.et_signature, "水乡人家");
        click(signature, R.id.btn_main_right);
        assertEquals("请先登录", toast());
        assertEquals("石桥", me.name);
    }

    private String changePassword(String old, String fresh, String again) {
        ModifyPasswordActivity password = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(password, R.id.et_old_login_password, old);
        type(password, R.id.et_new_login_password, fresh);
        type(password, R.id.et_re_new_login_password, again);
        click(password, R.id.btn_submit);
        // The toast is read without waiting, so this only suits the checks made on the device
        // before any request.
        return toast();
    }

    @Test
    public void passwordNeedsAllThreeFieldsAndMatchingNewOnes() {
        // The checks run in order: old password, new password, confirmation, then whether the two
        // new ones match.
        assertEquals("请输入原密码", changePassword("", "abc456", "abc456"));
        assertEquals("请输入新密码", changePassword("abc123", "", "abc456"));
        assertEquals("请输入确认新密码", changePassword("abc123", "abc456", ""));
        assertEquals("新密码跟确认密码不一致", changePassword("abc123", "abc456", "abc457"));
        assertEquals("abc123", me.password);
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndThenOnlyTheNewOneSignsIn() {
        ModifyPasswordActivity password = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(password, R.id.et_old_login_password, "abc124");
        type(password, R.id.et_new_login_password, "abc456");
        type(password, R.id.et_re_new_login_password, "abc456");
        click(password, R.id.btn_submit);
        waitForToast("修改密码失败");
        // The new fields keep their text, so only the old password needs retyping for the second
        // attempt.
        type(password, R.id.et_old_login_password, "abc123");
        click(password, R.id.btn_submit);
        waitForToast("修改密码成功");
        assertTrue(password.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name, PHONE);
        type(login, R.id.login_password, "abc123");
        click(login, R.id.login_submit_btn);
        // After the change the old password gets the wrong-password message, and only the new one
        // signs in.
        waitForToast("用户密码不对");
        type(login, R.id.login_password, "abc456");
        click(login, R.id.login_submit_btn);
        waitForToast("登录成功");
    }
}
