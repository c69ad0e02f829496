/*
 * Shows one community item in detail: a header with the H5 game's icon, name and text plus comment
 * and like counts, a paged list under it, and a bottom bar for liking and commenting. The list has
 * two modes, 110 for comments and 111 for users who liked the item. switchTab, loadData and the
 * refresh listener share page, noMoreData and currentTab to fetch ten rows at a time from
 * GameCommentPresenter. Results arrive in showComments and showUsers, and each is dropped unless
 * its mode is the current tab. Likes on the item go through InteractPresenter with an optimistic
 * toggle, and finish posts the item back over EventBus.
 */
package com.zendetor.ui.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.adapter.CommentDetailAdapter;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.event.DetailClosedEvent;
import com.zendetor.event.InteractCommentEvent;
import com.zendetor.presenter.GameCommentPresenter;
import com.zendetor.presenter.InteractPresenter;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.CommentListView;
import com.zendetor.ui.callback.CommunityListView;
import com.zendetor.ui.community.decoration.CommunityLoadMoreFooter;
import com.zendetor.view.refreshview.XRefreshView;
import com.luck.picture.lib.eventbus.EventBus;
import com.luck.picture.lib.eventbus.Subscribe;

import java.util.List;

public class InteractDetailActivity extends BaseActivity implements CommentListView,CommunityListView {

    private CommentDetailAdapter adapter;
    private RecyclerView recyclerView;
    //顶部准备刷新的View
    private XRefreshView refreshView;
    //没有更多数据了
    private boolean noMoreData = false;
    /**
     * Zero-based page index sent with each list request. Page 0 replaces the list, and any higher
     * page appends to it.
     */
    private int page = 0;
    //游戏图片
    private ImageView gamePicImage;
    //游戏名称
    private TextView gameNameText;
    //游戏内容说明
    private TextView gameContentText;
    //玩一玩游戏
    private TextView gameButton;
    //游戏Item
    private LinearLayout gameItemParent;
    //游戏评论数
    private TextView commentCountText;
    //游戏喜欢数
    private TextView zanCountText;
    //当前顶部的位置
    private int currentTab = -1;
    private View headerView;
    private LinearLayout bottomBtnContainer;
    //定位
    private TextView locationText;
    private ImageView shareImage;
    //赞
    private ImageView zanImage;
    private TextView zanText;
    //评论
    private ImageView pingImage;
    private TextView pingText;
    //收
    private ImageView shouImage;
    private TextView shouText;
    private InteractPresenter favorPresenter;

