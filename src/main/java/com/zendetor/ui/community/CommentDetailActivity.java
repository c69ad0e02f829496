/*
 * Shows one community post in detail: a header with author, text, pictures or a video and three
 * counters, a bottom bar for like, comment and collect, and a paged list of comments, liking users
 * or collecting users, chosen by tab codes 110, 111 and 112. The post comes in the "BlogInfo"
 * extra; without a "from" extra the presenter also reloads it and showCommunity rebuilds the
 * header. Refresh and load-more go through loadComments to the presenter for the current tab.
 * Like, collect and follow flip the shared blogInfo at once, failure callbacks flip it back, and
 * finish posts blogInfo on the EventBus.
 */
package com.zendetor.ui.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.adapter.CommentDetailAdapter;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.event.CommentEvent;
import com.zendetor.event.DetailClosedEvent;
import com.zendetor.presenter.CommentDetailPresenter;
import com.zendetor.presenter.CommunityPresenter;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.Logger;
import com.zendetor.tool.TimeFormatter;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ViewShadowHelper;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.tool.video.SampleVideo;
import com.zendetor.tool.video.VideoSource;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.CommentActionView;
import com.zendetor.ui.callback.CommunityActionListener;
import com.zendetor.ui.callback.CommunityView;
import com.zendetor.ui.community.decoration.CommunityLoadMoreFooter;
import com.zendetor.ui.community.decoration.CommunityPictureView;
import com.zendetor.view.CommentPopupMenu;
import com.zendetor.view.GuzhenHeader;
import com.zendetor.view.refreshview.XRefreshView;
import com.luck.picture.lib.eventbus.EventBus;
import com.luck.picture.lib.eventbus.Subscribe;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;

/**
 * description :社区详情界面
 */
