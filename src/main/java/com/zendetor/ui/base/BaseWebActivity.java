/*
 * Full-screen page that loads the URL from the load_url extra into a WebView with JavaScript
 * enabled and default caching. URLs that start with the scheme prefix go to another app through an
 * ACTION_VIEW intent, and all other URLs load in the WebView. The back image finishes the
 * activity, and onDestroy tears the WebView down.
 */
package com.zendetor.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zendetor.R;
import com.zendetor.tool.Logger;

public class BaseWebActivity extends BaseActivity implements View.OnClickListener{
    private WebView webView;
    private WebSettings webSettings;
    private ImageView backButton;

    @Override
    public void onClick(View view) {
        // Only the back image is handled here; BaseActivity's rl_back_parent case is never reached
        // because this override does not call super.
        switch (view.getId()){

            case R.id.back:
                finish();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both calls come before super.onCreate, so BaseActivity.onCreate sees the colour as
        // already set and applies its flags with the status bar hidden.
        setStatusBarColor("");
        setHideStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.web_view);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        Intent intent = getIntent();
        // A missing extra gives null, which is passed straight to loadUrl.
        String url = intent.getStringExtra("load_url");

        webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("scheme:")
                        || url.startsWith("scheme:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    // An app link opens in its app and never loads in this page; with no such app
                    // nothing opens.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.warn("BaseWebActivity", "no app opens " + url);
                    }
                    return true;
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        });
        webView.loadUrl(url);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is detached from its parent first, then stopped, emptied with
            // about:blank and destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webSettings.setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            // Wrapped so that a throw from WebView teardown does not escape onDestroy.
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the immersive flags again each time the page returns to the foreground.
        applySystemUi();
    }
}
