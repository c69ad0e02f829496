/*
 * Profile editing screen with rows for avatar, name, signature and sex. onResume refills every row
 * from MyApplication.currentUser, so values saved in the name, signature and sex screens it opens
 * show up on return. Tapping the avatar row opens PictureSelector for one square-cropped,
 * compressed image, with request code 188. onActivityResult then picks a file path, shows that
 * file at once and sends it with the user id to ModifyUserInfoPresenter.modifyImages. The
 * presenter's answer arrives in onModifySuccess or onModifyFailed. The presenter is made in
 * onCreate and detached in onDestroy.
 */
package com.zendetor.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.presenter.ModifyUserInfoPresenter;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.PageView;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.luck.picture.lib.PictureSelector;

public class ModificationActivity extends BaseActivity implements PageView{
	
	private RelativeLayout headerLayout; //头像
	private ImageView headerIcon;
	private RelativeLayout nameLayout;	//修改用户名
	private ImageView arrowIcon;
	private ImageView arrowIcon1;
	private TextView nameText;
	private RelativeLayout signatureLayout;	//个性签名
	private ImageView arrowIcon2;
	private TextView signatureText;
	private RelativeLayout sexLayout;	//修改性别
	private ImageView arrowIcon3;
	private TextView sexText;
    private ModifyUserInfoPresenter userPresenter;

	/**
	 * Result of the last pick, handed back to the picker as the pre-selected media the next time
	 * it opens.
	 */
	private List<LocalMedia> selectedMedia = new ArrayList<>();
	/**
	 * File path of the chosen avatar. It stays empty until a picker result is handled.
	 */
	private String avatarPath = "";

	/**
	 * Finds the four rows and sets this activity as their click listener, and onClick tells them
	 * apart by view id. It also sets the same right-arrow background on all four arrow icons.
	 */
	private void initViews(){
		headerLayout = (RelativeLayout)findViewById(R.id.rl_modify_header_img);
		nameLayout = (RelativeLayout)findViewById(R.id.rl_modify_name);
		signatureLayout = (RelativeLayout)findViewById(R.id.rl_modify_signature);
		sexLayout = (RelativeLayout)findViewById(R.id.rl_modify_sex);
		headerIcon = (ImageView)findViewById(R.id.iv_header_icon);
		
		headerLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		signatureLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		
		nameText = (TextView)findViewById(R.id.tv_name);
		signatureText = (TextView)findViewById(R.id.tv_signature);
		sexText = (TextView)findViewById(R.id.tv_sex);


		arrowIcon = (ImageView)findViewById(R.id.iv_left_jiantou);
		arrowIcon1 = (ImageView)findViewById(R.id.iv_left_jiantou_1);
		arrowIcon2 = (ImageView)findViewById(R.id.iv_left_jiantou_2);
		arrowIcon3 = (ImageView)findViewById(R.id.iv_left_jiantou_3);
		
		arrowIcon.setBackgroundResource(R.drawable.icon_xiangyou_jiantou);
		arrowIcon1.setBackgroundResource(R.drawable.icon_xiangyou_jiantou);
		arrowIcon2.setBackgroundResource(R.drawable.icon_xiangyou_jiantou);
		arrowIcon3.setBackgroundResource(R.drawable.icon_xiangyou_jiantou);

		
		
	}

	/**
	 * 打开图片选择器
	 */
	private void openPictureSelector() {
		// One image only (minimum and maximum both 1), cropped 1:1 under a circular dim layer,
		// with the camera offered. The request code 188 must match the case in onActivityResult.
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
				.selectionMedia(selectedMedia)//已选择的作品
				.cropCompressQuality(10)
				.minimumCompressSize(50)
				.rotateEnabled(true)
				.forResult(188);//回调code
	}

	/**
	 * A failed avatar change is reported here and a successful one in onModifySuccess. Both redisplay
	 * currentUser.avator, so after a failure the stored avatar replaces the local preview.
	 */
	@Override
	public void onModifyFailed(int code) {
        ToastUtil.getInstance().show("修改头像失败");
        ImageLoader.loadAvatar(this, MyApplication.currentUser.avator, headerIcon);
	}

	@Override
	public void onModifySuccess() {
        ToastUtil.getInstance().show("修改头像成功");
        ImageLoader.loadAvatar(this, MyApplication.currentUser.avator, headerIcon);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or any result other than RESULT_OK, leaves the avatar and the
		// selection as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 188:
					selectedMedia = PictureSelector.obtainMultipleResult(data);
					// Every branch breaks, so only the first selected item is used. Its crop path
					// wins, then its compressed path, then its original path. With cropping on, a
					// cropped pick gives the crop path.
					for (LocalMedia media : selectedMedia) {
						if (media.isCut()) {
							avatarPath = media.getCutPath();
							break;
						} else if (media.isCut() && media.isCompressed()){
							avatarPath = media.getCutPath();
							break;
						} else if (media.isCompressed()){
							avatarPath = media.getCompressPath();
							break;
						} else {
							avatarPath = media.getPath();
							break;
						}
					}
                    // Shows the local file as a preview before the upload ends. Either presenter
                    // callback then reloads currentUser.avator over it.
                    ImageLoader.loadAvatar(this, avatarPath, headerIcon);
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Only the user id goes in the params map, and the image path is passed as a
                    // separate argument.
                    params.put("user_id", MyApplication.currentUser.id);
                    userPresenter.modifyImages(params, avatarPath);
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		// Only the avatar row is handled here. The other three rows each open their own editing
		// screen.
		case R.id.rl_modify_header_img:
			openPictureSelector();
			break;
		
		case R.id.rl_modify_name:
			startActivity(new Intent(ModificationActivity.this,ModifyUserNameActivity.class));
			break;
			
		case R.id.rl_modify_signature:
			startActivity(new Intent(ModificationActivity.this,ModifySignatrueActivity.class));
			break;
		
		case R.id.rl_modify_sex:
			startActivity(new Intent(ModificationActivity.this,ModifyUserSexActivity.class));
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification);
        initViews();
        userPresenter = new ModifyUserInfoPresenter(this);
        new TitleBarBuilder(this).setTitle("修改资料").setTitleBarColor("#f4f4f4")
                .setBackClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userPresenter != null){
            userPresenter.detach();
            userPresenter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate. While currentUser is null, the
        // rows keep whatever they showed before.
        if (MyApplication.currentUser != null) {
            nameText.setText(MyApplication.currentUser.name);
            // A sex value of 0 shows 女, and any other value shows 男.
            if (MyApplication.currentUser.sex == 0){
                sexText.setText("女");
            }else{
                sexText.setText("男");
            }
            signatureText.setText(MyApplication.currentUser.signature);
            // A null or empty avatar string falls back to the header_img_bg background instead of
            // loading an image.
            if(MyApplication.currentUser.avator != null && MyApplication.currentUser.avator.length() > 0) {
                ImageLoader.loadAvatar(this, MyApplication.currentUser.avator, headerIcon);
            }else{
                headerIcon.setBackgroundResource(R.drawable.header_img_bg);
            }
        }
    }
}
