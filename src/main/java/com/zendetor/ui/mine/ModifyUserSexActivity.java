/*
 * Lets the user pick male or female and saves the choice through
 * ModifyUserInfoPresenter.modifySex. onCreate marks the current user's sex, the two rows change
 * selectedSex and which check mark is visible, and the title bar's 完成 button sends selectedSex.
 * The presenter reports back through onModifySuccess, which closes the screen, or onModifyFailed.
 */
package com.zendetor.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.presenter.ModifyUserInfoPresenter;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.PageView;

public class ModifyUserSexActivity extends BaseActivity implements PageView {
    private ModifyUserInfoPresenter presenter;

    private RelativeLayout maleLayout;
    private RelativeLayout femaleLayout;
    private ImageView maleCheck;
    private ImageView femaleCheck;

    /**
     * -1 until set: onCreate sets it from the current user, and the rows set 1 for male or 0 for
     * female; with no logged-in user it stays -1 until a row is tapped.
     */
    private int selectedSex = -1;

    /**
     * 修改性别失败回调
     *
     * @param errorCode 错误码
     */
    @Override
    public void onModifyFailed(int errorCode) {
        // Every error code gets the same message.
        ToastUtil.getInstance().show("修改性别失败");
    }

    /***
     * 修改性别成功回调
     */
    @Override
    public void onModifySuccess() {
        // Closes the screen, then shows the success toast.
        finish();
        ToastUtil.getInstance().show("修改性别成功");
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
            case R.id.rl_modify_sex_male:
                // A row tap only changes the local choice and the visible check mark; nothing is
                // sent until 完成 is pressed.
                selectedSex = 1;
                femaleCheck.setVisibility(View.GONE);
                maleCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_modify_sex_female:
                selectedSex = 0;
                femaleCheck.setVisibility(View.VISIBLE);
                maleCheck.setVisibility(View.GONE);
                break;
            // Sends selectedSex as is; without a logged-in user nothing is sent.
            case R.id.btn_main_right:
                if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                    break;
                }
                presenter.modifySex(MyApplication.currentUser.id, selectedSex);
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
        setStatusBarColor("#f4f4f4");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_sex);
        femaleCheck = (ImageView) findViewById(R.id.iv_icon_female);
        maleCheck = (ImageView) findViewById(R.id.iv_icon_male);
        // Both check marks use the same drawable, so only their visibility shows which sex is
        // chosen.
        femaleCheck.setBackgroundResource(R.drawable.icon_select_sex);
        maleCheck.setBackgroundResource(R.drawable.icon_select_sex);
        maleLayout = (RelativeLayout) findViewById(R.id.rl_modify_sex_male);
        femaleLayout = (RelativeLayout) findViewById(R.id.rl_modify_sex_female);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        if (MyApplication.currentUser != null) {
            // Stored sex 0 selects female; every other value selects male.
            if (MyApplication.currentUser.sex == 0) {
                selectedSex = 0;
                femaleCheck.setVisibility(View.VISIBLE);
                maleCheck.setVisibility(View.GONE);
            } else {
                selectedSex = 1;
                femaleCheck.setVisibility(View.GONE);
                maleCheck.setVisibility(View.VISIBLE);
            }
        }

        // The right 完成 button's clicks come to onClick with the id btn_main_right.
        new TitleBarBuilder(this).setTitle("设置性别").setTitleBarColor("#f4f4f4").
                setRightButton(R.drawable.fabu_btn_bg, DensityUtil.dpToPx(44.0F), DensityUtil.dpToPx(29.0F), "完成", "#ffffff").
                setRightButtonClickListener(this).build(this);

        // Passing this makes the activity the PageView that receives the modifySex result.
        presenter = new ModifyUserInfoPresenter(this);
    }

    /**
     * activity生命周期结束
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }
}
