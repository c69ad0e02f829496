/*
 * Registers a user by phone number. The user asks for a verification code, must wait out a
 * 60-second countdown before asking again, and then submits the phone number with the code.
 * onClick validates the input and calls LoginPresenter2 (sendCode, verifyCode), which reports back
 * through onCodeSent, onCodeFailed, onRegisterSuccess and onRegisterFailed. onCodeSent starts the
 * countdown, which runs on a java.util.Timer thread and posts each tick to the UI thread. timer,
 * timerTask and second are shared by startTime, the tick and stopTimer, and stopTimer returns all
 * three to their starting state.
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
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.presenter.LoginPresenter2;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.PagerView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements PagerView {

    private EditText phoneNumEditText;

    private EditText yanzhengmaEditText;

    private Button submitBtn;

    private LoginPresenter2 loginPresenter;

    private ImageView logImageView;

    private TextView getYanzhengmaTextView;

    private ImageView weiXinImageView;

    private ImageView qqImageView;

    private ImageView weiboImageView;

    private ImageView xieyiImageView;

    private TextView tvMiddleText;

    private TextView messageTextView;

    /**
     * Created here for the first countdown. stopTimer cancels it and sets it to null, and
     * startTime builds a new one, because a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();

    /**
     * Seconds left in the countdown. Each tick lowers it by one, and stopTimer puts it back to 60.
     */
    private int second = 60;

    /**
     * Null until the first countdown. A TimerTask can be scheduled only once, so stopTimer drops
     * it and startTime makes a fresh one.
     */
    TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("#FFFFFF");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phoneNumEditText = (EditText) findViewById(R.id.edit_phone);
        yanzhengmaEditText = (EditText) findViewById(R.id.edit_yanzhenma);
        // One watcher serves both fields.
        phoneNumEditText.addTextChangedListener(textWatcher);
        yanzhengmaEditText.addTextChangedListener(textWatcher);

        getYanzhengmaTextView = (TextView) findViewById(R.id.tv_yanzhen_ma);
        getYanzhengmaTextView.setOnClickListener(this);

        submitBtn = (Button) findViewById(R.id.submit);
        logImageView = (ImageView) findViewById(R.id.iv_log);
        logImageView.setBackgroundResource(R.drawable.icon_logo);

        weiXinImageView = (ImageView) findViewById(R.id.iv_weixin_login);
        qqImageView = (ImageView) findViewById(R.id.iv_qq_login);
        weiboImageView = (ImageView) findViewById(R.id.iv_weibo_login);

        xieyiImageView = (ImageView) findViewById(R.id.iv_xieyi_icon);
        messageTextView = (TextView) findViewById(R.id.tv_message);

        weiXinImageView.setBackgroundResource(R.drawable.login_weixin_icon);
        qqImageView.setBackgroundResource(R.drawable.login_qq_icon);
        weiboImageView.setBackgroundResource(R.drawable.login_weibo_icon);
        xieyiImageView.setBackgroundResource(R.drawable.icon_xieyi_normal);

        tvMiddleText = (TextView) findViewById(R.id.tv_middle_text);
        tvMiddleText.setOnClickListener(this);
        weiXinImageView.setOnClickListener(this);
        qqImageView.setOnClickListener(this);
        weiboImageView.setOnClickListener(this);
        xieyiImageView.setOnClickListener(this);

        getYanzhengmaTextView.setText("获取验证码");
        phoneNumEditText.setHint("请输入手机号");
        yanzhengmaEditText.setHint("验证码");
        submitBtn.setText("下一步");
        // The submit button, the code link and the title bar's right text all route their taps
        // into onClick.
        submitBtn.setOnClickListener(this);

        loginPresenter = new LoginPresenter2(this);
        new TitleBarBuilder(this).
                setTitle("注册").
                setTitleBarColor("#ffffff").
                showRightView().
                setBackClickListener(this).
                setRightText(14.4f, "#1f1f1f", "登录").
                setRightTextClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.fixInputMethodLeak(this);
        if (null != loginPresenter) {
            loginPresenter.detachView();
            loginPresenter = null;
        }
        // Cancelling here stops the Timer thread, so no further ticks are posted to the closed
        // screen.
        stopTimer();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Any edit to either field hides the server message set by onCodeFailed.
            messageTextView.setVisibility(View.INVISIBLE);
            messageTextView.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void startTime() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = getTimerTask();
        }
        // The first tick comes after one second, then one tick follows every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    // counts down once per second until the code can be requested again
    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // run() executes on the Timer's own thread, so each tick is posted to the UI
                // thread. second is changed only there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        second--;
                        // Starting from 60, the first tick shows "59重新获取". The 60th tick brings
                        // second to 0, and the branch below stops the timer, resets second to 60
                        // and restores the label, colour and clickability.
                        getYanzhengmaTextView.setText(String.valueOf(second) + "重新获取");
                        getYanzhengmaTextView.setTextColor(Color.parseColor("#999999"));
                        getYanzhengmaTextView.setClickable(false);
                        if (second < 1) {
                            // stopTimer cancels the Timer from inside its own task. The current
                            // tick still runs to its end.
                            stopTimer();
                            getYanzhengmaTextView.setClickable(true);
                            getYanzhengmaTextView.setTextColor(Color.parseColor("#944c00"));
                            getYanzhengmaTextView.setText("获取验证码");
                        }
                    }
                });
            }
        };
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Reset so the next countdown again starts from 60.
        second = 60;
    }

    @Override
    public void onRegisterFailed(int code) {
        // The error code is not shown. Every failure gets the same toast.
        ToastUtil.getInstance().show("注册失败");
    }

    /**
     * Shows the server's message, or the network failure, below the form; a code can be asked for
     * again.
     */
    @Override
    public void onCodeFailed(int code, String message) {
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(message);
        // A running countdown is left untouched here.
        getYanzhengmaTextView.setClickable(true);
    }

    @Override
    public void onRegisterSuccess() {
        ToastUtil.getInstance().show("注册成功");
        // finish() removes the form from the back stack, so going back from ModifyUserInfoActivity
        // skips it.
        startActivity(new Intent(RegisterActivity.this, ModifyUserInfoActivity.class));
        finish();
    }

    @Override
    public void onCodeSent() {
        // The countdown starts only when the presenter confirms that the code was sent. Until then
        // the link stays unclickable from the tap in onClick.
        startTime();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.main_right_text:
                // Switching to login also finishes this screen, so the two screens do not stack.
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.tv_yanzhen_ma:
                // The number is trimmed of surrounding spaces before it is checked and sent.
                String phoneNum = phoneNumEditText.getText().toString().trim();
                if (!CommonUtils.isValidPhoneNumber(phoneNum)) {
                    ToastUtil.getInstance().show("手机号格式不正确");
                    return;
                }
                loginPresenter.sendCode(phoneNum);
                // Stays unclickable while the request runs. The countdown turns it back on when it
                // reaches 0, a refusal or a failed request (onCodeFailed) at once.
                getYanzhengmaTextView.setClickable(false);
                break;
            case R.id.submit:
                phoneNum = phoneNumEditText.getText().toString().trim();
                if (!CommonUtils.isValidPhoneNumber(phoneNum)) {
                    ToastUtil.getInstance().show("手机号格式不正确");
                    return;
                }
                // Unlike the phone number, the code is taken untrimmed.
                String yzCode = yanzhengmaEditText.getText().toString();
                if (phoneNum == null || phoneNum.isEmpty()) {
                    ToastUtil.getInstance().show("手机号不能为空");
                    return;
                }

                if (yzCode == null || yzCode.isEmpty()) {
                    ToastUtil.getInstance().show("验证码不能为空");
                    return;
                }
                // The presenter receives both values in one map, under the keys "phone" and
                // "code".
                Map<String, String> map = new HashMap<>();
                map.put("phone", phoneNum);
                map.put("code", yzCode);
                loginPresenter.verifyCode(map);

                break;
        }
    }
}
