/*
 * Runs two login modes on one screen. With loginMode 1 the phone and password go to
 * LoginPresenter.login. With loginMode 0 the password field holds an SMS code that goes to
 * verifyCode, and the code button becomes a 60-second countdown. toggleLoginMode swaps the labels
 * and hints and resets the countdown. The WeChat, QQ and Weibo buttons start flows in
 * ThirdPartyLoginManager, and the profile data handed to loginCallback is forwarded to
 * thirdPartyLogin. The presenter's callbacks drive the UI, and onDestroy releases the presenter,
 * the manager callback and the timer.
 */
package com.zendetor.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.presenter.LoginPresenter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.tool.ThirdPartyLoginManager;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.ParamsView;
import com.zendetor.ui.callback.TabView;
import com.tencent.tauth.Tencent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,TabView {
    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;
    private LoginPresenter loginPresenter;
    private ImageView logoView;
    private TextView quickLoginLabel;
    private ImageView backArrow;
    private RelativeLayout quickLoginRow;
    private ImageView weixinIcon;
    private ImageView qqIcon;
    private ImageView weiboIcon;
    private ImageView agreementIcon;
    private TextView middleText;
    private TextView getCodeButton;
    private TextView messageView;
    private Button switchLoginButton;
    private TextView titleView;

    private int loginMode = -1; // 0 = mobile quick, 1 = password login

    /**
     * A cancelled Timer cannot schedule again, so stopCountdown nulls it and startCountdown
     * creates a new one.
     */
    private Timer countdownTimer = new Timer();
    /**
     * Seconds left on the code button; stopCountdown resets it to 60.
     */
    private int countdownSeconds = 60;
    TimerTask countdownTask;

    private int lastMode = -1;

    /**
     * The button is made unclickable once the request is sent to block repeat taps; the countdown,
     * or a refusal or failed request shown by onCodeFailed, later controls it.
     */
    private void sendVerifyCode() {
        String phone = phoneInput.getText().toString().trim();

        // The format check runs first, so an empty number gets the format message.
        if (!CommonUtils.isValidPhoneNumber(phone)) {
            ToastUtil.getInstance().show("手机号格式不正确");
            return;
        }

        if (phone == null || phone.isEmpty()) {
            ToastUtil.getInstance().show("手机号不能为空");
            return;
        }

        getCodeButton.setClickable(false);
        loginPresenter.sendVerificationCode(phone);
    }

    /**
     * Schedules a tick every second after a one-second delay. The first tick shows 59重新获取, and
     * after 60 ticks the count reaches 0 and the button resets.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = createCountdownTask();
        }
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    private void toggleLoginMode() {
        // 1 becomes 0, and any other value becomes 1.
        if (this.loginMode == 1) {
            this.loginMode = 0;
        } else {
            this.loginMode = 1;
        }

        // The labels name the mode the user can switch to, not the current one. The second field's
        // hint and the title follow the mode being entered.
        if (this.loginMode == 1) {
            // In password mode the code button is made clickable but shows no text.
            getCodeButton.setClickable(true);
            quickLoginLabel.setText("手机快速登录");
            switchLoginButton.setText("手机快速登录");
            getCodeButton.setText("");

            passwordInput.setHint("请输入密码");
            titleView.setText("账号登录");

        } else if (loginMode == 0) {
            quickLoginLabel.setText("账号密码登录");
            switchLoginButton.setText("账号登录");
            getCodeButton.setText("获取验证码");

            passwordInput.setHint("请输入验证码");
            titleView.setText("手机快速登录");
        }

        // Drops any running countdown and resets the seconds, so switching back to quick mode
        // starts with a fresh 60.
        stopCountdown();
    }

    /**
     * Timer threads may not touch views, so each tick posts its work to the UI thread.
     */
    private TimerTask createCountdownTask() {
        return new TimerTask() {
            @Override
            public void run() {

                LoginActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        LoginActivity.this.countdownSeconds = LoginActivity.this.countdownSeconds - 1;

                        LoginActivity.this.getCodeButton.setText(String.valueOf(LoginActivity.this.countdownSeconds) + "重新获取");
                        LoginActivity.this.getCodeButton.setTextColor(Color.parseColor("#999999"));
                        // The button stays locked for every tick until the count runs out.
                        LoginActivity.this.getCodeButton.setClickable(false);

                        // At 0 the task stops itself and restores the button's clickable state,
                        // color and text.
                        if (LoginActivity.this.countdownSeconds < 1) {
                            LoginActivity.this.stopCountdown();

                            LoginActivity.this.getCodeButton.setClickable(true);
                            LoginActivity.this.getCodeButton.setTextColor(Color.parseColor("#944c00"));
                            LoginActivity.this.getCodeButton.setText("获取验证码");
                        }

                    }
                });
            }
        };
    }

    /**
     * Can be called repeatedly; after the first call the null checks leave only the reset of the
     * seconds.
     */
    private void stopCountdown() {

        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        countdownSeconds = 60;
    }


    /**
     * Registered with ThirdPartyLoginManager in onCreate. It forwards third-party user data to the
     * presenter only while the presenter has not been released.
     */
    private ParamsView loginCallback = new ParamsView() {

        @Override
        public void onUserInfo(Map<String, String> map) {
            if (loginPresenter != null) {
                loginPresenter.thirdPartyLogin(map);
            }
        }
    };

    //==================== ui callback ===================

    @Override
    public void onLoginFailed(int code) {

        // 411 shows the wrong-password message; every other code shows the generic failure
        // message.
        if (code == 411) {

            ToastUtil.getInstance().show("用户密码不对");

        } else {

            ToastUtil.getInstance().show("登录失败");
        }
    }

    @Override
    public void onCodeFailed(int code, String tips) {

        // Shows the tip text, which the text watcher hides again on the next edit, and re-enables
        // the button that sendVerifyCode disabled.
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(tips);
        getCodeButton.setClickable(true);
    }

    @Override
    public void onLoginSuccess() {

        ToastUtil.getInstance().show("登录成功");
        // Closes the screen once the presenter reports success.
        LoginActivity.this.finish();
    }

    @Override
    public void onCodeSent() {

        // Starts the countdown only after the presenter confirms the code was sent, not when the
        // button is tapped.
        startCountdown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.log("LoginActivity", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);

        // Results with these two request codes go to the Tencent SDK together with the QQ listener
        // kept by ThirdPartyLoginManager.
        if (requestCode == 11101
                || requestCode == 10102) {

            Tencent.onActivityResultData(requestCode, resultCode, data, ThirdPartyLoginManager.getInstance().getQqListener());
        }

        // Every result is also offered to the Weibo SSO handler whenever the manager holds one.
        if (ThirdPartyLoginManager.getInstance().getWeiboSsoHandler() != null) {

            ThirdPartyLoginManager.getInstance().getWeiboSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.tv_wangji_ma:

                // In password mode the code button only re-enables itself; in quick mode it checks
                // the number and requests a code.
                if (this.loginMode == 1) {
                    getCodeButton.setClickable(true);
                    break;
                }

                if (this.loginMode == 0) {
                    sendVerifyCode();
                    break;
                }
                break;

            case R.id.login_submit_btn:

                String phoneNumber = phoneInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                if (phoneNumber == null || phoneNumber.isEmpty()) {
                    ToastUtil.getInstance().show("手机号不能为空");
                    return;
                }

                // Both fields are required in either mode; in quick mode the second field holds
                // the SMS code.
                if (password == null || password.isEmpty()) {
                    ToastUtil.getInstance().show("密码不能为空");
                    return;
                }

                // The same two inputs go to different presenter calls depending on the mode.
                if (this.loginMode == 1) {
                    loginPresenter.login(phoneNumber, password);
                    break;
                }

                if (this.loginMode == 0) {
                    loginPresenter.verifyCode(phoneNumber, password);
                    break;
                }

                break;

            case R.id.rl_shouji_kuaijie:
            // The quick-login row and the switch button both toggle the mode.
            case R.id.change_login_type_btn:
                toggleLoginMode();
                break;

            case R.id.iv_weixin_login:

                ThirdPartyLoginManager.getInstance().loginWeChat();
                break;

            case R.id.iv_qq_login:

                ThirdPartyLoginManager.getInstance().loginQq(LoginActivity.this);
                break;

            case R.id.iv_weibo_login:

                ThirdPartyLoginManager.getInstance().loginWeibo(LoginActivity.this);
                break;

            // Opens registration and closes this screen, so going back from registration does not
            // return here.
            case R.id.main_right_text:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStatusBarColor("#FFFFFF");
        setContentView(R.layout.activity_login);

        // The screen starts in password mode; the labels set below describe the quick mode the
        // user can switch to.
        loginMode = 1;

        phoneInput = (EditText) findViewById(R.id.login_name);
        passwordInput = (EditText) findViewById(R.id.login_password);
        phoneInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        loginButton = (Button) findViewById(R.id.login_submit_btn);

        logoView = (ImageView) findViewById(R.id.iv_log);
        logoView.setBackgroundResource(R.drawable.icon_logo);

        getCodeButton = (TextView) findViewById(R.id.tv_wangji_ma);
        // Empty in password mode, matching what toggleLoginMode sets for mode 1.
        getCodeButton.setText("");
        getCodeButton.setOnClickListener(this);

        weixinIcon = (ImageView) findViewById(R.id.iv_weixin_login);
        qqIcon = (ImageView) findViewById(R.id.iv_qq_login);
        weiboIcon = (ImageView) findViewById(R.id.iv_weibo_login);
        agreementIcon = (ImageView) findViewById(R.id.iv_xieyi_icon);

        weixinIcon.setBackgroundResource(R.drawable.login_weixin_icon);
        qqIcon.setBackgroundResource(R.drawable.login_qq_icon);
        weiboIcon.setBackgroundResource(R.drawable.login_weibo_icon);
        agreementIcon.setBackgroundResource(R.drawable.icon_xieyi_normal);

        middleText = (TextView) findViewById(R.id.tv_middle_text);
        titleView = (TextView) findViewById(R.id.main_title);

        middleText.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        agreementIcon.setOnClickListener(this);

        quickLoginLabel = (TextView) findViewById(R.id.tv_shouji_kuaijie);
        messageView = (TextView) findViewById(R.id.tv_message);
        backArrow = (ImageView) findViewById(R.id.iv_left_jiantou_icon);
        quickLoginRow = (RelativeLayout) findViewById(R.id.rl_shouji_kuaijie);
        switchLoginButton = (Button) findViewById(R.id.change_login_type_btn);

        quickLoginRow.setOnClickListener(this);
        backArrow.setBackgroundResource(R.drawable.icon_shouji_kuaijie);
        quickLoginLabel.setText("手机快速登录");
        switchLoginButton.setText("手机快速登录");
        switchLoginButton.setOnClickListener(this);

        loginPresenter = new LoginPresenter(this);

        phoneInput.setHint("请输入手机号");
        passwordInput.setHint("密码");

        loginButton.setOnClickListener(this);

        new TitleBarBuilder(this)
                .setTitle("账号登录")
                .setTitleBarColor("#ffffff")
                .setBackVisibility(View.VISIBLE)
                .setBackClickListener(this)
                .setRightText(14.4f, "#1f1f1f", "注册")
                .setRightTextClickListener(this);

        // The manager holds this callback until onDestroy clears it.
        ThirdPartyLoginManager.getInstance().setLoginCallback(loginCallback);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (loginPresenter != null) {

            loginPresenter.release();
            loginPresenter = null;
        }

        // Stops the manager from calling back into this destroyed activity.
        ThirdPartyLoginManager.getInstance().clearLoginCallback();

        // Cancels the timer so no tick posts work to a destroyed activity.
        stopCountdown();
    }

    /**
     * Attached to both inputs; any edit hides and clears the message shown by onCodeFailed.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            messageView.setVisibility(View.INVISIBLE);
            messageView.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
