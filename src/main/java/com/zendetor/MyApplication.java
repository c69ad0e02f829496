/*
 * Sets up process-wide state when the app starts: push, crash and share SDKs, button sounds,
 * fonts, screen scale, saved settings, the storage path and the signed-in user's push alias.
 * Results go into static fields that the rest of the app reads. Most helpers here read appContext,
 * so they only work once onCreate has assigned it. Localized string maps arrive through
 * LanguageLoader callbacks: each map is stored on its own, and onLoadFinished then points
 * currentStrings at one of them by the device language.
 */
package com.zendetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.net.HttpClient;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.LanguageLoader;
import com.zendetor.tool.PermissionConstants;
import com.zendetor.tool.StorageUtils;
import com.zendetor.tool.SoundManager;
import com.zendetor.tool.ActivityStack;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.UiHandler;
import com.squareup.leakcanary.LeakCanary;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

public class MyApplication extends MultiDexApplication implements LanguageLoader.LanguageListener {

    /**
     * Application context, assigned partway through onCreate. It stays null before that, and in
     * the LeakCanary analyzer process, which returns early.
     */
    public static Context appContext;
    /**
     * Screen width in pixels divided by a 750-unit design width, e.g. 1080 px gives 1.44. It is 0
     * until onCreate sets it.
     */
    public static float screenScale = 0;
    public static Typeface primaryTypeface;
    public static Typeface secondaryTypeface;
    public static Typeface calligraphyTypeface;
    public static Typeface symbolTypeface;
    public static boolean isDarkMap = false;
    public static boolean isRedmiNote2 = false;
    public static GBUserDetialInfo currentUser = null;
    /**
     * Filled by onChineseLoaded and onEnglishLoaded. currentStrings aliases one of the two maps
     * and is null until updateStrings runs.
     */
    private static Map<String, String> chineseStrings;
    private static Map<String, String> englishStrings;
    public static Map<String, String> currentStrings;
    public static boolean notifyEnabled = false;

    /**
     * Only "CN" and "EN" change the locale. Any other value still pushes the unchanged
     * configuration through updateConfiguration. It goes through appContext, so it has to run
     * after onCreate assigns it.
     */
    private void applyLanguage(String setting) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (setting.equals("CN")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (setting.equals("EN")) {
            config.locale = Locale.ENGLISH;
        }
        appContext.getResources().updateConfiguration(config, dm);
    }


    /**
     * Chooses by CommonUtils.isChineseLanguage. If the matching loader callback has not fired yet,
     * currentStrings becomes null.
     */
    public static void updateStrings() {

        if (CommonUtils.isChineseLanguage(appContext)) {
            currentStrings = chineseStrings;
        } else {
            currentStrings = englishStrings;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Weibo and Bugly are set up before the analyzer-process check, so they also run in
        // LeakCanary's own process.
        WbSdk.install(this, authInfo);

        // Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Everything below is skipped in the LeakCanary heap-analysis process, so statics such as
        // appContext and the fonts stay unset there.
        if (LeakCanary.isInAnalyzerProcess(this))
            return;

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        SoundManager.getInstance().preloadSound(getApplicationContext(),R.raw.btn_sound);
        SoundManager.getInstance().preloadSound(getApplicationContext(),R.raw.mark_sound);

        // Matches on the lowercased model suffix: "Redmi Note 2" gives true, "Redmi Note 2 Pro"
        // gives false.
        isRedmiNote2 = StorageUtils.getDeviceModel().toLowerCase().endsWith("redmi note 2");

        LeakCanary.install(this);

        // getStoragePath, getInternalPath, applyLanguage and updateStrings all read appContext, so
        // none of them can run before this assignment.
        appContext = getApplicationContext();
        DensityUtil.init(appContext);
        // Glide fetches images through the app's OkHttp client, so the "server" setting applies to them too.
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HttpClient.getInstance().getClient()));
        // Needs DensityUtil.init first, because screenWidth comes from it.
        screenScale = DensityUtil.screenWidth / 750.0f;
        // Fonts are loaded once into statics so every view can share the same Typeface instances
        // instead of reloading assets.
        primaryTypeface = Typeface.createFromAsset(appContext.getAssets(), "typeface/st18030.ttc");
        secondaryTypeface = Typeface.createFromAsset(appContext.getAssets(), "typeface/hwzs.ttf");
        calligraphyTypeface = Typeface.createFromAsset(appContext.getAssets(), "typeface/Aparajita.ttf");
        symbolTypeface = Typeface.createFromAsset(appContext.getAssets(), "typeface/Apple Symbols.ttf");

