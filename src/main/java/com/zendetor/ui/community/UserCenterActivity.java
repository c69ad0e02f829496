/*
 * Shows one user's profile page: a header row with avatar, name, VIP flag, sex icon, follow and
 * fan counts, signature and follow button, then that user's blog posts, loaded ten at a time.
 * onCreate reads the "user_id" extra, asks UserCenterPresenter for the profile and the first page,
 * and the results arrive through showUser and showCommunities. Pull-to-refresh resets pageIndex to
 * 0; load-more raises it, until an empty page sets noMoreData. As the list scrolls, getTransAlpha
 * turns the header's scroll position into an alpha, which fades in the title bar, its text and the
 * status bar. Taps on parts of a post row go through CommunityPresenter for likes, collects,
 * follows and deletes, or open comment, detail and report screens.
 */
package com.zendetor.ui.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.adapter.CommunityAdapter;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.presenter.CommunityPresenter;
import com.zendetor.presenter.UserCenterPresenter;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.Logger;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.CommunityActionListener;
import com.zendetor.ui.callback.CommentActionView;
import com.zendetor.ui.callback.ViewClickListener;
import com.zendetor.ui.callback.FollowView;
import com.zendetor.ui.community.decoration.CommunityLoadMoreFooter;
import com.zendetor.ui.mine.MyFollowedUserActivity;
import com.zendetor.view.CommentPopupMenu;
import com.zendetor.view.GuzhenHeader;
import com.zendetor.view.refreshview.XRefreshView;
import com.zendetor.view.refreshview.view.MyRecyclerView;
import com.zendetor.view.refreshview.view.OnRecyclerScrollListener;
import com.luck.picture.lib.eventbus.EventBus;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

public class UserCenterActivity extends BaseActivity implements CommentActionView, FollowView {

