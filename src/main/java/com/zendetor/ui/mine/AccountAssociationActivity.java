/*
 * Handles the account-association screen's back and logout taps, passing logout to
 * PersonalCenterPresenter and getting the outcome back through the ProgressView callbacks.
 */
package com.zendetor.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.net.HttpClient;
import com.zendetor.presenter.PersonalCenterPresenter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.ProgressView;

/**
 * Screen holding the logout button.
 */
public class AccountAssociationActivity extends BaseActivity implements ProgressView {

    private RelativeLayout titleBar;
    private Button logoutButton;

    private PersonalCenterPresenter logoutController;

    @Override
    public void onLogoutSuccess() {
        // Local session state is cleared only after the presenter reports success: stored cookies,
        // the in-memory user and saved user info, then the screen closes.
        ToastUtil.getInstance().show("退出登录成功");
        ((ClearableCookieJar) (HttpClient.getInstance().getClient().cookieJar())).clear();
        MyApplication.currentUser = null;
        CommonUtils.clearUserInfo();
        finish();
    }

    @Override
    public void onLogoutFailed() {
        ToastUtil.getInstance().show("退出登录失败");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back_parent:
                finish();
                break;
            case R.id.login_out_btn:
                logoutController.logout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate and matches the title bar background
        // set below.
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_association);

        titleBar = (RelativeLayout) findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(Color.parseColor("#f4f4f4"));

        // This activity is the back listener, and its taps arrive in onClick as rl_back_parent.
        new TitleBarBuilder(this)
                .setTitle("账号关联")
                .setBackClickListener(this);

        // The presenter reports back through this view; onDestroy detaches it and drops the
        // reference.
        logoutController = new PersonalCenterPresenter(this);

        logoutButton = (Button) findViewById(R.id.login_out_btn);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logoutController.detachView();
        logoutController = null;
    }
}
