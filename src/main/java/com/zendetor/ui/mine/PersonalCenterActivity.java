/*
 * Shows the personal center screen and its menu rows, which lead to other screens. For a logged-in
 * user it shows the name, avatar, VIP flag, follow counts and signature; with nobody logged in it
 * shows placeholder texts. onResume picks between the two from MyApplication.currentUser: it draws
 * the cached user at once and asks PersonalCenterPresenter2 for fresh data, which comes back
 * through showUser. While no user with a name is logged in, onClick sends every tap except the
 * login text and back to RegisterActivity. Logout goes through the presenter, and onLogoutSuccess
 * clears the global user and redraws the placeholders.
 */
package com.zendetor.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.presenter.PersonalCenterPresenter2;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.UserView;
import com.zendetor.ui.community.UserCenterActivity;
import com.zendetor.view.GuzhenHeader;
import com.gyf.immersionbar.ImmersionBar;

public class PersonalCenterActivity extends BaseActivity implements UserView {
	private Context mContext;

	private TextView loginAndRegisterText;
	private LinearLayout modifyPsdLinearLayout, collectLinearLayout, communityLinearLayout, historyNewsLinearLayout;
	private LinearLayout feedBackLinearLayout, accountSettingsLinearLayout;
	private TextView tvConfirm;
	private PersonalCenterPresenter2 presenter;
	private RelativeLayout topParent;
	private ImageView topBgImageView;
	private GuzhenHeader userHeader;
    private TextView guanzhuTxt;
    private TextView fensiTxt;
    private ImageView lineImageView;
    private TextView tvSignature;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusBarColor("");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_personal_center);
		mContext = this;
		initView();
	}

	private void initView(){
	    topParent = (RelativeLayout) findViewById(R.id.rl_top_parent);
	    topBgImageView = (ImageView) findViewById(R.id.iv_top_bg);
	    userHeader = (GuzhenHeader) findViewById(R.id.user_header);
	    userHeader.setBackgroundResource(R.drawable.personal_center_header);
	    topBgImageView.setBackgroundResource(R.drawable.personal_center_bg);

		//login and register
		loginAndRegisterText = (TextView) findViewById(R.id.login_and_register_text);
		// Every row and button below registers this activity as its listener, so all taps arrive
		// in onClick.
		loginAndRegisterText.setOnClickListener(this);
		//账户关联
		accountSettingsLinearLayout = (LinearLayout) findViewById(R.id.ll_account_settings);
		accountSettingsLinearLayout.setOnClickListener(this);
		//修改密码
		modifyPsdLinearLayout = (LinearLayout) findViewById(R.id.ll_modify_psd);
		modifyPsdLinearLayout.setOnClickListener(this);
		//退出
		tvConfirm = (TextView) findViewById(R.id.tv_logout_btn);
		tvConfirm.setOnClickListener(this);

		//我的收藏
		collectLinearLayout = (LinearLayout) findViewById(R.id.ll_my_collection);
		collectLinearLayout.setOnClickListener(this);

		//历史消息
		historyNewsLinearLayout = (LinearLayout) findViewById(R.id.ll_history_news);
		historyNewsLinearLayout.setOnClickListener(this);

		//我的社区
		communityLinearLayout = (LinearLayout) findViewById(R.id.ll_my_community);
		communityLinearLayout.setOnClickListener(this);

		//意见反馈
		feedBackLinearLayout = (LinearLayout) findViewById(R.id.ll_feed_back);
		feedBackLinearLayout.setOnClickListener(this);

		// keep the top area below the status bar
		RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topParent.getLayoutParams();
		ImmersionBar.with(this);
		topLayoutParams.topMargin = ImmersionBar.getStatusBarHeight(this);
		topParent.setLayoutParams(topLayoutParams);

		// The presenter's callbacks (showUser, onLogoutSuccess, onLogoutFailed) draw into the
		// views looked up above.
		presenter = new PersonalCenterPresenter2(this);

		// The back button and the right edit button both report to onClick. The edit icon is 19 ×
		// 19 dp, converted to pixels.
		new TitleBarBuilder(this).
				setBackClickListener(this).
				showRightView().
				setRightButton(R.drawable.edit_icon, DensityUtil.dpToPx(19.0F), DensityUtil.dpToPx(19.0F), "", "#ffffff").
				setRightButtonClickListener(this).
				setBackVisibility(View.VISIBLE);

        guanzhuTxt = (TextView) findViewById(R.id.tv_guanzhu_btn);
        guanzhuTxt.setOnClickListener(this);

        fensiTxt = (TextView) findViewById(R.id.tv_fensi_btn);
        fensiTxt.setOnClickListener(this);

		lineImageView = (ImageView) findViewById(R.id.iv_line_hua);
		lineImageView.setBackgroundResource(R.drawable.icon_hua);

		tvSignature = (TextView)findViewById(R.id.tv_signature);

		// Placeholders are drawn first. onResume replaces them when a user is logged in.
		showDefaultInfo();
	}

	private void showUserInfo(GBUserDetialInfo userInfo){
		loginAndRegisterText.setText(userInfo.name);
		// An avatar path that is null or empty falls back to the bundled default image.
		if(null != userInfo.avator && userInfo.avator.length() > 0){
			ImageLoader.loadAvatar(this, userInfo.avator, userHeader.getHeader());
		}else{
			ImageLoader.loadAvatar(this, R.drawable.defaut_avator, userHeader.getHeader());
		}
		// A group_id above 0 shows the VIP badge at 18 dp. A group_id of 0 or below hides the
		// badge with GONE, so it takes no space.
		if(userInfo.group_id > 0){
			userHeader.getHeaderFlag().setVisibility(View.VISIBLE);
			userHeader.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
			userHeader.setHeaderFlagSize(DensityUtil.dpToPx(18.0F));
		}else{
			userHeader.getHeaderFlag().setVisibility(View.GONE);
		}
		// Each count appears in brackets after its label. For example, a follower_count of 12
		// gives "关注(12)". 关注 reads follower_count and 粉丝 reads followed_count.
		guanzhuTxt.setText("关注"+ "(" + userInfo.follower_count+ ")");
		fensiTxt.setText("粉丝"+ "(" + userInfo.followed_count+ ")");
		tvSignature.setText(userInfo.signature);
	}

	/**
	 * Used at start, after logout and whenever onResume finds no logged-in user. The labels are
	 * shown without counts.
	 */
	private void showDefaultInfo(){
		ImageLoader.loadAvatar(this, R.drawable.defaut_avator, userHeader.getHeader());
		userHeader.getHeaderFlag().setVisibility(View.GONE);
		tvSignature.setText("个性签名");
		loginAndRegisterText.setText("登录 / 注册");
		guanzhuTxt.setText("关注");
		fensiTxt.setText("粉丝");
	}
	@Override
	public void onClick(View view) {
		// super.onClick runs first for every tap, including taps that then reach the switch below.
		super.onClick(view);
		// && binds tighter than ||, so the switch runs when a named user is logged in, or for the
		// login text or back tap in any state. Any other tap while logged out opens
		// RegisterActivity instead.
		if (MyApplication.currentUser != null && MyApplication.currentUser.name.length() != 0 || view.getId() == R.id.login_and_register_text|| view.getId() == R.id.rl_back_parent) {
			switch(view.getId()){
				case R.id.login_and_register_text:
					// The login text opens registration only while logged out. For a logged-in
					// user, tapping the name does nothing.
					if (MyApplication.currentUser == null || MyApplication.currentUser.name.length() == 0) {
						startActivity(new Intent(this, RegisterActivity.class));
					}
					break;
				case R.id.tv_guanzhu_btn:
					// Type 101 makes MyFollowedUserActivity load followed users under the title
					// 好友. The user passed as "userinfo" supplies the id whose list is loaded.
					Intent intent1 = new Intent(this, MyFollowedUserActivity.class);
					intent1.putExtra("type", 101);
					intent1.putExtra("userinfo", MyApplication.currentUser);
					startActivity(intent1);
					break;
				case R.id.tv_fensi_btn:
					// Type 100 loads the same user's fans under the title 粉丝.
					Intent i = new Intent(this, MyFollowedUserActivity.class);
					i.putExtra("type", 100);
					i.putExtra("userinfo", MyApplication.currentUser);
					startActivity(i);
					break;
				case R.id.ll_my_community:
					Intent intent = new Intent(this, UserCenterActivity.class);
					// The community screen receives the current user's id as "user_id".
					intent.putExtra("user_id", MyApplication.currentUser.id);
					startActivity(intent);
					break;
				case R.id.ll_my_collection:
					startActivity(new Intent(this, MyCollectActivity.class));
					break;
				case R.id.ll_history_news:
					Intent hintent = new Intent(mContext, MessageListActivity.class);
					hintent.putExtra("messageType", 101);
					mContext.startActivity(hintent);
					break;
				case R.id.ll_modify_psd:
					startActivity(new Intent(this, ModifyPasswordActivity.class));
					break;
				case R.id.ll_account_settings:
					startActivity(new Intent(this, AccountAssociationActivity.class));
					break;
				case R.id.ll_feed_back:
					startActivity(new Intent(this, FeedbcakActivity.class));
					break;
				case R.id.tv_logout_btn:
					// This only starts the request. The screen changes later, in onLogoutSuccess
					// or onLogoutFailed.
					presenter.logout();
					break;
				case R.id.btn_main_right:
					startActivity(new Intent(mContext, ModificationActivity.class));
					break;
			}
		} else {
			startActivity(new Intent(this, RegisterActivity.class));
		}
	}

	@Override
	public void showUser(GBUserDetialInfo userDetialInfo) {
		// A null answer is ignored, so the screen keeps what onResume drew from the cached user.
		if(null != userDetialInfo){
			showUserInfo(userDetialInfo);
		}
	}

	@Override
	public void onLogoutSuccess() {
		ToastUtil.getInstance().show("退出登录成功");
		// The global user is cleared before the redraw, so onClick's login check and the next
		// onResume both see a logged-out state.
		MyApplication.currentUser = null;
		CommonUtils.clearUserInfo();
		showDefaultInfo();
	}

	@Override
	public void onLogoutFailed() {
		ToastUtil.getInstance().show("退出登录失败");
	}

	@Override
	public void onLoadFailed() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != presenter){
			presenter.detach();
			presenter = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A user object with an empty name counts as logged out here, the same as in onClick.
		if(null != MyApplication.currentUser && MyApplication.currentUser.name.length() > 0){
            // This runs on every return to the screen. The cached user is drawn now, and showUser
            // redraws with the presenter's answer.
            presenter.loadUserInfo(MyApplication.currentUser.id);
			showUserInfo(MyApplication.currentUser);
        }else{
			showDefaultInfo();
        }
	}
}
