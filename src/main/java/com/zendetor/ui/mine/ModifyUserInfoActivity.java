/*
 * Lets the signed-in user set a nickname, password, sex and avatar on one screen and sends them
 * together through ModifyUserInfoPresenter. onCreate binds the views, adds two TextWatchers that
 * cut the name and password at a weighted length, and asks for storage and camera permissions; the
 * answer comes back in onRequestPermissionsResult. Tapping the avatar opens PictureSelector with
 * request code 188, and onActivityResult stores the chosen file path in headerImagePath and shows
 * it. The sex rows set the shared sex field, and the submit button checks the inputs before
 * passing a parameter map and headerImagePath to modifyImages, whose outcome arrives in
 * onModifySuccess or onModifyFailed.
 */
package com.zendetor.ui.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.presenter.ModifyUserInfoPresenter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.PasswordValidator;
import com.zendetor.tool.PermissionConstants;
import com.zendetor.tool.PermissionUtils;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.PageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PageView so the presenter built in onCreate with this activity can report the result
 * of modifyImages back here.
 */
public class ModifyUserInfoActivity extends BaseActivity implements PageView {

    /**
     * Created in onCreate with this activity as its view; detached and set to null in onDestroy.
     */
    private ModifyUserInfoPresenter presenter;

    private Button submitButton;
    private EditText nameEdit;
    private EditText passwordEdit;
    private ImageView headerImage;
    /**
     * Path of the picked avatar file, set in onActivityResult from the cropped, compressed or
     * original path and sent with the form; it keeps its initial value if no picture was picked.
     */
    private String headerImagePath = "";
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private ImageView  maleIcon;
    private ImageView  femaleIcon;
    private TextView maleText;
    private TextView femaleText;
    /**
     * -1 until a sex row is tapped, then 0 for female or 1 for male; the submit step puts it in
     * the map unchanged.
     */
    private int sex = -1;

    /**
     * Set in onRequestPermissionsResult from the grant results of request code 3.
     */
    private boolean hasStoragePermission;//SD卡写入权限
    private boolean hasLocationPermission;//定位权限

    /**
     * Filled only by requestStorageAndCameraPermissions, which onCreate calls once, so it starts empty.
     */
    private List<String> permissionsToRequest = new ArrayList<>();
    /**
     * Result list of the last pick; it is passed to the picker's selectionMedia the next time the
     * gallery opens.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Application context taken in onCreate; the Glide call in onActivityResult loads the avatar
     * with it.
     */
    private Context context;