    private GameCommentPresenter commentPresenter;
    private CommubityInfo communityInfo;
    /**
     * Copied from communityInfo.id in onCreate and sent with every list request.
     */
    private int communityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //一般的app，界面是白色
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact_detail);
        // Registered only once, so onCommentPublished receives InteractCommentEvent posts.
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        favorPresenter = new InteractPresenter(this);
        commentPresenter = new GameCommentPresenter(this);
        // Order matters here. refreshView and the adapter must exist before bindHeader, which
        // inflates the header through the adapter, and before switchTab, which uses both.
        // bindHeader must also run before switchTab, because it creates the count views.
        initRefreshView();
        initRecyclerView();
        Intent intent = getIntent();
        // The "GameInfo" extra must hold a CommubityInfo, since its id is read on the next line.
        communityInfo = (CommubityInfo)intent.getSerializableExtra("GameInfo");
        communityId = communityInfo.id;
        // Requests page 0 in the adapter's current mode, which initRecyclerView set to 110.
        loadData();
        new TitleBarBuilder(this).setTitle("互动详情").setTitleBarColor("#f4f4f4").setBackClickListener(this);
        bindHeader(communityInfo);
        initBottomBar();
        //110: 评论列表
        switchTab(110, commentCountText);
        // By now switchTab has already run. With currentTab still at -1 its guard passed, so it
        // highlighted the comment count, reset the adapter, requested page 0 of comments and set
        // currentTab to 110.
        currentTab = 110;
    }
    private void bindHeader(CommubityInfo communityInfo){
        if (headerView==null){
            // The header is inflated only once, through the adapter, so it scrolls with the list.
            // The lookups below run on every call.
            headerView = adapter.inflateHeader(R.layout.layout_interact_detail_header,recyclerView);
        }
        gameItemParent  = headerView.findViewById(R.id.ll_game_item_parent);
        gamePicImage    = headerView.findViewById(R.id.iv_game_pic);
        gameNameText    = headerView.findViewById(R.id.tv_game_name);
        gameContentText = headerView.findViewById(R.id.tv_game_content);
        gameButton      = headerView.findViewById(R.id.tv_game_btn);
        gameButton.setOnClickListener(this);
        //头部的游戏图片
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // h5.icon is itself a JSON string. It is parsed into a PictureInfo, and only its small URL
        // is loaded into the header image.
        String gamePicUrl = gson.fromJson(parser.parse(communityInfo.h5.icon).getAsJsonObject(), CommubityInfo.PictureInfo.class).small;
        ImageLoader.loadAvatar(this, gamePicUrl,gamePicImage);
        //游戏名称,这个信息可能不需要
        gameNameText.setText(communityInfo.h5.group_name);
        gameContentText.setText(communityInfo.h5.content);
        RelativeLayout  textParent = headerView.findViewById(R.id.rl_text_parent);
        textParent.setVisibility(View.VISIBLE);
        commentCountText= headerView.findViewById(R.id.tv_pinglun_num_top);
        zanCountText    = headerView.findViewById(R.id.tv_dianzan_num_top);
        // Dark #444444 marks the selected count and grey #999999 the other, the same scheme
        // switchTab uses. Comments start selected.
        commentCountText.setTextColor(Color.parseColor("#444444"));
        zanCountText.setTextColor(Color.parseColor("#999999"));
        commentCountText.setOnClickListener(this);
        // The comment count is derived as hot minus favor_count. With hot 15 and favor_count 5,
        // this reads "评论(10)".
        commentCountText.setText("评论("+String.valueOf(communityInfo.hot-communityInfo.favor_count)+")");
        zanCountText.setText("赞("+String.valueOf(communityInfo.favor_count)+")");
        commentCountText.setOnClickListener(this);
        zanCountText.setOnClickListener(this);
    }
    private void initRefreshView() {
        refreshView = findViewById(R.id.refreshview_interact_detail);
        // Pull-up loading is on and starts automatically at the end of the list. Both paths reach
        // onLoadMore in refreshListener.
        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(refreshListener);
    }
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerview_interact_detail);
        recyclerView.setHasFixedSize(true);
        //秘密全在LayoutManger里,线性排列的关键字
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Row actions go to commentClickListener. The adapter starts in mode 110, and its mode is
        // what loadData reads to pick the request.
        adapter = new CommentDetailAdapter(this,commentClickListener,true);
        adapter.setMode(110);
        adapter.setLoadMoreFooter(new CommunityLoadMoreFooter(this));
        recyclerView.setAdapter(adapter);
    }
    private XRefreshView.XRefreshListener refreshListener = new XRefreshView.XRefreshListener() {

        @Override
        public void onRefresh(boolean isSilence) {
            // A pull-to-refresh restarts at page 0 and clears both end-of-data flags, so load-more
            // works again afterwards.
            page = 0;
            noMoreData = false;
            refreshView.setHasMoreData(true);
            loadData();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            // Once an empty page has set noMoreData, further load-more events only keep the footer
            // in its no-more state, without asking for another page.
            if (noMoreData){
                //到了更多状态
                refreshView.setHasMoreData(false);
            }else {
                page++;
                loadData();
            }
        }
    };
    //为了防止重复点击多次访问，现在需要做一个变量，记录当前的切换页，
    //如果已经在切换页了，就不需要在点击了
    private void switchTab(int tab,TextView titleText){
        // When the tab changes, both counts turn grey and the chosen one dark. The adapter
        // switches mode and is emptied, page and noMoreData are reset, and page 0 of the new mode
        // is requested.
        if (currentTab!=tab){
            refreshView.setHasMoreData(true);
            zanCountText.setTextColor(Color.parseColor("#999999"));
            commentCountText.setTextColor(Color.parseColor("#999999"));
            titleText.setTextColor(Color.parseColor("#444444"));
            adapter.setMode(tab);
            //需要清空之前的数据
            page = 0;
            adapter.reset();
            adapter.notifyDataSetChanged();
            noMoreData = false;
            loadData();
            currentTab = tab;
        }
    }
    //110: 评论列表, 111: 点赞用户列表, 每页10条
    private void loadData() {
        // A mode other than 110 or 111 sends no request.
        if (adapter.getMode() == 110) {
            commentPresenter.getGameCommentList(page, 10, communityId);
        } else if (adapter.getMode() == 111) {
            commentPresenter.getGameFavorUserList(page,10,communityId);
        }
    }

    private CommentDetailAdapter.ActionListener commentClickListener = new CommentDetailAdapter.ActionListener() {
        @Override
        public void onAction(View v) {
            // Each clickable row view carries its CommentDetailInfo as its tag. For the like icon,
            // the current user's id, the comment id and the comment's present favored state are
            // sent.
            CommentDetailInfo currentComment = (CommentDetailInfo) v.getTag();
            switch (v.getId()) {
                case R.id.iv_dianzan_img://评论的点赞
                    commentPresenter.favorComment(MyApplication.currentUser.id,
                            currentComment.id, currentComment.favored);
                    break;
            }
        }
    };

    @Override
    public void showComments(List<CommentDetailInfo> comments) {
        // A reply for a tab that is no longer shown is ignored. For example, comments that arrive
        // after the user switched to 111 are dropped.
        if (currentTab == 110 && adapter!=null) {
            refreshView.stopRefresh();
            if (comments != null && comments.size() != 0) {
                final int size = comments.size();
                // Later pages are appended after the existing rows. Page 0 replaces the list, and
                // a first page under ten rows, for example 7, marks the footer as having no more.
                if (page > 0) {
                    refreshView.stopLoadMore();
                    for (int i = 0; i < size; i++) {
                        CommentDetailInfo comment = comments.get(i);
                        adapter.addComment(comment, adapter.getDataCount());
                    }
                } else {
                    if (size<10) {
                        refreshView.setHasMoreData(false);
                    }
                    adapter.setComments(comments);
                }
                adapter.notifyDataSetChanged();
            } else {
                // A null or empty page means the end has been reached. noMoreData makes the next
                // load-more stop without a request.
                noMoreData = true;
                refreshView.setHasMoreData(false);
            }
        }
    }

    @Override
    public void showUsers(List<GBUserDetialInfo> users) {
        // Works like showComments but for mode 111. Here a short first page also sets noMoreData.
        if (currentTab == 111 && adapter != null){
        refreshView.stopRefresh();
        if(users != null && users.size() != 0){
            final int size = users.size();
            if (page > 0) {
                refreshView.stopLoadMore();
                for (int i = 0; i < size; i++) {
                    GBUserDetialInfo user = users.get(i);
                    adapter.addUser(user, adapter.getDataCount());
                }
            } else {
                adapter.setUsers(users);
                if (users.size()< 10) {
                    noMoreData = true;
                    refreshView.setHasMoreData(false);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            noMoreData = true;
            refreshView.setHasMoreData(false);
        }
       }
    }

    @Override
    public void onCommentsLoadFailed() {
        // Both spinners are stopped, because the failed request may have come from either a
        // refresh or a load-more.
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
    }

    @Override
    public void onUsersLoadFailed() {

    }

    @Override
    public void showCommunities(List<CommubityInfo> communities) {

    }

    @Override
    public void onGameListFailed() {

    }

    /**
     * 根据当前点赞状态更新赞数
     */
    @Override
    public void onGameFavorSuccess() {
        // favored already holds the new state, because onClick toggled it before the request. hot
        // moves with favor_count, so the comment count shown, hot minus favor_count, stays the
        // same. Example: liking at favor_count 5 and hot 15 gives 6 and 16, and the label reads
        // "赞(6)".
        if (communityInfo.favored) {
            communityInfo.favor_count+=1;
            communityInfo.hot+=1;
        }else {
            communityInfo.favor_count-=1;
            communityInfo.hot-=1;
        }
        zanCountText.setText("赞("+communityInfo.favor_count+")");
    }
    //发表的互动评论放到评论列表的最前面
    @Subscribe
    public void onCommentPublished(InteractCommentEvent event) {
        // Only type 1 events are handled, and only while comments are shown. The new comment goes
        // in at position 0.
        if (event.type == 1 && currentTab == 110) {
            adapter.addComment((CommentDetailInfo) event.payload, 0);
        }
    }

    /**
     * 退出时发送事件，携带当前的CommubityInfo
     */
    @Override
    public void finish(){
        super.finish();
        // Posted after super.finish. The type 100 event carries communityInfo with the like state
        // and counts as changed on this screen.
        DetailClosedEvent event = new DetailClosedEvent();
        event.type = 100;
        event.payload = communityInfo;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onGameFavorFailed() {
        // Undoes the toggle made in onClick, so favored and the icon return to their state before
        // the tap.
        communityInfo.favored = !communityInfo.favored;
        updateZanIcon();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_pinglun_num_top:
                switchTab(110, commentCountText);
                break;
            case R.id.tv_dianzan_num_top:
                switchTab(111, zanCountText);
                break;
            case R.id.iv_ping_img:
                // Opens the comment editor with this item's id under "GameId".
                Intent commentIntent = new Intent(this, PublishCommentActivity.class);
                commentIntent.putExtra("GameId", communityInfo.id);
                startActivity(commentIntent);
                break;
            case R.id.iv_zan_img:
                // favored is toggled before the request, so the new state is what gets sent and
                // the icon changes at once. A guest is asked to sign in first.
                if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                    break;
                }
                communityInfo.favored = !communityInfo.favored;
                favorPresenter.favorGame(MyApplication.currentUser.id,communityInfo.id, communityInfo.favored);
                updateZanIcon();
                break;
            case R.id.tv_game_btn:
                // Passes the whole item. GameContainorActivity reads its h5.url.
                Intent gameIntent = new Intent(this, GameContainorActivity.class);
                gameIntent.putExtra("Game_Url",  communityInfo);
                startActivity(gameIntent);
                break;

        }
    }
    private void initBottomBar(){
        bottomBtnContainer = findViewById(R.id.ll_bottom_btn_containor);
        bottomBtnContainer.setBackgroundColor(Color.parseColor("#f4f4f4"));
        //定位
        locationText = findViewById(R.id.tv_dingwei);
        // The location text and the collect controls are hidden on this screen.
        locationText.setVisibility(View.GONE);
        //分享
        shareImage= findViewById(R.id.iv_share_community);
        shareImage.setBackgroundResource(R.drawable.icon_share_community);
        shareImage.setOnClickListener(this);
        //赞
        zanImage = findViewById(R.id.iv_zan_img);
        updateZanIcon();
        zanImage.setOnClickListener(this);
        zanText = findViewById(R.id.tv_zan_text);
        zanText.setTypeface(MyApplication.secondaryTypeface);
        //评论
        pingImage = findViewById(R.id.iv_ping_img);
        pingImage.setBackgroundResource(R.drawable.icon_un_comment);
        pingImage.setOnClickListener(this);
        pingText = findViewById(R.id.tv_ping_text);
        pingText.setTypeface(MyApplication.secondaryTypeface);
        //收
        shouImage = findViewById(R.id.iv_shou_img);
        shouImage.setVisibility(View.GONE);
        shouText = findViewById(R.id.tv_shou_text);
        shouText.setVisibility(View.GONE);
    }
    private void updateZanIcon() {
        // The icon follows favored. It is set at setup, after a tap and after a failed like
        // request.
        if (communityInfo.favored) {
            zanImage.setBackgroundResource(R.drawable.icon_zan);
        } else {
            zanImage.setBackgroundResource(R.drawable.icon_un_zan);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so events stop reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
