/*
 * Checks what MyApplication sets up under Robolectric: default settings, typefaces, screen
 * metrics, a storage directory and the texts loaded in the background. It also checks that the
 * texts follow the language setting once updateStrings runs, and that a saved user is read back
 * into currentUser. Each test starts from TestSupport.reset.
 */
package com.zendetor;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.PermissionConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void startsWholeWithDefaultsFontsStorageAndTexts() {
        // Robolectric creates the manifest's application class, so its onCreate has already run by
        // this point.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        SharedPreferences setting = MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertEquals("open", setting.getString("music_setting", null));
        assertNotNull(setting.getString("language_setting", null));
        assertNotNull(MyApplication.primaryTypeface);
        assertNotNull(MyApplication.symbolTypeface);
        assertTrue(DensityUtil.screenWidth > 0 && DensityUtil.dpToPx(10) > 0);
        assertTrue(new File(PermissionConstants.storagePath).isDirectory());
        // The test ends only after the background texts have loaded, and fails after 15 s
        // otherwise.
        TestSupport.waitForStrings();
    }

    @Test
    public void textsFollowTheLanguageSetting() {
        // Waits for the startup load before the language is switched.
        TestSupport.waitForStrings();
        SharedPreferences setting = MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);

        setting.edit().putString("language_setting", "CN").commit();
        // Changing the setting alone does not change the texts; updateStrings reloads them from
        // the new setting.
        MyApplication.updateStrings();
        assertEquals("提示", CommonUtils.translate("tips_title"));
        // An unknown key translates to an empty string.
        assertEquals("", CommonUtils.translate("no_such_key"));

        setting.edit().putString("language_setting", "EN").commit();
        MyApplication.updateStrings();
        assertEquals("Tips", CommonUtils.translate("tips_title"));
        assertEquals("SETTINGS", CommonUtils.getTextUpper("shezhi"));
    }

    @Test
    public void savedUserIsRestoredAtStart() {
        com.google.gson.JsonObject user = new com.google.gson.JsonParser()
                .parse("{\"name\":\"游客\",\"avator\":null,\"signature\":\"\",\"sex\":1,\"id\":7}").getAsJsonObject();
        CommonUtils.saveUserInfo(user);
        // Cleared so that the assertions pass only if getUserInfo rebuilds the user from the saved
        // copy.
        MyApplication.currentUser = null;

        CommonUtils.getUserInfo();

        assertEquals(7, MyApplication.currentUser.id);
        assertEquals("游客", MyApplication.currentUser.name);
        // getUserInfo also stores the user's id, as text, as the alias in the "jpush" preferences.
        assertEquals("7", MyApplication.appContext.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
    }
}