    /**
     * 显示去设置权限对话框
     *
     * @param message
     */
    private void showGoToSettingsDialog(String message) {
        // The dialog's button opens the system details page for this app, built as a package: URI
        // from getPackageName(), where refused permissions can be granted by hand.
        PermissionUtils.showAlert(this, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
    }

    /**
     * 请求存储和相机权限
     */
    private void requestStorageAndCameraPermissions() {
        // Runtime permissions exist only from Android 6.0 (API 23), so older versions ask nothing;
        // newer ones skip the request when storage write and camera are both granted already.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionUtils.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"})) {
            // Each call adds the still-denied permissions of one group to permissionsToRequest, so
            // only those are requested.
            PermissionUtils.collectDeniedPermissions(this, permissionsToRequest, PermissionConstants.STORAGE_PERMISSION);
            PermissionUtils.collectDeniedPermissions(this, permissionsToRequest, PermissionConstants.CAMERA_PERMISSION);

            if (permissionsToRequest.size() > 0) {
                // Request code 3 is the one onRequestPermissionsResult matches to set
                // hasStoragePermission.
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 3);
            }
        }
    }

    @Override
    public void onModifyFailed(int code) {

        // The error code is not shown; every failure gives the same toast.
        ToastUtil.getInstance().show("修改失败");

    }

    @Override
    public void onModifySuccess() {
        ToastUtil.getInstance().show("修改成功");
        // Closes the screen after the toast once the save succeeded.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns another result code and leaves the avatar unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 头像选择结果
                case 188:
                    // Only the first entry is used, because the loop breaks after one pass; the
                    // picker allows one image at most.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectedMedia) {
                        // The first branch wins whenever isCut() is true, whatever isCompressed() returns.
                        if ((media.isCut() && media.isCompressed())
                                || media.isCut()) {
                            headerImagePath = media.getCutPath();
                        } else if (media.isCompressed()) {
                            headerImagePath = media.getCompressPath();
                        } else {
                            headerImagePath = media.getPath();
                        }
                        break;
                    }
                    // Shows the chosen file in the avatar view; if the result list was empty, the
                    // loop never runs and headerImagePath keeps its previous value.
                    Glide.with(context)
                            .load(headerImagePath)
                            .into(headerImage);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Opens the gallery for exactly one image with the camera allowed, a 1:1 crop under a
            // round dimmed layer and compression; forResult(188) ties the reply to case 188 in
            // onActivityResult.
            case R.id.iv_header_view:
                // 打开图片选择器选择头像
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(1)
                        .previewImage(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .enableCrop(true)
                        .compress(true)
                        .glideOverride(100, 100)
                        .withAspectRatio(1, 1)
                        .isGif(false)
                        .freeStyleCropEnabled(false)
                        .circleDimmedLayer(true)
                        .showCropFrame(false)
                        .openClickSound(false)
                        .selectionMedia(selectedMedia)
                        .cropCompressQuality(10)
                        .minimumCompressSize(50)
                        .rotateEnabled(true)
                        .forResult(188);
                break;
            case R.id.ll_female:
                // Acts only when female is not already chosen: highlights the female icon and
                // text, greys the male ones and sets sex to 0.
                if(sex != 0) {
                    femaleIcon.setBackgroundResource(R.drawable.female_selected_icon);
                    maleIcon.setBackgroundResource(R.drawable.male_normal_icon);
                    maleText.setTextColor(Color.parseColor("#666666"));
                    femaleText.setTextColor(Color.parseColor("#a16f28"));
                    sex = 0;
                    ToastUtil.getInstance().show("女");
                }
                break;
            case R.id.ll_male:
                // Mirror of the female case: sets sex to 1 and swaps the highlight to the male
                // icon and text.
                if(sex !=1) {
                    sex = 1;
                    ToastUtil.getInstance().show("男");
                    maleIcon.setBackgroundResource(R.drawable.male_selected_icon);
                    femaleIcon.setBackgroundResource(R.drawable.female_normal_icon);
                    maleText.setTextColor(Color.parseColor("#a16f28"));
                    femaleText.setTextColor(Color.parseColor("#666666"));
                }
                break;
            case R.id.modify_submit:
                // The checks below run in order, so only the first failing one is shown as a
                // toast.
                String name = nameEdit.getText().toString();
                String password = passwordEdit.getText().toString();

                if (nameEdit == null || nameEdit.length() < 1) {
                    ToastUtil.getInstance().show("昵称不能为空");
                } else if (password == null || password.length() < 6) {
                    ToastUtil.getInstance().show("密码不能小于6位");
                }else if(!PasswordValidator.isValidPassword(password)){
                    ToastUtil.getInstance().show("密码由数字+字母组成");
                } else {
                    // The user id goes in as a String while sex stays an int; the avatar path
                    // travels separately as the second argument of modifyImages.
                    Map<String, Object> params = new HashMap<>();
                    params.put("user_id",String.valueOf(MyApplication.currentUser.id));
                    params.put("name",name);
                    params.put("password",password);
                    params.put("sex",this.sex);
                    presenter.modifyImages(params,headerImagePath);
                }
                break;
        }
    }

    /***
     * activity生命周期开始
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the Glide call in onActivityResult.
        context = getApplicationContext();
        setContentView(R.layout.activity_modify_user_info);

        nameEdit = (EditText) findViewById(R.id.et_name);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        submitButton = (Button) findViewById(R.id.modify_submit);
        headerImage = (ImageView) findViewById(R.id.iv_header_view);
        // Shows the default avatar drawable until a picture is chosen.
        Glide.with(this)
                .load(R.drawable.header_normal_icon)
                .into(headerImage);
        headerImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        submitButton.setText("完成");
        // Passing this makes the activity the PageView that receives onModifySuccess and
        // onModifyFailed.
        presenter = new ModifyUserInfoPresenter(this);
        femaleLayout = (LinearLayout) findViewById(R.id.ll_female);
        maleLayout = (LinearLayout) findViewById(R.id.ll_male);
        maleIcon = (ImageView) findViewById(R.id.iv_male);
        femaleIcon = (ImageView) findViewById(R.id.iv_female);
        maleText = (TextView) findViewById(R.id.tv_male);
        femaleText = (TextView) findViewById(R.id.tv_female);
        femaleLayout.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        nameEdit.setHint("昵称不超过8个汉字");
        // Weighs each character of the trimmed name: characters with codes from 32 to 122 count 1
        // and all others, Chinese characters among them, count 2; when the running sum first
        // passes 16 at index i, the field is set to the first i characters.
        nameEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable editable = nameEdit.getText();
                // Counting runs on the trimmed text, so whitespace at either end is not weighed,
                // and after a cut the field holds the trimmed text.
                String str = editable.toString().trim();
                int len = 0;
                // The cursor end is read before setText so it can be put back afterwards, clamped
                // to the shorter text.
                int selstart = Selection.getSelectionEnd(editable);
                for (int i = 0; i < str.length(); i++) {
                    char c = str.charAt(i);

                    // Example: eight Chinese characters weigh 16 and are kept; typing a ninth
                    // makes the sum 18 at index 8, so the field becomes its first 8 characters.
                    if (c<32 || c>122) {
                        len += 2;
                    } else {
                        len += 1;
                    }
                    if(len > 16) {
                        String newStr = str.substring(0, i);
                        nameEdit.setText(newStr);
                        editable = nameEdit.getText();
                        int newLen = editable.length();
                        if(selstart > newLen)
                        {
                            selstart = newLen;
                        }
                        Selection.setSelection(editable, selstart);
                        ToastUtil.getInstance().showAtOffset("最大长度为16个字符或8个汉字！",0);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        passwordEdit.setHint("输入6位以上密码，不超过12位");
        // Same weighting as the name watcher with a limit of 12: letters and digits fit 12
        // characters, while characters outside 32 to 122 fit 6; together with the submit check the
        // password ends up between 6 and 12 characters when it uses only letters and digits.
        passwordEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable editable = passwordEdit.getText();
                String str = editable.toString().trim();
                int len = 0;
                int selstart = Selection.getSelectionEnd(editable);
                for (int i = 0; i < str.length(); i++) {
                    char c = str.charAt(i);

                    if (c<32 || c>122) {
                        len += 2;
                    } else {
                        len += 1;
                    }
                    if(len > 12) {
                        String newStr = str.substring(0, i);
                        passwordEdit.setText(newStr);
                        editable = passwordEdit.getText();
                        int newLen = editable.length();
                        if(selstart > newLen)
                        {
                            selstart = newLen;
                        }
                        Selection.setSelection(editable, selstart);
                        ToastUtil.getInstance().showAtOffset("最大长度为12位！",0);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // Both sex options start grey, matching sex = -1.
        maleIcon.setBackgroundResource(R.drawable.male_normal_icon);
        femaleIcon.setBackgroundResource(R.drawable.female_normal_icon);
        maleText.setTextColor(Color.parseColor("#666666"));
        femaleText.setTextColor(Color.parseColor("#666666"));
        // Builds the title bar titled 基本资料 with its back button hidden.
        new TitleBarBuilder(this).setTitle("基本资料").setBackVisibility(View.GONE).build(this);

        // Permissions are requested on each onCreate; a refusal leads to the settings dialog
        // through onRequestPermissionsResult.
        requestStorageAndCameraPermissions();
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

    /**
     * 对请求权限结果的回调方法
     *
     * @param requestCode  请求code
     * @param permissions  权限数组
     * @param grantResults 允许结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Sets the location flag from the grant results of code 2; any refusal opens the
                // settings dialog with the translated gps_tips text.
                hasLocationPermission = PermissionUtils.allGranted(grantResults);
                if (!hasLocationPermission) {
                    showGoToSettingsDialog(CommonUtils.translate("gps_tips"));
                }
                break;
            case 3:
                // Answer to the request made with code 3 in requestStorageAndCameraPermissions; if
                // allGranted is false, the settings dialog shows the translated sdcard_tips text.
                hasStoragePermission = PermissionUtils.allGranted(grantResults);
                if (!hasStoragePermission) {
                    showGoToSettingsDialog(CommonUtils.translate("sdcard_tips"));
                }
                break;
        }
    }
}
