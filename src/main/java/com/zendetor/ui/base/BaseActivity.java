/*
 * Base screen for the app's activities. Each instance is added to ActivityStack on create and
 * removed on destroy, and it plays slide transitions when it opens and finishes. Immersive system
 * UI flags are applied on create, when the window regains focus and when the keyboard closes. A
 * global layout listener on the content frame compares the visible window height with the root
 * height and posts a KeyboardEvent through EventBus whenever that height changes. Network
 * callbacks from every instance share one static loading dialog through a static request count,
 * and background music pauses on pause or leave and resumes on resume.
 */
package com.zendetor.ui.base;

import com.luck.picture.lib.eventbus.EventBus;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zendetor.R;
import com.zendetor.event.KeyboardEvent;
import com.zendetor.net.LoadListener;
import com.zendetor.tool.ActivityStack;
import com.zendetor.tool.ClickGuard;
import com.zendetor.tool.Logger;
import com.zendetor.tool.SoundManager;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.ui.ar.ArVideoPlaybackActivity;
import com.zendetor.ui.loading.LoadingDialog;
import com.zendetor.tool.ui.ImageLoader;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, LoadListener {

    private String TAG = "BaseActivity";

    /**
     * Set in onCreate to the window's android.R.id.content frame; both the layout listener and
     * getVisibleHeight read it.
     */
    private FrameLayout contentView;

    //退出等待
    private boolean exitPending;

    //加载条计数
    private static int loadingCount = 0;

    public boolean immersive = false;

    /**
     * Set by setStatusBarColor; when a subclass sets it before super.onCreate, onCreate skips the
     * default white bar.
     */
    protected boolean statusBarColorSet = false;

    /**
     * Last height seen by checkVisibleHeight; it starts at 0, so the first layout with a nonzero
     * height always posts an event.
     */
    private int lastVisibleHeight = 0;

    /**
     * When true, finish skips the slide-out transition; onCreate resets it to false.
     */
    public boolean noExitAnimation = false;

    //加载框
    private static LoadingDialog loadingDialog;

    /**
     * Read by applySystemUi to add FULLSCREEN as well, so it must be set before applySystemUi
     * runs, for example before super.onCreate.
     */
    private boolean hideStatusBar = false;


    /**
     * 可见区域高度变化时发送事件
     */
    private void checkVisibleHeight() {
        int visibleHeight = getVisibleHeight();
        KeyboardEvent event = new KeyboardEvent();
        // Events go out only on a change, so repeated layouts with the keyboard state unchanged
        // post nothing.
        if (visibleHeight != lastVisibleHeight) {
            lastVisibleHeight = visibleHeight;
            int rootHeight = contentView.getRootView().getHeight();
            int offset = rootHeight - visibleHeight;
            // The split is a quarter of the root height. For example, with root 1920 and visible
            // 1200, the offset is 720, which is above 480: keyboard shown, visible height 1200.
            if (offset > (rootHeight / 4)) {
                event.withVisibleHeight(rootHeight - offset)
                        .withKeyboardShown(true);
            } else {
                // With the keyboard closed, the reported height is the root height minus the
                // status bar, and the immersive flags are applied again.
                event.withVisibleHeight(rootHeight - ImmersionBar.getStatusBarHeight(this))
                        .withKeyboardShown(false);
                applySystemUi();
            }
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 可见区域高度
     * @return
     */
    private int getVisibleHeight() {
        // Height of the window area left uncovered by the keyboard and system bars, taken from
        // getWindowVisibleDisplayFrame.
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }


    /**
     * 清空
     * @param map
     * @param <MK>
     * @param <MV>
     */
    protected <MK, MV> void clearMap(Map<MK, MV> map) {
        // A null map is ignored.
        if (map != null)
            map.clear();
    }

    /**
     * 是否同时隐藏状态栏
     * @param hideStatusBar
     */
    public void setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
    }

    /**
     * 清空
     * @param list
     * @param <T>
     */
    protected <T> void clearList(List<T> list) {
        if (list != null)
            list.clear();
    }

    /**
     * 状态栏颜色
     * @param hexString
     */
    public void setStatusBarColor(String hexString) {
        // Marked first so that onCreate does not later override the colour with white. An empty
        // string keeps ImmersionBar's default colour; otherwise Color.parseColor needs a form like
        // #RRGGBB and throws IllegalArgumentException on an unknown string, and a null string
        // throws at length().
        statusBarColorSet = true;
        if (hexString.length() < 1) {
            ImmersionBar.with(BaseActivity.this).init();
        } else {
            ImmersionBar.with(BaseActivity.this).statusBarColorInt(Color.parseColor(hexString)).init();
        }
        // Sets fitsSystemWindows on the activity content so it is laid out clear of the system
        // bars.
        ImmersionBar.setFitsSystemWindows(BaseActivity.this);
    }


    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, because overridePendingTransition must follow finish to
        // change the closing transition.
        if (!noExitAnimation)
            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }

    // 请求开始
    @Override
    public void onRequestStart() {
        // Each start raises the shared count, but only one dialog is shown: a new one is created
        // only when none is showing.
        loadingCount++;
        if (loadingDialog == null || !loadingDialog.isShowing())
            loadingDialog = LoadingDialog.showLoading(this, true);
    }

    // 请求结束
    @Override
    public void onRequestFinish() {
        // The count never drops below zero, so an extra finish call is ignored.
        if (loadingCount > 0)
            loadingCount--;
        if (loadingCount == 0)
            UiHandler.getInstance().postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    // Rechecks the count and isShowing inside the posted task: a request started
                    // meanwhile keeps the dialog, and the dialog may already be gone.
                    if (loadingCount == 0 && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            });

    }

    @Override
    public void onBackPressed() {
        // When this activity is the task root, a second press within 2000 ms is needed to exit;
        // other activities just go back.
        if(isTaskRoot()){
            // On the second press every stacked activity is finished and the process ends.
            if (exitPending) {
                super.onBackPressed();
                ActivityStack.getInstance().finishAll();
                //销毁
                System.exit(0);
            }
            // The first press sets the flag, and the posted task clears it two seconds later.
            exitPending = true;
            ToastUtil.getInstance().show("再按一次退出程序");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }else{
            super.onBackPressed();
        }
        // Runs after the back handling in both branches.
        onBeforeExit();
    }

    //退出前回调，子类可重写
    protected void onBeforeExit() {
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        //快速双击取消点击
        if (ClickGuard.isRapidTap())
            return;
        // Only the shared back button id is handled here; a subclass that overrides onClick
        // without calling super loses this back handling.
        switch (view.getId()) {
            case R.id.rl_back_parent: //返回
                Logger.log("点击了返回按钮");
                onBeforeExit();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noExitAnimation = false;
        //Activity入栈
        ActivityStack.getInstance().pushActivity(this);
        //动画
        if (!noExitAnimation) {
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }

        // Uses whatever hideStatusBar value a subclass set before calling super.onCreate.
        applySystemUi();
        // Must be assigned before the layout listener fires, because checkVisibleHeight reads it.
        contentView = (FrameLayout) findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkVisibleHeight();
            }
        });
        // A subclass that called setStatusBarColor before super.onCreate keeps its colour;
        // otherwise the bar is made white.
        if (!statusBarColorSet)
            setStatusBarColor("#ffffff");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.with(this).release();
        //Activity出栈
        ActivityStack.getInstance().removeActivity(this);
    }



    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("暂停音乐");
        // autoRestart is a static flag on SoundManager. It is cleared here and in onUserLeaveHint
        // and set again in onResume.
        SoundManager.autoRestart = false;
        SoundManager.getInstance().pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //播放音乐
        SoundManager.autoRestart = true;
        // Compares exact classes rather than using instanceof, so only ArVideoPlaybackActivity
        // itself keeps the music paused; a subclass of it would resume.
        if (this.getClass() == ArVideoPlaybackActivity.class) {
            SoundManager.getInstance().pauseMusic();
        } else {
            SoundManager.getInstance().resumeMusic(getApplicationContext());
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        SoundManager.autoRestart = false;
        SoundManager.getInstance().pauseMusic();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applySystemUi();
        }
    }

    /**
     * 设置UI显示
     */
    public void applySystemUi() {
        //获取已知状态
        int statusFlags = getWindow().getDecorView().getSystemUiVisibility();
        // The flags are only ever ORed into the current state and never removed. Once
        // hideStatusBar has added FULLSCREEN, a later call without it leaves FULLSCREEN set.
        int flags = 0;
        if(hideStatusBar){
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
        }else{
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // IMMERSIVE_STICKY exists from KitKat (API 19) on; older versions get LOW_PROFILE, which
        // dims the bars instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        //状态叠加
        statusFlags |= flags;
        //统一设置
        getWindow().getDecorView().setSystemUiVisibility(statusFlags);
    }



}
