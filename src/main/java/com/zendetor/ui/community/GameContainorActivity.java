/*
 * Shows an H5 game page in a WebView under a title bar. onCreate takes the page URL from the
 * CommubityInfo extra and then calls initWebView, which configures the view and loads the page.
 * GameWebViewClient keeps every link inside the same view, and onDestroy takes the WebView apart.
 */
package com.zendetor.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendetor.R;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.ui.base.BaseActivity;

public class GameContainorActivity extends BaseActivity  {

    private WebView webView;
    String gameUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //一般的app，界面是白色
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_containor);
        Intent intent = getIntent();
        if (intent.hasExtra("Game_Url")){
            CommubityInfo communityInfo = (CommubityInfo)intent.getSerializableExtra("Game_Url");
            // The "Game_Url" extra holds a whole CommubityInfo, not a URL string. Only its h5.url
            // is used. Without the extra, gameUrl stays null when initWebView loads it.
            gameUrl = communityInfo.h5.url;
        }
        initWebView();
    }

    private void initWebView(){
        new TitleBarBuilder(this).setTitle("").setBackClickListener(this).setTitleBarColor("#f4f4f4");
        webView =  this.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is switched on so the game page can run, and file access is switched off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        //不显示缩放工具
        webSettings.setBuiltInZoomControls(false);
        webView.loadUrl(gameUrl);
        //页面内的链接都在当前WebView中打开
        webView.setWebViewClient(new GameWebViewClient());
    }

    private class GameWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link is loaded into this same WebView. Returning true tells the WebView that
            // the app has handled the navigation, so it does not pass the URL on.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 先从父布局中移除WebView，再销毁
        if (webView !=null){
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            // The view is stopped, its history cleared and its page blanked before destroy, so
            // nothing keeps loading after the activity is gone.
            webView.stopLoading();
            webView.clearHistory();
            webView.loadUrl("");
            webView.removeAllViews();
            webView.setWebViewClient(null);
            // A failure in destroy is only printed, so it cannot break the rest of the activity
            // teardown.
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
