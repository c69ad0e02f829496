/*
 * Builds the settings panel from a layout and handles its music, language, map, guide and about
 * controls. Each toggle disables its row, updates the map flag or the "setting" SharedPreferences,
 * runs a two-stage flip between the row's front and back images, and notifies the ThreeStateView
 * callback. The end of the flip makes the music, language and map rows clickable again.
 * refreshState() has to run before the panel is shown, since it sets the toggle images from the
 * stored settings and the global map flag. A scroll listener keeps two page dots in step with the
 * panel, and release() clears drawables and drops the context, preferences and callback.
 */
package com.zendetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.PermissionConstants;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.WelcomePageActivity;
import com.zendetor.ui.base.BaseWebActivity;
import com.zendetor.ui.callback.ThreeStateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Setting view with the novice guide, the music, language and day/night map toggles
 * and the about page.
 */

public class SettingView implements View.OnClickListener, MyHorizontalScrollView.ScrollChangedListener {

    /**
     * Used for inflation, preferences and starting activities; set to null by release().
     */
    private Context context;


    /**
     * Labels of the six guide entries; updateTexts() fills them from matching text keys and
     * applies the app typeface.
     */
    private TextView guideFangdaText;

    private TextView guideShuangjiText;

    private TextView guideDingweiText;

    private TextView guideSuoxiaoText;

    private TextView guideChakanText;

    private TextView guideYetaiText;

    /**
     * Labels of the main rows, refilled by updateTexts() after a language change.
     */
    private TextView aboutText;

    private TextView musicText;

    private TextView languageText;

    private TextView noviceBootText;

    private TextView mapText;

    /**
     * Hidden by resetGuideViews() and scrolled back to the start by refreshState().
     */
    private MyHorizontalScrollView horizontalScrollView;

    /**
     * Row containers that resetGuideViews() makes visible again.
     */
    private RelativeLayout musicContainer;
    private RelativeLayout languageContainer;

    private RelativeLayout noviceBootContainer;

    private RelativeLayout mapContainer;

    private RelativeLayout aboutContainer;

    /**
     * The scrolling panel; its left and right scroll events drive the page dots.
     */
    private MyHorizontalScrollView settingView;

    /**
     * Clickable row of one of the three flipping toggles; each toggle disables its own row, and
     * the end of any flip enables all three.
     */
    private RelativeLayout musicItem;

    /**
     * After refreshState() the front image shows the current setting and the back the other one; a
     * flip swaps which one is visible.
     */
    private ImageView musicFront;
    private ImageView musicBack;

    private RelativeLayout languageItem;

    private ImageView languageFront;
    private ImageView languageBack;

    private ImageView noviceBootButton;

    private RelativeLayout mapItem;

    private ImageView mapFront;
    private ImageView mapBack;

    private ImageView aboutButton;

    private View rootView;

    /**
     * Receives onLanguageChanged, onMapChanged or onMusicChanged after the matching toggle; may be
     * null.
     */
    private ThreeStateView callback;

    /**
     * The "setting" preferences that hold language_setting and music_setting.
     */
    private SharedPreferences prefs;

    /**
     * Page indicators; one is selected, matching the side the panel was last scrolled to.
     */
    private ImageView dotOne;
    private ImageView dotTwo;

    private ImageView backgroundImage;

    /**
     * Guide images whose bitmaps release() clears.
     */
    private ImageView guideImage1;
    private ImageView guideImage2;
    private ImageView guideImage3;
    private ImageView guideImage4;
    private ImageView guideImage5;
    private ImageView guideImage6;

    /**
     * Edge decorations set in initViews() and cleared in release().
     */
    private ImageView leftBorder;
    private ImageView rightBorder;

    /**
     * Each bitmap in this list is recycled by release().
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    private LinearLayout dotLayout;

    /**
     * Builds the view tree at once; texts and toggle images are set only when refreshState() runs.
     */
    public SettingView(Context context, ThreeStateView callback) {
        this.context = context;
        this.callback = callback;
        initViews();
    }