        Locale locale = getResources().getConfiguration().locale;

        SharedPreferences preferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        String settingValue = preferences.getString("language_setting", null);
        String musicSetting = preferences.getString("music_setting", null);
        SharedPreferences.Editor editor = preferences.edit();

        // Music defaults to "open" only on first launch. A saved value is never overwritten.
        if (musicSetting == null) {
            editor.putString("music_setting", "open");
            editor.commit();
        }

        // With no saved language, "CN" is stored for zh-CN or zh-TW devices and "EN" for anything
        // else. applyLanguage runs only when a saved value already exists.
        if (settingValue == null) {
            if (isChineseLocale()) {
                editor.putString("language_setting", "CN");
            } else {
                editor.putString("language_setting", "EN");
            }
            editor.commit();
        } else {
            applyLanguage(settingValue);
        }

        // 首次进app新手指引
        SharedPreferences guideSharedPreferences = appContext.getSharedPreferences("newbie_guide", Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as first use.
        boolean isFirstInApp = guideSharedPreferences.getBoolean("is_first_in_app", true);
        SharedPreferences.Editor guideEditor = guideSharedPreferences.edit();
        if (isFirstInApp) {
            guideEditor.putBoolean("is_first_in_app", true);
        }

        // Receives the loaded language string maps
        new LanguageLoader(appContext).listener = this;

        // Uses the app folder on external storage when StorageUtils finds one, otherwise the
        // internal files directory.
        PermissionConstants.storagePath = getStoragePath();
        checkStorage();

        CommonUtils.getUserInfo();

        // An alias is registered only for a user with a non-empty name. The numeric user id is
        // passed as its string form.
        if ((currentUser != null) && (currentUser.name != null) && currentUser.name.length() > 0) {
            JPushInterface.setAlias(getApplicationContext(), 111, String.valueOf(currentUser.id));
        }

    }

    /**
     * Re-resolves the storage path, then warns with a long toast when the internal files directory
     * is unavailable.
     */
    private void checkStorage() {
        PermissionConstants.storagePath = getStoragePath();

        if (getFilesDir() == null) {
            Toast.makeText(getApplicationContext(), "手机空间不足", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the bare language code, plus a region for Chinese and Portuguese. zh/CN gives
     * "zh-CN", zh/TW gives "zh-TW", zh/HK gives "zh", and en/US gives "en". The country is
     * lowercased first, so "CN" and "cn" match alike.
     */
    private String getLanguageTag() {
        Locale locale = this.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        return language;
    }

    /**
     * True only for "zh-CN" or "zh-TW". Plain "zh", such as from zh/HK, counts as not Chinese.
     */
    public boolean isChineseLocale() {
        String localeTag = getLanguageTag();
        if (localeTag == null) {
            return false;
        }
        return localeTag.trim().equals("zh-CN") || localeTag.trim().equals("zh-TW");
    }

    /**
     * Returns the files directory path with a trailing separator. If the directory is null, it
     * shows an error toast, finishes every activity 4000 ms later, and returns null.
     */
    public String getInternalPath() {
        File file = appContext.getFilesDir();
        String path = null;
        if (file == null) {
            ToastUtil.getInstance().showMultiLine("程序出现异常" + appContext.getResources().getString(R.string.app_name) + "!", false);
            UiHandler.getInstance().postDelayed(4000, new Runnable() {
                @Override
                public void run() {
                    ActivityStack.getInstance().finishAll();
                }
            });
        } else {
            path = file.getAbsolutePath() + File.separator;
        }
        return path;
    }

    /**
     * The external path gets appFolder and cacheFolder appended, and the folder is created if
     * missing; this result has no trailing separator. An empty or null external path falls back to
     * getInternalPath, which ends with a separator and may be null.
     */
    public String getStoragePath() {
        String path = StorageUtils.getStoragePath(appContext);
        if (path == null || path.isEmpty()) {
            path = getInternalPath();
        } else {
            path = path + File.separator + PermissionConstants.appFolder + File.separator + PermissionConstants.cacheFolder;
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        return path;
    }

    /**
     * Stores the map only. Selection happens in onLoadFinished.
     */
    @Override
    public void onChineseLoaded(Map<String, String> data) {
        chineseStrings = data;
    }

    @Override
    public void onEnglishLoaded(Map<String, String> dataMap) {
        englishStrings = dataMap;
    }

    /**
     * Runs after both maps have been delivered, so updateStrings can pick between them.
     */
    @Override
    public void onLoadFinished() {
        updateStrings();
    }

}
