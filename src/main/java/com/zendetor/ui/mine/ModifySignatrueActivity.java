/*
 * Signature editor. It fills the field from currentUser.signature, keeps an "n/30" counter below
 * it and cuts the text once it passes 30 characters. The "完成" title-bar button sends the field's
 * untrimmed text with the user id to ModifyUserInfoPresenter.modifySignature. Success closes the
 * screen and failure shows a toast.
 */
package com.zendetor.ui.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.presenter.ModifyUserInfoPresenter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.PageView;

/**
 * 个性签名页面
 */
public class ModifySignatrueActivity extends BaseActivity implements PageView {

    private ModifyUserInfoPresenter userPresenter;
    private EditText signatureEdit;
    private TextView countText;
    /**
     * Does two things: afterTextChanged warns about length, and onTextChanged updates the counter
     * and truncates.
     */
    TextWatcher signatureWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the untrimmed length, while the counter uses trimmed text. Leading or
            // trailing spaces can therefore bring up the warning while the counter still shows 30
            // or less.
            if (s.length() > 30){
                ToastUtil.getInstance().showAtOffset("最大长度为30字！", 0);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Editable editable = signatureEdit.getText();
            String str = editable.toString().trim();
            // The cursor's end is read before any setText, so it can be put back after the text is
            // cut.
            int selEndIndex = Selection.getSelectionEnd(editable);
            int strCount = 0;
            // One count per char of the String, so a surrogate pair counts as two. For a trimmed
            // length of 12 the counter ends at "12/30". If the trimmed text is empty, the loop
            // does not run and the counter shows "0/30".
            countText.setText("0/30");
            for (int i = 0; i < str.length(); i++) {
                strCount++;
                countText.setText(String.valueOf(strCount) + "/30");
                // 超过30字时截断并恢复光标位置
                if (strCount > 30) {
                    // strCount equals i + 1, so the cut happens at i = 30 and keeps the first 30
                    // characters of the trimmed text.
                    String newStr = str.substring(0,i);
                    // setText fires this watcher again for the shorter text, which recounts it and
                    // sets the counter to match.
                    signatureEdit.setText(newStr);
                    editable = signatureEdit.getText();

                    int newLen = editable.length();
                    // Keeps the cursor within the cut text. For example, a cursor at 33 moves to
                    // 30 when the text is cut to 30.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }
        }
    };

    @Override
    public void onModifyFailed(int code) {
        ToastUtil.getInstance().show("修改个性签名失败");
    }

    @Override
    public void onModifySuccess() {
        finish();
        ToastUtil.getInstance().show("修改个性签名成功");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            // Id of the "完成" button added through TitleBarBuilder.setRightButton.
            case R.id.btn_main_right:
                String signature = signatureEdit.getText().toString();
                // With no logged-in user, nothing is sent and the screen stays open.
                if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                    break;
                }
                userPresenter.modifySignature(MyApplication.currentUser.id, signature);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_signatrue);
        signatureEdit = (EditText)findViewById(R.id.et_signature);
        signatureEdit.addTextChangedListener(signatureWatcher);
        countText = (TextView)findViewById(R.id.tv_num);
        // The starting counter value. If a stored signature is set below, the watcher replaces it.
        countText.setText("0/30");
        new TitleBarBuilder(this).setTitle("设置个性签名").setTitleBarColor("#f4f4f4").
                setRightButton(R.drawable.fabu_btn_bg, DensityUtil.dpToPx(44.0F), DensityUtil.dpToPx(29.0F),
                "完成", "#ffffff").setRightButtonClickListener(this)
                .setBackClickListener(this);
        userPresenter = new ModifyUserInfoPresenter(this);
        if (MyApplication.currentUser != null) {
            if (MyApplication.currentUser.signature != null) {
                // Set after countText is found, so the watcher that this setText fires can update
                // the counter.
                signatureEdit.setText(MyApplication.currentUser.signature);
                // Puts the cursor at the end of the loaded signature.
                signatureEdit.setSelection(MyApplication.currentUser.signature.length());
            }
        }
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