public class CommentDetailActivity extends BaseActivity implements
        CommentActionView, CommunityView {
    /**
     * Pull-to-refresh wrapper around recyclerView; its has-more flag is kept in step with
     * noMoreData.
     */
    private XRefreshView refreshView;
    private RecyclerView recyclerView;
    private CommentDetailAdapter commentAdapter;
    private CommentDetailPresenter detailPresenter;
    /**
     * Zero-based page of the current tab; reset to 0 on refresh and on tab change, raised by one
     * per load-more. Each request asks for 10 rows.
     */
    private int pageIndex = 0;
    /**
     * Id of the shown post, copied from blogInfo; stays -1 when no "BlogInfo" extra came in.
     */
    private int blogId = -1;
    private View headerView, rootView;
    /**
     * Set once a reply shows the current tab has no further rows; load-more then only tells
     * refreshView, without sending a request.
     */
    private boolean noMoreData = false;
    private LinearLayout bottomBar;
    private TextView commentText, collectText, zanText, locationText;
    private ImageView shareImage, commentImage, collectImage, zanImage, reportImage;
    private RelativeLayout reportContainer;
    private Context context;
    /**
     * Tab code shown now: 110 comments, 111 liking users, 112 collecting users; -1 before the
     * first selectTab. List replies for any other tab are dropped by comparing against it.
     */
    private int currentTab = -1;
    private SampleVideo videoPlayer;
    private TextView collectCountView, likeCountView, commentCountView;
    /**
     * The post shown; the header, the bottom bar and every action read and change this one object,
     * which finish hands on in its closing event.
     */
    private CommubityInfo blogInfo;
    /**
     * Created on first use and kept, so later popups reuse it and receive the post through show.
     */
    private CommentPopupMenu popupMenu;
    private CommunityPresenter actionPresenter;
    private Button followButton;
    //菜单点击
    private CommunityActionListener menuListener = new CommunityActionListener() {
        // onReport opens ReportActivity with the blog passed as "userInfo". The popup picks which
        // one to offer from the menu type given in showPopup.
        @Override
        public void onDelete(CommubityInfo info) {
            // Success comes back through onDeleted, which closes this screen.
            actionPresenter.deleteBlog(info.id);
        }

        @Override
        public void onReport(CommubityInfo info) {
            Intent intent = new Intent(context, ReportActivity.class);
            intent.putExtra("userInfo", info);
            context.startActivity(intent);
        }
    };
    /**
     * Holds the player; initVideo resizes it to the video's aspect ratio.
     */
    private RelativeLayout videoContainer;
    //刷新监听事件
    private XRefreshView.XRefreshListener refreshListener =
            new XRefreshView.XRefreshListener() {
                @Override
                public void onRefresh(boolean isPullDown) {
                    // A refresh restarts paging of the current tab from page 0 and clears the end
                    // flag, so the reply replaces the list instead of being appended.
                    pageIndex = 0;
                    noMoreData = false;
                    refreshView.setHasMoreData(true);
                    loadComments();
                }

                @Override
                public void onLoadMore(boolean isSilence) {
                    // Once the end is known no request is sent; the footer is only told again that
                    // nothing more follows.
                    if (noMoreData) {
                        refreshView.setHasMoreData(false);
                    } else {
                        pageIndex++;
                        loadComments();
                    }
                }
            };
    //点赞
    private CommentDetailAdapter.ActionListener adapterClickListener =
            new CommentDetailAdapter.ActionListener() {
                @Override
                public void onAction(View view) {
                    // The clicked view's tag must hold a CommentDetailInfo. favorComment gets the
                    // favored state the adapter has just flipped to, and needs
                    // MyApplication.currentUser to be set.
                    final CommentDetailInfo commentInfo = (CommentDetailInfo) view.getTag();
                    // Only the like icon is handled; any other view reaching this listener is
                    // ignored.
                    switch (view.getId()) {
                        case R.id.iv_dianzan_img: {//点赞
                            detailPresenter.favorComment(MyApplication.currentUser.id,
                                    commentInfo.id,
                                    commentInfo.favored);
                            break;
                        }
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);

        // register is called only when isRegistered(this) is false, so repeated creation does not
        // repeat it. onDestroy undoes it under the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_comment_detail);
        rootView = findViewById(R.id.local_root_view);
        actionPresenter = new CommunityPresenter(this);
        // Must be set before initRecyclerView, which passes context to the layout manager and the
        // adapter.
        context = this;

        // detailPresenter loads the post, comments and user lists; actionPresenter handles delete,
        // like, collect and follow.
        detailPresenter = new CommentDetailPresenter(this);
        // The refresh view and adapter must exist before selectTab, which resets the adapter and
        // sets refreshView's has-more flag.
        initRefreshView();
        initRecyclerView();
        Intent intent = getIntent();
        blogInfo = (CommubityInfo) intent.getSerializableExtra("BlogInfo");
        // Without this extra only the empty list is set up: no header, no bottom bar and no first
        // load.
        if (blogInfo != null) {
            blogId = blogInfo.id;
            // Any "from" extra skips reloading and shows the passed copy as is; without one,
            // loadBlog fetches the post and showCommunity redraws the header with it.
            if (intent.hasExtra("from")) {
                String from = intent.getStringExtra("from");
                if ("CommunityList".equals(from)) {
                }
            } else {
                detailPresenter.loadBlog(blogId);
            }

            new TitleBarBuilder(this).setTitle("动态详情").setTitleBarColor("#f4f4f4").build(this);

            // The header must be built first, because selectTab recolors the three counter views
            // it looks up.
            initHeaderView(blogInfo);
            initBottomBar();
            // currentTab is still -1 here, so selectTab does run: it highlights the comment
            // counter and loads the first comment page.
            selectTab(110, commentCountView);
            currentTab = 110;
        }
    }

    //切换标签
    private void selectTab(int mode, TextView textView) {//选择的类型   和  选择的TextVIew
        // Picking the tab already shown does nothing, so repeated taps don't reload the list.
        if (currentTab != mode) {//选择的与当前的类型不一致的时候
            refreshView.setHasMoreData(true);
            //标签的颜色初始化
            collectCountView.setTextColor(Color.parseColor("#999999"));
            likeCountView.setTextColor(Color.parseColor("#999999"));
            commentCountView.setTextColor(Color.parseColor("#999999"));

            textView.setTextColor(Color.parseColor("#444444"));//设置当前标签的颜色显示
            // Resets everything paging depends on before the load: the mode loadComments
            // dispatches on, page 0, an emptied list and a cleared end flag.
            commentAdapter.setMode(mode);//设置适配器的类型(评论、 点赞、收藏的类型)
            pageIndex = 0;
            commentAdapter.reset();//重置适配器
            commentAdapter.notifyDataSetChanged();//刷新数据
            noMoreData = false;
            loadComments();//加载数据
            // The show callbacks compare incoming replies against this value.
            currentTab = mode;
        }
    }

    //点击菜单
    private void showPopup(int menuType, CommubityInfo info) {
        // The info given at creation is only used then; each call passes the current post to show.
        if (popupMenu == null) {
            popupMenu = new CommentPopupMenu(this, rootView, menuListener, info);
        }
        popupMenu.show(menuType, info);
    }

    //头部填充
    private void initHeaderView(CommubityInfo info) {

        // Inflated once through the adapter; a second call, from showCommunity, refills the same
        // views.
        if (headerView == null) {
            headerView = commentAdapter.inflateHeader(R.layout.layout_commit_header_view, recyclerView);
        }

        LinearLayout nameAndTimeTop = (LinearLayout) headerView.findViewById(R.id.ll_name_and_time_top);
        GuzhenHeader headerImage = (GuzhenHeader) headerView.findViewById(R.id.user_header);
        headerImage.setUserId(info.user.id);
        TextView nameView = (TextView) headerView.findViewById(R.id.tv_pinglun_name_top);
        TextView timeText = (TextView) headerView.findViewById(R.id.tv_pinglun_time_top);
        TextView locationView = (TextView) headerView.findViewById(R.id.tv_top_dingwei);

        ImageView iv_title_bg = (ImageView) headerView.findViewById(R.id.iv_title_bg);
        View viewLineTop = headerView.findViewById(R.id.view_line_top);
        viewLineTop.setVisibility(View.VISIBLE);
        RelativeLayout rlTextPraent = (RelativeLayout) headerView.findViewById(R.id.rl_text_parent);
        rlTextPraent.setVisibility(View.VISIBLE);
        commentCountView = (TextView) headerView.findViewById(R.id.tv_pinglun_num_top);
        likeCountView = (TextView) headerView.findViewById(R.id.tv_dianzan_num_top);
        collectCountView = (TextView) headerView.findViewById(R.id.tv_shoucang_num_top);

        commentCountView.setTextColor(Color.parseColor("#444444"));
        likeCountView.setTextColor(Color.parseColor("#999999"));

        // The counters and the report area route taps to this activity's onClick, which maps them
        // to tabs or the popup menu.
        collectCountView.setOnClickListener(this);

        reportContainer = (RelativeLayout) headerView.findViewById(R.id.rl_btn_report_list_parent);
        reportImage = (ImageView) headerView.findViewById(R.id.btn_report_list);
        reportImage.setBackgroundResource(R.drawable.btn_report);
        reportContainer.setOnClickListener(this);
        followButton = (Button) headerView.findViewById(R.id.guanzhu_btn);
        TextView tv_community_content_text = (TextView) headerView.findViewById(R.id.tv_community_content_text);
        RelativeLayout pictureLayoutParent = (RelativeLayout) headerView.findViewById(R.id.picture_grid_layout_parent);
        //地点
        if (info.site != null && info.site.length() > 0) {
            locationView.setText(info.site);
            locationView.setVisibility(View.VISIBLE);
        } else {
            locationView.setVisibility(View.INVISIBLE);
        }

        // The comment count is derived as hot minus favor_count: with hot 12 and favor_count 5 it
        // shows 评论(7). onCommentPublished keeps it current by raising hot.
        commentCountView.setText("评论(" + String.valueOf(info.hot - info.favor_count) + ")");
        commentCountView.setOnClickListener(this);
        likeCountView.setText("赞(" + info.favor_count + ")");
        likeCountView.setOnClickListener(this);
        collectCountView.setText("收藏(" + info.collect_count + ")");

        // With no signed-in user the button keeps its layout visibility; on the user's own post it
        // is hidden.
        if (MyApplication.currentUser != null) {
            if (MyApplication.currentUser.id == info.user.id) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
        }
        videoContainer = (RelativeLayout) headerView.findViewById(R.id.rl_video_containor);
        videoPlayer = (SampleVideo) headerView.findViewById(R.id.video_player);
        TextView tvlaiulan = (TextView) headerView.findViewById(R.id.tv_liulan_num);
        TextView timeShow = (TextView) headerView.findViewById(R.id.tv_time_video);

        if (info.user.avator != null && info.user.avator.length() > 0) {
            ImageLoader.loadAvatar(this, info.user.avator, headerImage.getHeader());
        } else {
            ImageLoader.loadAvatar(this, R.drawable.defaut_avator, headerImage.getHeader());
        }
        Logger.debug("initHeaderView  info.user.group_id= " + info.user.group_id);
        // A positive group_id marks a VIP: badge, red name and title background, and the report
        // area is hidden.
        if (info.user.group_id > 0) {//vip显示
            headerImage.getHeaderFlag().setVisibility(View.VISIBLE);
            headerImage.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
            nameView.setTextColor(Color.parseColor("#e92323"));

            iv_title_bg.setVisibility(View.VISIBLE);
            iv_title_bg.setBackgroundResource(R.drawable.guan_fang_tiltle_bg);
            reportContainer.setVisibility(View.GONE);
        } else {
            headerImage.getHeaderFlag().setVisibility(View.GONE);
            iv_title_bg.setVisibility(View.GONE);
            reportContainer.setVisibility(View.VISIBLE);
            nameView.setTextColor(Color.parseColor("#1f1f1f"));
        }
        nameView.setText(info.user.name);
        timeText.setText(TimeFormatter.formatRelativeTime(info.time_now, info.time));
        if (info.content != null && info.content.length() >= 1) {
            tv_community_content_text.setVisibility(View.VISIBLE);
            tv_community_content_text.setText(info.content);
        } else {
            tv_community_content_text.setVisibility(View.GONE);
        }

        // The label follows info.followed; onClick and onFollowFailed change both together.
        if (info.followed) {//已经关注
            followButton.setText("已关注");
        } else {
            followButton.setText("关注");
        }
        followButton.setOnClickListener(this);
        // Type 0 shows the picture grid, type 1 the video; other types leave both areas as the
        // layout sets them.
        if (info.type == 0) {//图片

            if (info.urls != null && info.urls.length >= 1) {
                pictureLayoutParent.setVisibility(View.VISIBLE);
                new CommunityPictureView(context, pictureLayoutParent).setPictures(info.urls);
            } else {
                pictureLayoutParent.setVisibility(View.GONE);
            }
        } else if (info.type == 1) {//视频
            // initVideo reads the blogInfo field, which both callers set to this info beforehand.
            videoContainer.setVisibility(View.VISIBLE);
            //初始化
            initVideo(blogInfo);
        }
    }

    private void initVideo(final CommubityInfo info) {
        String[] array = info.urls;
        // Nothing happens when urls is null or empty.
        if (array != null && array.length > 0) {
            CommubityInfo.PictureInfo pictureInfo = null;
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject object = null;
            String url = "";
            String thumb = "";
            // Each entry is a JSON object string parsed into PictureInfo; after the loop url,
            // thumb and pictureInfo hold the last entry's origin, small and sizes.
            for (int i = 0, length = array.length; i < length; i++) {
                object = parser.parse(array[i]).getAsJsonObject();
                pictureInfo = gson.fromJson(object, CommubityInfo.PictureInfo.class);
                url = pictureInfo.origin;//链接
                thumb = pictureInfo.small;
            }
            if (pictureInfo != null) {
                // The cast assumes videoContainer sits inside a LinearLayout.
                LinearLayout.LayoutParams pictureLayoutParams =
                        (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
                // The longer side is fixed at 167dp and the other follows the aspect ratio: for a
                // 1280x720 video, if dpToPx(167) gives 334, the width is (int)(1280/720*334) =
                // 593. Float division keeps the fraction until the cast truncates.
                if (pictureInfo.width > pictureInfo.height) {//比较宽，
                    pictureLayoutParams.height = DensityUtil.dpToPx(167);//高固定，根据比例计算宽
                    pictureLayoutParams.width = (int) (Float.valueOf(pictureInfo.width) /
                            Float.valueOf(pictureInfo.height) * pictureLayoutParams.height);
                } else {//比较长
                    pictureLayoutParams.width = DensityUtil.dpToPx(167);//宽固定，根据比例计算高
                    pictureLayoutParams.height = (int) (Float.valueOf(pictureInfo.height) /
                            Float.valueOf(pictureInfo.width) * pictureLayoutParams.width);
                }
                videoContainer.setLayoutParams(pictureLayoutParams);
                // One source, the chosen origin URL with an empty title; the player's title view
                // is hidden below.
                VideoSource videoSource = new VideoSource("", url);
                List<VideoSource> videoSources = new ArrayList<VideoSource>();
                videoSources.add(videoSource);
                videoPlayer.setUp(videoSources, true, "");
                //增加封面
                ImageView imageView = new ImageView(this.context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadAvatar(this, thumb, imageView);
                videoPlayer.setThumbImageView(imageView);
                videoPlayer.getTitleTextView().setVisibility(View.GONE);
                videoPlayer.initPlayer();

                videoPlayer.getFullscreenButton().setOnClickListener(this);
                // Fullscreen opens PlayVideoActivity with the whole post and "TRANSITION" set;
                // from Lollipop on the player is the shared element named "IMG_TRANSITION", older
                // versions fade instead.
                videoPlayer.getFullscreenButton().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//全屏
                                Activity activity = (Activity) context;
                                Intent intent = new Intent(context, PlayVideoActivity.class);
                                intent.putExtra("VideoInfo", info);
                                intent.putExtra("TRANSITION", true);
                                //过度动画
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation
                                            (activity, new Pair<View, String>(videoPlayer, "IMG_TRANSITION"));
                                    ActivityCompat.startActivity(activity, intent, optionsCompat.toBundle());
                                } else {
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                                }
                            }
                        });
                //处理阴影
                ViewShadowHelper.getInstance().expandTouchArea(videoPlayer.getFullscreenButton(), DensityUtil.dpToPx(40.0F), DensityUtil.dpToPx(10.0F));
                videoPlayer.setIsTouchWiget(true);
            }
        }
    }

    private void initRefreshView() {
        refreshView = (XRefreshView) findViewById(R.id.refreshview_comment_detail);
        // Load-more fires on pull-up and automatically at the list end, also after a load
        // completed; every event reaches refreshListener.
        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(refreshListener);//刷新回调
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_comment_detail);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // loadComments dispatches on the mode selectTab stores in this adapter.
        commentAdapter = new CommentDetailAdapter(context, adapterClickListener, false);
        commentAdapter.setLoadMoreFooter(new CommunityLoadMoreFooter(this));
        recyclerView.setAdapter(commentAdapter);
    }

    //根据点赞状态显示图标
    private void refreshZanState() {
        // The icon follows blogInfo.favored only; onClick and onBlogFavorFailed call this right
        // after flipping it.
        if (blogInfo.favored) {
            zanImage.setBackgroundResource(R.drawable.icon_zan);
        } else {
            zanImage.setBackgroundResource(R.drawable.icon_un_zan_black_mid);
        }
    }

    //根据收藏状态显示图标
    private void refreshCollectState() {
        // Same rule for blogInfo.collected, called after onClick and onBlogCollectFailed flip it.
        if (blogInfo.collected) {
            collectImage.setBackgroundResource(R.drawable.icon_collection);
        } else {
            collectImage.setBackgroundResource(R.drawable.icon_un_collection_black_mid);
        }
    }

    //底部
    private void initBottomBar() {
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom_btn_containor);
        bottomBar.setBackgroundColor(Color.parseColor("#f4f4f4"));

        locationText = (TextView) findViewById(R.id.tv_dingwei);
        locationText.setVisibility(View.GONE);
        shareImage = (ImageView) findViewById(R.id.iv_share_community);
        shareImage.setBackgroundResource(R.drawable.icon_share_community_black_mid);
        shareImage.setOnClickListener(this);

        zanImage = (ImageView) findViewById(R.id.iv_zan_img);
        // Needs blogInfo set, since the like and collect icons are drawn from its flags here.
        refreshZanState();
        zanImage.setOnClickListener(this);
        zanText = (TextView) findViewById(R.id.tv_zan_text);
        commentImage = (ImageView) findViewById(R.id.iv_ping_img);
        commentImage.setBackgroundResource(R.drawable.icon_un_comment_blac_mid);
        commentImage.setOnClickListener(this);
        commentText = (TextView) findViewById(R.id.tv_ping_text);
        collectImage = (ImageView) findViewById(R.id.iv_shou_img);
        refreshCollectState();
        collectImage.setOnClickListener(this);
        collectText = (TextView) findViewById(R.id.tv_shou_text);
    }

    //加载评论
    private void loadComments() {
        // All three lists use a page size of 10, which the show callbacks compare reply length
        // against to spot the last page; any other mode sends no request.
        if (commentAdapter.getMode() == 110) {
            detailPresenter.loadComments(pageIndex, 10, blogId);
        } else if (commentAdapter.getMode() == 111) {
            detailPresenter.loadFavorUsers(pageIndex, 10, blogId);
        } else if (commentAdapter.getMode() == 112) {
            detailPresenter.loadCollectUsers(pageIndex, 10, blogId);
        }
    }

    //停止刷新
    private void stopRefresh() {//刷新停止
        // Ends both pull-down and load-more spinners; used by the list-loading failure callbacks.
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
    }

    //显示数据
    @Override
    public void showCommunity(CommubityInfo info) {
        // Replaces the post with the reloaded one and refills the existing header with it.
        blogInfo = info;
        initHeaderView(blogInfo);
    }

    //显示点赞成员
    @Override
    public void showFavorUsers(List<GBUserDetialInfo> data) {
        // A reply for a tab no longer shown is dropped, so a late answer can't fill the wrong
        // list.
        if (currentTab != 111) {
            return;
        }
        if (commentAdapter != null) {
            refreshView.stopRefresh();
            // An empty page ends paging. On page 0 the list is replaced, and a page under 10 also
            // ends paging: 7 users means no more. Later pages are appended after the current rows
            // and stop the load-more spinner; only an empty one ends paging there.
            if (data == null || data.size() == 0) {
                noMoreData = true;
                refreshView.setHasMoreData(false);
            } else {
                int len = data.size();
                if (pageIndex > 0) {
                    refreshView.stopLoadMore();
                    for (int i = 0; i < len; i++) {
                        GBUserDetialInfo userInfo = data.get(i);
                        commentAdapter.addUser(userInfo, commentAdapter.getDataCount());
                    }
                } else {
                    commentAdapter.setUsers(data);
                    if (len < 10) {
                        noMoreData = true;
                        refreshView.setHasMoreData(false);
                    }
                }
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    //显示收藏成员
    @Override
    public void showCollectUsers(List<GBUserDetialInfo> data) {
        // Same handling as showFavorUsers, for tab 112.
        if (currentTab != 112) {
            return;
        }
        if (commentAdapter != null) {
            refreshView.stopRefresh();
            if (data == null || data.size() == 0) {
                noMoreData = true;
                refreshView.setHasMoreData(false);
            } else {
                int len = data.size();
                if (pageIndex > 0) {
                    refreshView.stopLoadMore();
                    for (int i = 0; i < len; i++) {
                        GBUserDetialInfo userInfo = data.get(i);
                        commentAdapter.addUser(userInfo, commentAdapter.getDataCount());
                    }
                } else {
                    commentAdapter.setUsers(data);
                    if (len < 10) {
                        noMoreData = true;
                        refreshView.setHasMoreData(false);
                    }
                }
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadFailed() {
        // Only stops the spinners; the rows already shown stay.
        stopRefresh();
    }

    //更新点赞数
    @Override
    public void onBlogFavorSuccess() {
        // favored already holds the new state, flipped in onClick, so true means a like was added.
        // hot moves too, which keeps hot minus favor_count unchanged: hot 12 and favor 5 become 13
        // and 6, still 7 comments.
        if (blogInfo.favored) {
            blogInfo.favor_count++;
            blogInfo.hot++;
        } else {
            blogInfo.favor_count--;
            blogInfo.hot--;
        }
        likeCountView.setText("赞(" + blogInfo.favor_count + ")");
    }

    @Override
    public void onBlogLoadFailed() {

    }

    @Override
    public void showPosts(List<CommentDetailInfo> data) {
        // Only a reply for the comment tab is used.
        if (currentTab != 110) {
            return;
        }
        if (commentAdapter != null) {
            refreshView.stopRefresh();
            // Paging follows the same rules as showFavorUsers: an empty page or a short first page
            // sets noMoreData.
            if (data == null || data.size() == 0) {
                noMoreData = true;
                refreshView.setHasMoreData(false);
            } else {
                int len = data.size();
                if (pageIndex > 0) {
                    refreshView.stopLoadMore();
                    for (int i = 0; i < len; i++) {
                        CommentDetailInfo commentInfo = data.get(i);
                        commentAdapter.addComment(commentInfo, commentAdapter.getDataCount());
                    }
                } else {
                    commentAdapter.setComments(data);
                    if (len < 10) {
                        noMoreData = true;
                        refreshView.setHasMoreData(false);
                    }
                }
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCommentFavorSuccess() {

    }

    @Override
    public void onBlogFavorFailed() {
        // Undoes the flip made in onClick so the icon returns to its state before the tap; no
        // count was changed yet.
        blogInfo.favored = !blogInfo.favored;
        refreshZanState();
    }

    //显示已收藏的个数
    @Override
    public void onBlogCollectSuccess() {
        // collected holds the state after the tap; the count moves one step toward it.
        if (blogInfo.collected) {
            blogInfo.collect_count++;
        } else {
            blogInfo.collect_count--;
        }
        collectCountView.setText("收藏(" + blogInfo.collect_count + ")");
    }

    @Override
    public void finish() {
        // The event, type 2, carries blogInfo with its changed flags and counts; it is posted
        // after super.finish, also when onDeleted closes the screen.
        super.finish();
        DetailClosedEvent event = new DetailClosedEvent();
        event.type = 2;
        event.payload = blogInfo;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onBlogCollectFailed() {
        // Undoes the flip made in onClick; the collect count was not changed yet.
        blogInfo.collected = !blogInfo.collected;
        refreshCollectState();
    }

    @Override
    public void onCommentFavorFailed() {

    }

    //评论发布成功：评论数加一，新评论加到评论列表顶部
    @Subscribe
    public void onCommentPublished(CommentEvent event) {
        // Only type 1 events whose payload is a comment on this post count. hot grows by one with
        // favor_count unchanged, so 12 - 5 = 7 becomes 13 - 5 = 8. The comment goes on top only
        // while tab 110 is shown; other tabs reload when the comment tab is chosen again.
        if (event.type == 1 && ((CommentDetailInfo) event.payload).blog_id == blogId) {
            blogInfo.hot++;
            commentCountView.setText("评论(" + String.valueOf(blogInfo.hot - blogInfo.favor_count) + ")");
            if (currentTab == 110 && commentAdapter != null) {
                commentAdapter.addComment((CommentDetailInfo) event.payload, 0);
            }
        }
    }

    //动态已删除，关闭详情
    @Override
    public void onDeleted() {
        // Closing goes through finish, so the closed event is still posted.
        finish();
    }

    //关注成功返回
    @Override
    public void onFollowSuccess() {
        ToastUtil.getInstance().show("关注成功");
    }

    //关注失败返回
    @Override
    public void onFollowFailed() {
        ToastUtil.getInstance().show("关注失败");
        // Restores the state before the tap, since onClick flipped the flag and the label before
        // sending.
        blogInfo.followed = !blogInfo.followed;
        if (blogInfo.followed) {
            followButton.setText("已关注");
        } else {
            followButton.setText("关注");
        }
    }


    @Override
    public void onSubcommentFavorSuccess() {

    }

    @Override
    public void onSubcommentFavorFailed() {

    }

    @Override
    public void onCollectUsersFailed() {
        stopRefresh();
    }

    @Override
    public void onFavorUsersFailed() {
        stopRefresh();
    }

    @Override
    public void onClick(View v) {
        // The base class sees each click first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_pinglun_num_top://评论
                // Counter taps switch the list; selectTab ignores the tab already shown.
                selectTab(110, commentCountView);
                break;
            case R.id.tv_dianzan_num_top://赞
                selectTab(111, likeCountView);
                break;
            case R.id.tv_shoucang_num_top://收藏
                selectTab(112, collectCountView);
                break;
            case R.id.iv_ping_img: {//评论按钮
                // Only the post id is passed; the counter and list here change when a matching
                // CommentEvent arrives.
                Intent intent = new Intent(this, PublishCommentActivity.class);
                intent.putExtra("Blogid", blogId);
                startActivity(intent);
                break;
            }
            case R.id.iv_zan_img: {//赞
                // The flag is flipped before the request, so favorBlog receives the wanted new
                // state and the icon updates at once. A guest is asked to sign in first.
                if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                    break;
                }
                blogInfo.favored = !blogInfo.favored;
                actionPresenter.favorBlog(MyApplication.currentUser.id, blogId, blogInfo.favored);
                refreshZanState();
                break;
            }
            case R.id.iv_shou_img: {//收藏
                if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                    break;
                }
                blogInfo.collected = !blogInfo.collected;
                // Works like the like button: flipped before the request, reverted by
                // onBlogCollectFailed.
                actionPresenter.collectBlog(MyApplication.currentUser.id, blogId, blogInfo.collected);
                refreshCollectState();
                break;
            }
            case R.id.rl_btn_report_list_parent: {//自己和别人
                // Menu type 0 is for the user's own post and 1 for anyone else's; a guest gets the
                // report menu, whose request the server answers by asking for a sign-in.
                if (MyApplication.currentUser != null && blogInfo.user.id == MyApplication.currentUser.id) {//自己的
                    showPopup(0, blogInfo);
                } else {//别人的
                    showPopup(1, blogInfo);
                }
                break;
            }
            case R.id.guanzhu_btn: {//关注
                if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                    break;
                }
                // Label and flag change before the request; onFollowFailed reverts both.
                if (blogInfo.followed) {//已经关注点了之后修改为关注
                    followButton.setText("关注");
                } else {//未关注
                    followButton.setText("已关注");
                }
                blogInfo.followed = !blogInfo.followed;
                actionPresenter.followUser(MyApplication.currentUser.id, blogInfo.user.id, blogInfo.followed);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide requires clearMemory on the main thread, so the call is guarded; it also runs only
        // when the activity is not finishing.
        if (Util.isOnMainThread() && !isFinishing()) {
            Glide.get(this).clearMemory();
        }
        // Mirrors the guarded register in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Drops the player callback and releases all GSY players before the adapter and both
        // presenters are let go and nulled.
        videoPlayer.setStandardVideoAllCallBack(null);
        GSYVideoPlayer.releaseAllVideos();

        if (commentAdapter != null) {
            commentAdapter.reset();
            commentAdapter = null;
        }

        if (detailPresenter != null) {
            detailPresenter.detachView();
            detailPresenter = null;
        }

        if (actionPresenter != null) {
            actionPresenter.release();
            actionPresenter = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the activity pauses the header video.
        videoPlayer.onVideoPause();
    }
}
