/*
 * Change-password form. onClick checks the three fields in order and then sends the current user's
 * id, as a string, with the old and new passwords to ModifyUserInfoPresenter.modifyPassword.
 * Success closes the screen with a toast, and failure shows a toast and keeps the typed input.
 */
package com.zendetor.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.presenter.ModifyUserInfoPresenter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.PageView;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends BaseActivity implements PageView{

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    private ModifyUserInfoPresenter userPresenter;

    /**
     * The failure code is not used, so every failure shows the same message.
     */
    @Override
    public void onModifyFailed(int code) {
        ToastUtil.getInstance().show("修改密码失败");
    }

    @Override
    public void onModifySuccess() {
        // On success the screen closes; the toast comes from the ToastUtil instance, not from this
        // activity's views.
        finish();
        ToastUtil.getInstance().show("修改密码成功");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.btn_submit:
                String oldPassword = oldPasswordEdit.getText().toString();
                String newPassword = newPasswordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();
                // Checks stop at the first problem: empty old password, then empty new, then empty
                // confirmation, then a mismatch. For example, new "abc" with confirmation "abd"
                // passes the first three checks, shows the mismatch toast and sends nothing.
                if (oldPassword == null || oldPassword.length() < 1){
                    ToastUtil.getInstance().show("请输入原密码");
                    return;
                }
                if (newPassword == null || newPassword.length() < 1){
                    ToastUtil.getInstance().show("请输入新密码");
                    return;
                }
                if (confirmPassword == null || confirmPassword.length() < 1){
                    ToastUtil.getInstance().show("请输入确认新密码");
                    return;
                }
                // equals compares exactly, with no trimming, so a trailing space in one field
                // makes the two differ.
                if (!newPassword.equals(confirmPassword)){
                    ToastUtil.getInstance().show("新密码跟确认密码不一致");
                    return;
                }
                // The id is converted to a String for this call.
                userPresenter.modifyPassword(String.valueOf(MyApplication.currentUser.id), oldPassword, newPassword);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_login_password);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_login_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_re_new_login_password);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // onClick handles only btn_submit; other ids fall through to the default case after
        // BaseActivity's handling.
        submitButton.setOnClickListener(this);
        submitButton.setTypeface(MyApplication.secondaryTypeface);
        oldPasswordEdit.setHint("旧密码");
        newPasswordEdit.setHint("输入新密码");
        confirmPasswordEdit.setHint("确认新密码");
        new TitleBarBuilder(this).setTitle("修改密码").setTitleBarColor("#f4f4f4").setBackClickListener(this);
        userPresenter = new ModifyUserInfoPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The input-method helper runs after super.onDestroy, and the presenter is then detached
        // and dropped.
        CommonUtils.fixInputMethodLeak(this);
        if (userPresenter != null){
            userPresenter.detach();
            userPresenter = null;
        }
    }
}
