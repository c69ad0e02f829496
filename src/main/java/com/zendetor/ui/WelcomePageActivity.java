/*
 * Shows a six-image onboarding pager, chosen by device language, or skips straight to
 * SplashVideoActivity. onCreate decides which: a "from" extra equal to "setting" always shows the
 * pager with a back button. Any other launch checks PermissionConstants.guideEnabled and the
 * "is_first_in_app" preference, so the guide appears only once. The pager adapter gets this
 * activity as its ProgressIndicator, and onGuideFinished opens the splash video and closes the
 * guide. PageControl follows the pager through the scroll-state listener.
 */
package com.zendetor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zendetor.R;
import com.zendetor.adapter.WelcomePagerAdapter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.PermissionConstants;
import com.zendetor.tool.ui.PageControl;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.ProgressIndicator;

import java.util.ArrayList;

public class WelcomePageActivity extends BaseActivity implements android.support.v4.view.ViewPager.OnPageChangeListener, View.OnClickListener, ProgressIndicator {

    private Context context;
    private ViewPager viewPager;
    private ArrayList<Integer> pageImages;
    private WelcomePagerAdapter adapter;
    /**
     * Used only as the indicator's starting page; the pager is set to item 0 separately.
     */
    private int currentPage = 0;
    private PageControl pageControl;
    private ImageView backButton;

    @Override
    public void onPageScrollStateChanged(int position) {
        // Runs on every scroll state change, so the indicator follows the pager's current item;
        // the int argument is not used.
        pageControl.setCurrentPage(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onGuideFinished() {
        // Runs when the guide ends or is skipped. finish() takes the guide off the back stack, so
        // Back from the splash does not return here.
        Intent intent = new Intent(WelcomePageActivity.this, SplashVideoActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("");
        setHideStatusBar(true);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_spread_page);

        Intent intent = getIntent();
        boolean backFlag = false;

        pageImages = new ArrayList<>();
        // Both branches add exactly six drawables, so the page indicator count is 6 either way.
        if (CommonUtils.isChineseLanguage(context)) {
            pageImages.add(R.drawable.spread_page_image1);
            pageImages.add(R.drawable.spread_page_image2);
            pageImages.add(R.drawable.spread_page_image3);
            pageImages.add(R.drawable.spread_page_image4);
            pageImages.add(R.drawable.spread_page_image5);
            pageImages.add(R.drawable.spread_page_image6);
        } else {
            pageImages.add(R.drawable.en_spread_page_image1);
            pageImages.add(R.drawable.en_spread_page_image2);
            pageImages.add(R.drawable.en_spread_page_image3);
            pageImages.add(R.drawable.en_spread_page_image4);
            pageImages.add(R.drawable.en_spread_page_image5);
            pageImages.add(R.drawable.en_spread_page_image6);
        }


        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pageControl = (PageControl) findViewById(R.id.page_control);

        backButton = (ImageView) findViewById(R.id.page_back);
        backButton.setBackgroundResource(R.drawable.share_back_btn_bg);
        backButton.setOnClickListener(this);

        pageControl.setNumberOfPages(pageImages.size());
        pageControl.setCurrentPage(currentPage);


        // Only from="setting" makes backFlag true. A missing extra or any other value hides the
        // back button and falls through to the first-run check.
        if (intent.hasExtra("from")) {
            String from = intent.getStringExtra("from");
            if (from != null && "setting".equals(from)) {
                //设置页进行查看，可以返回
                backFlag = true;
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        } else {
            ///跳转到这里，不能返回
            backButton.setVisibility(View.GONE);
        }

        // Example: the guide is enabled and the stored flag is already false. onGuideFinished runs
        // and onCreate returns before the adapter is built, so onDestroy must null-check adapter.
        if (!backFlag) {
            if (PermissionConstants.guideEnabled) {
                SharedPreferences sp = context.getSharedPreferences("newbie_guide", Context.MODE_PRIVATE);
                // Defaults to true when the key has never been written, so a fresh install shows
                // the guide.
                boolean isFirstInApp = sp.getBoolean("is_first_in_app", true);
                if (!isFirstInApp) {
                    onGuideFinished();
                    return;
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("is_first_in_app", false);
                    // commit() writes synchronously, so the flag is saved before the pager appears
                    // and the next normal launch skips the guide.
                    editor.commit();
                }
            } else {
                onGuideFinished();
                return;
            }
        }

        // backFlag tells the adapter whether the guide was opened from settings. This activity is
        // passed as the ProgressIndicator whose onGuideFinished ends the guide.
        adapter = new WelcomePagerAdapter(context, pageImages, this, backFlag);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is still null when onCreate returned early.
        if (adapter != null) {
            adapter.releaseResources();
        }
    }
}
