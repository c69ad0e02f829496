/*
 * Hosts two bottom tabs that swap fragments inside a single container, and asks for runtime
 * permissions once when created. Each tap on a tab row first resets both icons to their normal
 * images. showTab then hides the fragment shown last and marks the chosen icon as selected. It
 * either adds that tab's fragment under a fixed tag or shows the one the fragment manager already
 * holds under that tag. currentFragment is the only state carried between taps, and onCreate must
 * assign fragmentManager before its first showTab call.
 */
package com.zendetor.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendetor.R;
import com.zendetor.tool.PermissionConstants;
import com.zendetor.tool.PermissionUtils;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.community.CommunityParentFragment;
import com.zendetor.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llHomePage, llCommunity;
    private ImageView ivHomePage, ivCommunity;

    private FragmentManager fragmentManager;
    /**
     * currentFragment is the fragment showTab displayed last, and it is null before the first
     * call; it is hidden at the start of the next transaction, so only one tab's fragment stays
     * visible.
     */
    private Fragment currentFragment, homeFragment, communityFragment;

    /**
     * Filled by collectDeniedPermissions in requestPermissionsIfNeeded; nothing in this class clears it, so
     * every call adds to what is already there.
     */
    private List<String> permissionsToRequest = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // The icons are reset before the switch, so only the tapped tab ends up with its selected
        // image; a view id matching neither case leaves both icons normal.
        resetTabIcons();
        switch (v.getId()) {
            case R.id.ll_home_page_parent:
                showTab(0);
                break;
            case R.id.ll_community_parent:
                showTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * type 0 is the home tab and 1 is the community tab. Any other value only hides the current
     * fragment and commits, and currentFragment keeps pointing at the now hidden fragment.
     */
    private void showTab(int type) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (currentFragment != null) fragmentTransaction.hide(currentFragment);
        switch (type) {
            case 0:
                ivHomePage.setBackgroundResource(R.drawable.home_select);
                // The tag lookup comes first, so a fragment the manager already holds, including
                // one restored from saved state, is shown again rather than added a second time.
                homeFragment = fragmentManager.findFragmentByTag(HomeFragment.class.getName());
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.fl_content, homeFragment, HomeFragment.class.getName());
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                currentFragment = homeFragment;
                break;
            case 1:
                ivCommunity.setBackgroundResource(R.drawable.community_select);
                communityFragment = fragmentManager.findFragmentByTag(String.valueOf(101));
                if (communityFragment == null) {
                    communityFragment = new CommunityParentFragment();
                    fragmentTransaction.add(R.id.fl_content, communityFragment, String.valueOf(101));
                } else {
                    fragmentTransaction.show(communityFragment);
                }
                currentFragment = communityFragment;
                break;
        }
        // commitAllowingStateLoss lets the switch run even after the activity state has been
        // saved, but the change may then be missing if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        llHomePage = (LinearLayout) findViewById(R.id.ll_home_page_parent);
        llCommunity = (LinearLayout) findViewById(R.id.ll_community_parent);
        ivHomePage = (ImageView) findViewById(R.id.iv_home_page);
        ivCommunity = (ImageView) findViewById(R.id.iv_community);
        llHomePage.setOnClickListener(this);
        llCommunity.setOnClickListener(this);
        ivHomePage.setBackgroundResource(R.drawable.home_normal);
        ivCommunity.setBackgroundResource(R.drawable.community_normal);

        // This must be set before showTab, which starts every transaction from it.
        fragmentManager = getSupportFragmentManager();
        resetTabIcons();
        showTab(0);
        requestPermissionsIfNeeded();
    }

    /**
     * Runtime requests happen only on API 23 and later, because earlier versions grant permissions
     * at install. The four groups are filtered through collectDeniedPermissions, and only the ones
     * it adds are requested, with request code 4.
     */
    private void requestPermissionsIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE",
                    "android.permission.CAMERA"})) {
                PermissionUtils.collectDeniedPermissions(this, permissionsToRequest, PermissionConstants.STORAGE_PERMISSIONS);
                PermissionUtils.collectDeniedPermissions(this, permissionsToRequest, PermissionConstants.LOCATION_PERMISSIONS);
                PermissionUtils.collectDeniedPermissions(this, permissionsToRequest, PermissionConstants.PHONE_STATE_PERMISSIONS);
                PermissionUtils.collectDeniedPermissions(this, permissionsToRequest, PermissionConstants.CAMERA_PERMISSIONS);

                // The request is skipped when nothing was collected, so the system permission
                // dialog never opens with an empty list.
                if (permissionsToRequest.size() > 0) {
                    requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 4);
                }
            }
        }
    }

    private void resetTabIcons() {
        ivHomePage.setBackgroundResource(R.drawable.home_normal);
        ivCommunity.setBackgroundResource(R.drawable.community_normal);
    }
}