    /**
     * Divider under the title bar. getTransAlpha shows it only once scrolling has reached
     * transEndY, and only when transStartY is non-zero.
     */
    private View bottomLine;
    /**
     * May be null, so every use checks it. It is tinted with the same alpha as the title bar.
     */
    private View statusBarView;
    private RelativeLayout rootLayout, titleBar;
    private RelativeLayout headerTopLayout;
    private RelativeLayout followLayout;
    private View headerView;
    private GuzhenHeader header;
    private TextView nameText, titleText;
    private ImageView sexIcon;
    private TextView followCountText;
    private TextView fansCountText;
    private TextView signatureText;
    private MyRecyclerView recyclerView;
    private UserCenterPresenter userBlogPresenter;
    private CommunityPresenter actionPresenter;
    private CommunityAdapter adapter;
    private XRefreshView refreshView;
    /**
     * Zero-based page number sent to loadBlogList. 0 makes showCommunities replace the list, and
     * any higher value makes it append.
     */
    private int pageIndex = 0;
    /**
     * Set by an empty page and cleared by a pull-down refresh. While it is true, load-more
     * requests no further page.
     */
    private boolean noMoreData = false;
    /**
     * Stays -1 unless the launching intent carries "user_id". In that case no profile or posts are
     * ever requested.
     */
    private int userId = -1;
    /**
     * Null until showUser receives a non-null profile. The follow button ignores taps until then.
     */
    private GBUserDetialInfo userInfo;
    private Button followButton;
    /**
     * Scroll range over which the bar alpha goes from 0 to 255. The start is the status bar
     * height, set at the end of onCreate; the end is the header height, read again on each scroll.
     */
    private int transStartY = 0, transEndY = 0;
    /**
     * Each scroll event recomputes the alpha and applies it to the #f4f4f4 bar background, the
     * #1f1f1f title text and the status bar. On Lollipop and later, the window's own status bar
     * colour is also set.
     */
    private OnRecyclerScrollListener scrollListener = new OnRecyclerScrollListener() {
        @Override
        public void onScrolled(int dx, int dy, int scrollX, int scrollY) {
            int transAlpha = getTransAlpha();
            Logger.log("RecyclerViewonScrolled()  transAlpha =" + transAlpha);
            titleBar.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor("#f4f4f4"), transAlpha));
            titleText.setTextColor(ColorUtils.setAlphaComponent(Color.parseColor("#1f1f1f"), transAlpha));
            if (statusBarView != null) {
                statusBarView.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor("#f4f4f4"), transAlpha));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UserCenterActivity.this.getWindow().setStatusBarColor(ColorUtils.setAlphaComponent(Color.parseColor("#f4f4f4"), transAlpha));
            } else {
                if (statusBarView != null) {
                    statusBarView.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor("#f4f4f4"), transAlpha));
                }
            }
        }
    };
    private XRefreshView.XRefreshListener refreshListener = new XRefreshView.XRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            // A refresh restarts at page 0 so that showCommunities replaces the list instead of
            // appending to it, and opens paging again.
            pageIndex = 0;
            noMoreData = false;
            refreshView.setHasMoreData(true);
            loadBlogs();
        }

        // When the last page was empty, this only tells the refresh view that nothing more exists.
        // Otherwise it asks for the next page number.
        @Override
        public void onLoadMore(boolean isSilence) {
            if (noMoreData) {
                refreshView.setHasMoreData(false);
            } else {
                pageIndex++;
                loadBlogs();
            }
        }

        public void onHeaderMove(double headerMovePercent, int offsetY) {

        }

        public void onPullStart() {

        }

    };
    /**
     * These three ids hold a value only while an intent is being built. They are reset to -1 right
     * after startActivity.
     */
    private int blogId = -1;
    private int commentId = -1;
    private int commentUserId = -1;
    /**
     * Each clicked view's tag is the CommubityInfo of its row, and the view id picks the action.
     * Ids ending in 1 act on the second comment shown under the post (comments.get(1)); the others
     * act on the first (comments.get(0)).
     */
    private ViewClickListener blogItemClickListener = new ViewClickListener() {

        @Override
        public void onViewClick(View v) {
            CommubityInfo blogInfo = (CommubityInfo) v.getTag();
            int id = blogInfo.id;
            switch (v.getId()) {
                // Opens the comment editor as a reply to the first comment, passing that comment's
                // id and its author's id.
                case R.id.iv_pinglun_img: {
                    commentId = blogInfo.comments.get(0).id;
                    commentUserId = blogInfo.comments.get(0).user.id;
                    Intent it = new Intent(UserCenterActivity.this, PublishCommentActivity.class);
                    it.putExtra("CommentId", commentId);
                    it.putExtra("UserId", commentUserId);
                    startActivity(it);
                    commentId = -1;
                    commentUserId = -1;
                }
                break;
                case R.id.iv_dianzan_img:
                    // Sends the current user's id, the comment id and the comment's present
                    // favored flag to the presenter.
                    actionPresenter.favorComment(MyApplication.currentUser.id, blogInfo.comments.get(0).id, blogInfo.comments.get(0).favored);
                    break;
                case R.id.iv_pinglun_img1: {
                    commentId = blogInfo.comments.get(1).id;
                    commentUserId = blogInfo.comments.get(1).user.id;
                    Intent it = new Intent(UserCenterActivity.this, PublishCommentActivity.class);
                    it.putExtra("CommentId", commentId);
                    it.putExtra("UserId", commentUserId);
                    startActivity(it);
                    commentId = -1;
                    commentUserId = -1;
                }
                break;
                case R.id.iv_dianzan_img1:
                    actionPresenter.favorComment(MyApplication.currentUser.id, blogInfo.comments.get(1).id, blogInfo.comments.get(1).favored);
                    break;
                case R.id.guanzhu_btn:
                    // Follows or unfollows the post's author from within the row, passing the
                    // row's present followed flag.
                    actionPresenter.followUser(MyApplication.currentUser.id, blogInfo.user.id, blogInfo.followed);
                    break;
                case R.id.iv_ping_img:
                    blogId = blogInfo.id;
                    // Opens the comment editor for the post itself, keyed by "Blogid" rather than
                    // by a comment id.
                    Intent it = new Intent(UserCenterActivity.this, PublishCommentActivity.class);
                    it.putExtra("Blogid", blogId);
                    startActivity(it);
                    blogId = -1;
                    break;
                case R.id.iv_zan_img:
                    actionPresenter.favorBlog(MyApplication.currentUser.id, id, blogInfo.favored);
                    break;
                case R.id.iv_shou_img:
                    actionPresenter.collectBlog(MyApplication.currentUser.id, id, blogInfo.collected);
                    break;
                case R.id.rl_btn_report_list_parent:
                    // Popup mode 0 is used for the current user's own blog and mode 1 for anyone
                    // else's (a guest's too).
                    if (MyApplication.currentUser != null && blogInfo.user.id == MyApplication.currentUser.id) {
                        showReportPopup(0, blogInfo);
                    } else {
                        showReportPopup(1, blogInfo);
                    }
                    break;
            }

        }

    };
    /**
     * A tap on a whole row opens the detail screen and passes the full post object under
     * "BlogInfo".
     */
    private CommunityAdapter.ItemClickListener blogClickListener = new CommunityAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view) {
            CommubityInfo blogInfo = (CommubityInfo) view.getTag();
            int blogId = blogInfo.id;

            Intent intent = new Intent(UserCenterActivity.this, CommentDetailActivity.class);
            intent.putExtra("BlogInfo", blogInfo);
            startActivity(intent);

        }
    };
    /**
     * Receives the actions chosen in the report popup.
     */
    private CommunityActionListener blogOptionListener = new CommunityActionListener() {

        @Override
        public void onReport(CommubityInfo info) {
            Intent intent = new Intent(UserCenterActivity.this, ReportActivity.class);
            intent.putExtra("userInfo", info);
            startActivity(intent);

        }

        @Override
        public void onDelete(CommubityInfo info) {
            // The row is removed from the adapter right away, without waiting for the delete
            // request to finish.
            actionPresenter.deleteBlog(info.id);
            adapter.removeClickedItem();
        }
    };
    private CommentPopupMenu reportPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("");
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps registration to a single time, and onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_user_center);
        statusBarView = findViewById(R.id.statusBarView_id);
        bottomLine = findViewById(R.id.lineBottom);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_user_center_root);
        titleBar = (RelativeLayout) findViewById(R.id.titleBar);
        titleText = (TextView) findViewById(R.id.main_title);
        int statusbarHeight = ImmersionBar.getStatusBarHeight(this);
        // The title bar gets a top margin equal to the status bar height, so it sits below the
        // status bar area. Its right button is built here and hidden on the next line.
        TitleBarBuilder builder = new TitleBarBuilder(this).setTopMargin(statusbarHeight).setRightButton(R.drawable.btn_followed_bg, DensityUtil.dpToPx(50), DensityUtil.dpToPx(20), "已关注", "#1f1f1f").setBackClickListener(this).setBackIcon(0);
        builder.build().setRightButtonClickListener(this).getRightButton().setVisibility(View.GONE);

        userBlogPresenter = new UserCenterPresenter(this);
        actionPresenter = new CommunityPresenter(this);

        Intent intent = getIntent();
        // Both requests start before the refresh view, recycler view and header below are set up.
        if (intent.hasExtra("user_id")) {
            userId = intent.getIntExtra("user_id", -1);
            userBlogPresenter.loadUserInfo(userId);
            loadBlogs();
        }
        // initHeader must run after initRecyclerView, because it inflates the header through the
        // adapter that initRecyclerView creates.
        initRefreshView();
        initRecyclerView();
        initHeader();
        // With the start set to the status bar height, the bars stay transparent until the header
        // has scrolled at least that far.
        transStartY = ImmersionBar.getStatusBarHeight(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (userBlogPresenter != null) {
            userBlogPresenter.detachView();
            userBlogPresenter = null;
        }
        if (actionPresenter != null) {
            actionPresenter.release();
            actionPresenter = null;
        }
        if (adapter != null) {
            adapter.refresh();
            adapter.releaseVideo();
            adapter = null;
        }
    }

    @Override
    public void showCommunities(List<CommubityInfo> result) {
        // An empty or null page marks the end of the list; later load-more calls then finish at
        // once without asking for another page. An empty first page also empties the list.
        refreshView.stopRefresh();
        if (result == null || result.size() == 0) {
            noMoreData = true;
            refreshView.setHasMoreData(false);
            if (pageIndex == 0) adapter.refresh();
        } else {
            // Each later page is inserted item by item at the current end of the data, after the
            // load-more footer is stopped. For example, with 10 items already shown, the next 10
            // go to positions 10 to 19.
            if (pageIndex > 0) {
                refreshView.stopLoadMore();
                int position;
                CommubityInfo blog;
                int count = result.size();
                for (int i = 0; i < count; i++) {
                    blog = result.get(i);
                    position = adapter.getDataCount();
                    adapter.insertItem(blog, position);
                }
                adapter.notifyDataSetChanged();

            } else {
                adapter.setItems(result);
                adapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * A null profile is ignored, so the header keeps whatever it showed before.
     */
    @Override
    public void showUser(GBUserDetialInfo result) {
        if (result != null) {
            bindUserInfo(result);
        }
    }

    /**
     * The popup is built once, with the first post that asks for it. Later calls reuse it and pass
     * the current post to show together with the mode.
     */
    private void showReportPopup(int mode, CommubityInfo blogInfo) {
        if (reportPopup == null) {
            reportPopup = new CommentPopupMenu(this, rootLayout, blogOptionListener, blogInfo);
        }
        reportPopup.show(mode, blogInfo);
    }

    /**
     * The title text is set to the user's name but made transparent, so it appears only as the
     * scroll alpha rises. An empty or null avatar URL falls back to the default avatar drawable.
     */
    private void bindUserInfo(GBUserDetialInfo result) {
        this.userInfo = result;
        titleText.setText(userInfo.name);
        titleText.setTextColor(Color.TRANSPARENT);
        nameText.setText(userInfo.name);
        if (result.avator != null && result.avator.length() > 0) {
            ImageLoader.loadAvatar(UserCenterActivity.this, result.avator, header.getHeader());
        } else {
            ImageLoader.loadAvatar(UserCenterActivity.this, R.drawable.defaut_avator, header.getHeader());
        }
        // A positive group_id shows the VIP badge at 18 dp and turns the name red. Otherwise the
        // badge is hidden and the name keeps its layout colour.
        if (result.group_id > 0) {
            header.getHeaderFlag().setVisibility(View.VISIBLE);
            header.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
            header.setHeaderFlagSize(DensityUtil.dpToPx(18));
            nameText.setTextColor(Color.parseColor("#e92323"));
        } else {
            header.getHeaderFlag().setVisibility(View.GONE);
        }
        // Sex value 0 shows the female icon, and every other value shows the male icon.
        if (result.sex == 0) {
            sexIcon.setBackgroundResource(R.drawable.female_icon);
        } else {
            sexIcon.setBackgroundResource(R.drawable.male_icon);
        }
        followCountText.setText("关注：" + result.follower_count);
        fansCountText.setText("粉丝：" + result.followed_count);
        if (result.followed) {
            followButton.setText("已关注");
        } else {
            followButton.setText("关注");
        }
        signatureText.setText(userInfo.signature);
    }


    /**
     * The header is inflated through the adapter, so it scrolls as the first row of the list. Its
     * top padding equals the status bar height, so the content clears the overlaid title bar area.
     */
    private void initHeader() {
        headerView = adapter.inflateHeader(R.layout.layout_user_center_head, recyclerView);
        headerTopLayout = (RelativeLayout) headerView.findViewById(R.id.rl_top_parent_user_center);
        headerTopLayout.setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        header = (GuzhenHeader) headerView.findViewById(R.id.user_header);
        ImageView bg = (ImageView) headerView.findViewById(R.id.iv_bg);
        bg.setBackgroundResource(R.drawable.community_detail_bg);
        nameText = (TextView) headerView.findViewById(R.id.tv_user_name);
        sexIcon = (ImageView) headerView.findViewById(R.id.iv_sex_icon);
        followLayout = (RelativeLayout) headerView.findViewById(R.id.rl_guanzhu_fensi);
        followCountText = (TextView) headerView.findViewById(R.id.tv_guanzhu_num);
        followCountText.setOnClickListener(this);
        fansCountText = (TextView) headerView.findViewById(R.id.tv_fensi_num);
        fansCountText.setOnClickListener(this);
        signatureText = (TextView) headerView.findViewById(R.id.tv_signature);
        followButton = (Button) headerView.findViewById(R.id.guanzhu_btn);
        // The follow button is hidden when the signed-in user opens their own profile. With no
        // signed-in user, it keeps the visibility set in the layout.
        if (MyApplication.currentUser != null) {
            if (MyApplication.currentUser.id == userId) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
        }
        followButton.setOnClickListener(this);

    }

    private void initRecyclerView() {
        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerview_user_center);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // blogItemClickListener handles taps on views inside a row, and blogClickListener handles
        // taps on the row itself. Read-only mode is switched on for this list.
        adapter = new CommunityAdapter(this, blogItemClickListener);
        adapter.setItemClickListener(blogClickListener);
        adapter.setLoadMoreFooter(new CommunityLoadMoreFooter(this));
        adapter.setReadOnly(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRecyclerScrollListener(scrollListener);
    }

    /**
     * Estimates the scroll distance by treating every row as tall as the header. For example, with
     * the first visible position 0, a header height of 600 and a header bottom at 450, the result
     * is (0+1)*600-450 = 150 px.
     */
    private int computeScrollY() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition() + 1;
        int partialHeight = layoutManager.getDecoratedBottom(headerView);
        return position * headerView.getHeight() - partialHeight;
    }

    /**
     * In the non-zero-start branch, the alpha rises linearly across the range. For example, with a
     * start of 60, an end of 600 and a scrollY of 330, the result is (270/540)*255 = 127.
     */
    private int getTransAlpha() {
        int transAlpha = 0;
        float scrollY = computeScrollY();
        transEndY = headerView.getHeight();
        Logger.log("getTransAlpha()  scrollY =" + scrollY + "  transStartY =" + transStartY + "  transEndY =" + transEndY);
        if (transStartY == 0) { // 如果透明度变化的起点为0
           // 只要滑动的距离大于headerView.getHeight()，透明值为255；否则，设置透明度
            if (scrollY > transEndY) {
                transAlpha = 255;
            } else {
                // In this branch, with an end of 600 and a scrollY of 150, the result is
                // (450/600)*255 = 191.
                transAlpha = (int) (((transEndY - scrollY) / transEndY) * 255);
            }
        } else { // 如果透明度变化的起点不为0
           // 当滑动的距离不大于Start时，透明值为0；当滑动的距离不小于End时，透明值为255；否则，设置透明度
            if (scrollY <= transStartY) {
                bottomLine.setVisibility(View.GONE);
                transAlpha = 0;
            } else if (scrollY >= transEndY) {
                bottomLine.setVisibility(View.VISIBLE);
                transAlpha = 255;
            } else {
                bottomLine.setVisibility(View.GONE);
                transAlpha = (int) (((scrollY - transStartY) / Float.valueOf(transEndY - transStartY)) * 255);
            }
        }
        return transAlpha;
    }

    /**
     * Turns on automatic load-more when the RecyclerView is pulled up at its end, turns off
     * release-to-load, and keeps the refresh result pinned for 1000 ms.
     */
    private void initRefreshView() {
        refreshView = (XRefreshView) findViewById(R.id.refreshview_user_center);
        refreshView.setPinnedTime(1000);
        refreshView.enableReleaseToLoadMore(false);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(refreshListener);

    }

    /**
     * Requests a page of 10 posts for the shown user at the current pageIndex.
     */
    private void loadBlogs() {
        userBlogPresenter.loadBlogList(userId, pageIndex, 10);
    }

    /**
     * Load failures change nothing on screen.
     */
    @Override
    public void onUserLoadFailed() {

    }

    @Override
    public void onPostsLoadFailed() {

    }

    @Override
    public void onCommentFavorSuccess() {

    }

    @Override
    public void onCommentFavorFailed() {

    }

    @Override
    public void onBlogFavorFailed() {

    }

    @Override
    public void onBlogCollectSuccess() {

    }

    @Override
    public void onBlogCollectFailed() {

    }

    @Override
    public void onFollowSuccess() {

    }

    /**
     * Undoes the toggle that onClick made before sending the request: it flips userInfo.followed
     * back and relabels the header button to match.
     */
    @Override
    public void onFollowFailed() {
        userInfo.followed = !userInfo.followed;
        if (userInfo.followed) {
            followButton.setText("已关注");
        } else {
            followButton.setText("关注");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The button label and the followed flag are toggled before the request is sent.
            // onFollowFailed flips them back if the request fails. Before the profile has loaded
            // the tap does nothing, and a guest is asked to sign in first.
            case R.id.guanzhu_btn:
                if (userInfo == null) {
                    break;
                }
                if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                    break;
                }
                if (userInfo.followed) {
                    followButton.setText("关注");
                } else {
                    followButton.setText("已关注");
                }
                userInfo.followed = !userInfo.followed;
                actionPresenter.followUser(MyApplication.currentUser.id, userInfo.id, userInfo.followed);
                break;
            // userInfo is passed as it is, so it is null if this is tapped before showUser has
            // run. Type 101 opens the followed-users list and type 100 opens the fans list.
            case R.id.tv_guanzhu_num: {//关注
                Intent intent = new Intent(this, MyFollowedUserActivity.class);
                intent.putExtra("type", 101);
                intent.putExtra("userinfo", userInfo);
                startActivity(intent);
            }
            break;
            case R.id.tv_fensi_num: {//粉丝
                Intent intent = new Intent(this, MyFollowedUserActivity.class);
                intent.putExtra("type", 100);
                intent.putExtra("userinfo", userInfo);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Like, collect and sub-comment results give no feedback on this screen.
     */
    @Override
    public void onBlogFavorSuccess() {

    }

    @Override
    public void onSubcommentFavorSuccess() {

    }

    @Override
    public void onSubcommentFavorFailed() {

    }

}