    // Flips from the visible image to the other one around the Y axis.
    private void flipViews(final ImageView front, final ImageView back) {

        // Zero-length animator that sets front's rotationY back to 0 once it has been hidden.
        final ObjectAnimator resetFront = ObjectAnimator.ofFloat(front, "rotationY", 0, 0);
        resetFront.setDuration(0);

        ObjectAnimator firstHalf;
        ObjectAnimator secondHalf;

        // If front is visible, it turns from 0 to 90 degrees until edge-on, is swapped for back,
        // and back turns from -90 to 0; otherwise the same happens with the roles reversed. Each
        // half takes 300 ms and the AnimatorSet plays them one after the other, so a flip lasts
        // 600 ms.
        if (front.getVisibility() == View.VISIBLE) {


            firstHalf = ObjectAnimator.ofFloat(front, "rotationY", 0, 90);
            secondHalf = ObjectAnimator.ofFloat(back, "rotationY", -90, 0);


            firstHalf.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The swap happens at 90 degrees, where the image is edge-on and the change
                    // cannot be seen.
                    front.setVisibility(View.GONE);
                    back.setVisibility(View.VISIBLE);
                    resetFront.start();
                }
            });
        } else {
            firstHalf = ObjectAnimator.ofFloat(back, "rotationY", 0, 90);
            secondHalf = ObjectAnimator.ofFloat(front, "rotationY", -90, 0);


            firstHalf.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    back.setVisibility(View.GONE);
                    front.setVisibility(View.VISIBLE);
                }
            });
        }

        // Runs after the whole flip; re-enabling all three rows here ends the lock set by the
        // toggle methods.
        secondHalf.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                musicItem.setClickable(true);
                languageItem.setClickable(true);
                mapItem.setClickable(true);
            }
        });

        secondHalf.setDuration(300);

        firstHalf.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.play(firstHalf).before(secondHalf);

        animatorSet.start();
    }

    /**
     * Looks up the children of the inflated layout, wires click handlers and opens the "setting"
     * preferences. Only fixed drawables are assigned here; those that depend on a setting are left
     * to refreshState().
     */
    private void initViews() {

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_setting_view, null);

        leftBorder = (ImageView) rootView.findViewById(R.id.iv_left_border);
        rightBorder = (ImageView) rootView.findViewById(R.id.iv_right_border);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_bg);
        backgroundImage.setBackgroundResource(R.drawable.setting_view_lashen_bg);
        ImageLoader.decodeBitmap(context, R.drawable.setting_view_lashen_bg, Bitmap.Config.RGB_565, 1);

        musicContainer = (RelativeLayout) rootView.findViewById(R.id.rl_music_containor);
        languageContainer = (RelativeLayout) rootView.findViewById(R.id.rl_language_containor);
        noviceBootContainer = (RelativeLayout) rootView.findViewById(R.id.rl_novice_boot_containor);
        mapContainer = (RelativeLayout) rootView.findViewById(R.id.rl_map_containor);
        aboutContainer = (RelativeLayout) rootView.findViewById(R.id.rl_about_containor);
        dotLayout = (LinearLayout) rootView.findViewById(R.id.dot_layout);
        dotOne = (ImageView) rootView.findViewById(R.id.dot_one);
        dotTwo = (ImageView) rootView.findViewById(R.id.dot_two);
        // The panel starts at its left end, so the first dot starts selected.
        dotOne.setSelected(true);
        float scale = MyApplication.screenScale;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dotLayout.getLayoutParams();
        // Scales 41 units to pixels with rounding: with screenScale 1.5, 41 * 1.5 + 0.5 = 62.0,
        // giving 62 px.
        params.bottomMargin = (int) (41 * scale + 0.5f);
        dotLayout.setLayoutParams(params);

        LinearLayout.LayoutParams dotParams = (LinearLayout.LayoutParams) dotTwo.getLayoutParams();
        // Same rounding for the dot spacing: with screenScale 2.0, 21 * 2.0 + 0.5 = 42.5, which
        // the int cast truncates to 42 px.
        dotParams.leftMargin = (int) (21 * scale + 0.5f);
        dotTwo.setLayoutParams(dotParams);

        musicItem = (RelativeLayout) rootView.findViewById(R.id.rl_music);
        languageItem = (RelativeLayout) rootView.findViewById(R.id.rl_language);
        mapItem = (RelativeLayout) rootView.findViewById(R.id.rl_map);
        horizontalScrollView = (MyHorizontalScrollView) rootView.findViewById(R.id.horizonal_scrollview);
        settingView = (MyHorizontalScrollView) rootView.findViewById(R.id.setting_view);
        settingView.setScrollChangedListener(this);
        musicFront = (ImageView) rootView.findViewById(R.id.iv_music_front);
        musicBack = (ImageView) rootView.findViewById(R.id.iv_music_back);
        languageFront = (ImageView) rootView.findViewById(R.id.iv_changelanguage_btn_front);
        languageBack = (ImageView) rootView.findViewById(R.id.iv_changelanguage_btn_back);
        noviceBootButton = (ImageView) rootView.findViewById(R.id.iv_novice_boot_btn);
        aboutButton = (ImageView) rootView.findViewById(R.id.iv_about_btn);
        aboutText = (TextView) rootView.findViewById(R.id.tv_about);
        musicText = (TextView) rootView.findViewById(R.id.tv_music);
        languageText = (TextView) rootView.findViewById(R.id.tv_changelanguage);
        noviceBootText = (TextView) rootView.findViewById(R.id.tv_novice_boot);
        mapFront = (ImageView) rootView.findViewById(R.id.iv_map_front);
        mapBack = (ImageView) rootView.findViewById(R.id.iv_map_back);
        mapText = (TextView) rootView.findViewById(R.id.tv_map);
        guideFangdaText = (TextView) rootView.findViewById(R.id.tv_xinshouyindao_fangda);
        guideShuangjiText = (TextView) rootView.findViewById(R.id.tv_xinshouyindao_shuangji);
        guideDingweiText = (TextView) rootView.findViewById(R.id.tv_xinshouyindao_dingwei);
        guideSuoxiaoText = (TextView) rootView.findViewById(R.id.tv_xinshouyindao_suoxiao);
        guideChakanText = (TextView) rootView.findViewById(R.id.tv_xinshouyindao_chakan);
        guideYetaiText = (TextView) rootView.findViewById(R.id.tv_xinshouyindao_yetai);
        // Setting a click listener, even a null one, makes the root clickable, so taps on empty
        // parts of the panel are consumed instead of reaching views behind it.
        rootView.setOnClickListener(null);
        languageItem.setOnClickListener(this);
        noviceBootButton.setOnClickListener(this);
        musicItem.setOnClickListener(this);
        mapItem.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        noviceBootButton.setBackgroundResource(R.drawable.novice_boot);
        aboutButton.setBackgroundResource(R.drawable.about);
        // toggleMap() writes to this same preferences file through its own getSharedPreferences
        // call.
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        guideImage1 = (ImageView) rootView.findViewById(R.id.iv_xinshouyindao1);
        guideImage2 = (ImageView) rootView.findViewById(R.id.iv_xinshouyindao2);
        guideImage3 = (ImageView) rootView.findViewById(R.id.iv_xinshouyindao3);
        guideImage4 = (ImageView) rootView.findViewById(R.id.iv_xinshouyindao4);
        guideImage5 = (ImageView) rootView.findViewById(R.id.iv_xinshouyindao5);
        guideImage6 = (ImageView) rootView.findViewById(R.id.iv_xinshouyindao6);

        leftBorder.setBackgroundResource(R.drawable.settingsub_left);
        rightBorder.setBackgroundResource(R.drawable.settingsub_right);
    }

    /**
     * Each label is looked up by key through CommonUtils.getTextUpper, and the map label depends
     * on MyApplication.isDarkMap.
     */
    private void updateTexts() {
        guideFangdaText.setText(CommonUtils.getTextUpper("xinshouyindao_fangda"));
        guideShuangjiText.setText(CommonUtils.getTextUpper("xinshouyindao_shuangji"));
        guideDingweiText.setText(CommonUtils.getTextUpper("xinshouyindao_dingwei"));
        guideSuoxiaoText.setText(CommonUtils.getTextUpper("xinshouyindao_suoxiao"));
        guideChakanText.setText(CommonUtils.getTextUpper("xinshouyindao_chakan"));
        guideYetaiText.setText(CommonUtils.getTextUpper("xinshouyindao_yetai"));
        musicText.setText(CommonUtils.getTextUpper("music"));
        languageText.setText(CommonUtils.getTextUpper("language"));
        noviceBootText.setText(CommonUtils.getTextUpper("xinshouyindao"));
        aboutText.setText(CommonUtils.getTextUpper("guanyu"));
        if (MyApplication.isDarkMap) {
            mapText.setText(CommonUtils.getTextUpper("change_map_night"));
        } else {
            mapText.setText(CommonUtils.getTextUpper("change_map_day"));
        }

        CommonUtils.applyTypeface(guideFangdaText);
        CommonUtils.applyTypeface(guideShuangjiText);
        CommonUtils.applyTypeface(guideDingweiText);
        CommonUtils.applyTypeface(guideSuoxiaoText);
        CommonUtils.applyTypeface(guideChakanText);
        CommonUtils.applyTypeface(guideYetaiText);
        CommonUtils.applyTypeface(musicText);
        CommonUtils.applyTypeface(languageText);
        CommonUtils.applyTypeface(noviceBootText);
        CommonUtils.applyTypeface(aboutText);
        CommonUtils.applyTypeface(mapText);
    }


    /**
     * Returns to the main rows: the scroll view is hidden and all five containers are shown.
     */
    private void resetGuideViews() {
        horizontalScrollView.setVisibility(View.GONE);
        musicContainer.setVisibility(View.VISIBLE);
        languageContainer.setVisibility(View.VISIBLE);
        noviceBootContainer.setVisibility(View.VISIBLE);
        mapContainer.setVisibility(View.VISIBLE);
        aboutContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Starts WelcomePageActivity with the extra "from" set to "setting".
     */
    private void openWelcomePage() {
        Intent intent = new Intent();
        intent.setClass(context, WelcomePageActivity.class);
        intent.putExtra("from", "setting");
        context.startActivity(intent);
    }

    /**
     * Switches language_setting between "CN" and "EN"; any stored value other than "CN" becomes
     * "CN". A value must already be stored, since getString returns null otherwise and equals()
     * would throw. commit() writes synchronously, so the new value is saved before the strings and
     * labels are refreshed and the flip starts.
     */
    private void toggleLanguage() {
        languageItem.setClickable(false);
        String languageSetting = prefs.getString("language_setting", null);
        SharedPreferences.Editor editor = prefs.edit();
        if (languageSetting.equals("CN")) {
            editor.putString("language_setting", "EN");
        } else {
            editor.putString("language_setting", "CN");
        }
        editor.commit();
        MyApplication.updateStrings();
        updateTexts();
        flipViews(languageFront, languageBack);

        if (null != callback) {
            callback.onLanguageChanged();
        }
    }

    /**
     * Inverts the global MyApplication.isDarkMap, sets PermissionConstants.mapChanged, and stores
     * the new flag under is_dark_map with the current time in milliseconds under change_map_time.
     * The flip starts before the flag changes; only the label here depends on the flag, since
     * refreshState() already gave the back image the other mode.
     */
    private void toggleMap() {

        mapItem.setClickable(false);
        PermissionConstants.mapChanged = true;
        flipViews(mapFront, mapBack);
        MyApplication.isDarkMap = !MyApplication.isDarkMap;
        if (MyApplication.isDarkMap) {
            mapText.setText(CommonUtils.getTextUpper("change_map_night"));
        } else mapText.setText(CommonUtils.getTextUpper("change_map_day"));
        long time = Calendar.getInstance().getTimeInMillis();
        SharedPreferences.Editor editor = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_dark_map", MyApplication.isDarkMap);
        editor.putLong("change_map_time", time);
        editor.commit();
        if (callback != null) {
            callback.onMapChanged();
        }
    }

    /**
     * Switches music_setting between "open" and "close"; any value other than "open" becomes
     * "open". As with the language, a value must already be stored or equals() throws.
     */
    private void toggleMusic() {
        musicItem.setClickable(false);
        String musicSetting = prefs.getString("music_setting", null);
        SharedPreferences.Editor editor = prefs.edit();
        if (musicSetting.equals("open")) {
            editor.putString("music_setting", "close");
        } else {
            editor.putString("music_setting", "open");
        }
        editor.commit();
        flipViews(musicFront, musicBack);
        if (null != callback) {
            callback.onMusicChanged();
        }
    }


    @Override
    public void onScrolledToLeft() {
        dotOne.setSelected(true);
        dotTwo.setSelected(false);
    }

    @Override
    public void onScrolledToRight() {
        dotOne.setSelected(false);
        dotTwo.setSelected(true);
    }

    /**
     * Puts the panel back in its initial state. The music, language and map front images are made
     * visible, and then drawables are assigned so the front always shows the current setting and
     * the back shows the other one.
     */
    public void refreshState() {
        horizontalScrollView.scrollTo(0, 0);
        resetGuideViews();
        updateTexts();
        musicFront.setVisibility(View.VISIBLE);
        musicBack.setVisibility(View.GONE);
        languageFront.setVisibility(View.VISIBLE);
        languageBack.setVisibility(View.GONE);
        mapFront.setVisibility(View.VISIBLE);
        mapBack.setVisibility(View.GONE);

        // Both keys must be stored before this runs; a null from getString would make the equals()
        // calls below throw.
        String languageSetting = prefs.getString("language_setting", null);
        String musicSetting = prefs.getString("music_setting", null);

        if (musicSetting.equals("open")) {
            musicFront.setBackgroundResource(R.drawable.open_music);
            musicBack.setBackgroundResource(R.drawable.close_music);
        } else {
            musicFront.setBackgroundResource(R.drawable.close_music);
            musicBack.setBackgroundResource(R.drawable.open_music);
        }

        if (languageSetting.equals("CN")) {
            languageFront.setBackgroundResource(R.drawable.chinese_icon);
            languageBack.setBackgroundResource(R.drawable.english_icon);
        } else {
            languageBack.setBackgroundResource(R.drawable.chinese_icon);
            languageFront.setBackgroundResource(R.drawable.english_icon);
        }

        // The map images follow the in-memory flag, not the stored is_dark_map value.
        if (MyApplication.isDarkMap) {
            mapFront.setBackgroundResource(R.drawable.setting_map_night);
            mapBack.setBackgroundResource(R.drawable.setting_map_day);
            mapText.setText(CommonUtils.getTextUpper("change_map_night"));
        } else {
            mapFront.setBackgroundResource(R.drawable.setting_map_day);
            mapBack.setBackgroundResource(R.drawable.setting_map_night);
            mapText.setText(CommonUtils.getTextUpper("change_map_day"));
        }
    }


    /**
     * The inflated root, for the caller to add to its layout.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Recycles the listed bitmaps and removes background and guide images, releasing the views'
     * references to them. Context, preferences and callback become null, so after this the panel
     * must not handle clicks or refreshState(), which use them.
     */
    public void release() {
        for (int i = 0; i < bitmaps.size(); i++) {
            bitmaps.get(i).recycle();
        }
        languageFront.setBackgroundResource(0);
        languageBack.setBackgroundResource(0);
        mapBack.setBackgroundResource(0);
        mapFront.setBackgroundResource(0);
        musicFront.setBackgroundResource(0);
        musicBack.setBackgroundResource(0);
        noviceBootButton.setBackgroundResource(0);
        backgroundImage.setBackgroundResource(0);
        leftBorder.setBackgroundResource(0);
        rightBorder.setBackgroundResource(0);
        guideImage1.setImageBitmap(null);
        guideImage2.setImageBitmap(null);
        guideImage3.setImageBitmap(null);
        guideImage4.setImageBitmap(null);
        guideImage5.setImageBitmap(null);
        guideImage6.setImageBitmap(null);
        callback = null;
        prefs = null;
        context = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_map:
                toggleMap();
                break;
            case R.id.iv_novice_boot_btn:
                openWelcomePage();
                break;
            case R.id.rl_language:
                toggleLanguage();
                break;
            case R.id.rl_music:
                toggleMusic();
                break;
            case R.id.iv_about_btn:
                // The about page opens in BaseWebActivity with a load_url extra chosen by the
                // current language.
                Intent intent = new Intent(context, BaseWebActivity.class);
                if (CommonUtils.isChineseLanguage(context)) {
                    intent.putExtra("load_url", "http://about.example/h5/app_about_p_ch1.0/index.html");
                } else {
                    intent.putExtra("load_url", "http://about.example/h5/app_about_p_en1.0/index.html");
                }
                context.startActivity(intent);
                break;

            default:
                break;
        }
    }
}
