/*
 * Edits only the user's nickname: onCreate fills the field with the current name, and the title
 * bar's 完成 button sends it through ModifyUserInfoPresenter.modifyName. The presenter answers
 * through onModifySuccess, which closes the screen, or onModifyFailed, which shows a toast.
 */
package com.zendetor.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.presenter.ModifyUserInfoPresenter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.PageView;

public class ModifyUserNameActivity extends BaseActivity implements PageView {
    private EditText nameEdit;

    private RelativeLayout clearButtonLayout;

    private ImageView clearIcon;

    /**
     * Created at the end of onCreate with this activity as its view and detached in onDestroy.
     */
    private ModifyUserInfoPresenter presenter;

    /**
     * 修改昵称失败回调
     *
     * @param errorCode 错误码
     */
    @Override
    public void onModifyFailed(int errorCode) {
        // Every error code gets the same message.
        ToastUtil.getInstance().show("修改昵称失败");
    }

    /***
     * 修改昵称成功回调
     */
    @Override
    public void onModifySuccess() {
        // Closes the screen, then shows the success toast.
        finish();
        ToastUtil.getInstance().show("修改昵称成功");
    }

    /**
     * 点击事件
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rl_iv_delete:
                // Empties the whole field; the click listener sits on the row around the delete
                // icon.
                nameEdit.setText("");
                break;
            // Id of the title bar's right "完成" button, whose clicks arrive here through
            // setRightButtonClickListener.
            case R.id.btn_main_right:
                String name = nameEdit.getText().toString();
                // Only emptiness is checked, so a name made of spaces passes.
                if (name == null || name.length() < 1) {
                    ToastUtil.getInstance().show("昵称不能为空");

                } else if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                } else {
                    // Reached only with a non-empty name and a logged-in user.
                    presenter.modifyName(MyApplication.currentUser.id, name);
                }
                break;
        }
    }

    /**
     * activity生命周期开始
     *
     * @param savedInstanceState 生命周期开始参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Matches the status bar to the #f4f4f4 title bar built below.
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_midify_user_name);
        nameEdit = (EditText) findViewById(R.id.input_name_comment);
        clearButtonLayout = (RelativeLayout) findViewById(R.id.rl_iv_delete);
        clearIcon = (ImageView) findViewById(R.id.iv_delete);
        clearIcon.setBackgroundResource(R.drawable.icon_delete);
        clearButtonLayout.setOnClickListener(this);
        if (MyApplication.currentUser != null) {
            nameEdit.setText(MyApplication.currentUser.name);
            // Puts the cursor after the prefilled name so typing continues at its end; without a
            // logged-in user the field starts as the layout defines it.
            nameEdit.setSelection(MyApplication.currentUser.name.length());
        }

        // Builds the title bar with a right-hand 完成 button whose listener is this activity, so its
        // clicks reach onClick as btn_main_right.
        new TitleBarBuilder(this).setTitle("设置昵称").setTitleBarColor("#f4f4f4").
                setRightButton(R.drawable.fabu_btn_bg, DensityUtil.dpToPx(44.0F), DensityUtil.dpToPx(29.0F), "完成", "#ffffff").
                setRightButtonClickListener(this).build(this);

        presenter = new ModifyUserInfoPresenter(this);
    }

    /**
     * activity生命周期结束
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        CommonUtils.fixInputMethodLeak(this);

        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }
}
