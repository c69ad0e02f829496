/*
 * Shows a parent comment as a list header with its paged replies below, and lets the user reply to
 * or like either the parent or any reply. On create it reads the parent from the intent, builds
 * the refresh view and adapter, then asks ChildCommentPresenter for page 0 with a page size of 10.
 * Results come back through showReplies, which replaces the list for page 0 and appends for later
 * pages. Likes are toggled on screen first and then sent through CommunityPresenter, and a failed
 * parent like is rolled back in onCommentFavorFailed. On finish the possibly changed parent is
 * posted on the event bus, and onDestroy unregisters and releases both presenters.
 */
package com.zendetor.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.adapter.CommentChildAdapter;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.bean.CommentDetailInfo.DetailComment;
import com.zendetor.event.ChildCommentClosedEvent;
import com.zendetor.event.InteractChildCommentClosedEvent;
import com.zendetor.presenter.ChildCommentPresenter;
import com.zendetor.presenter.CommunityPresenter;
import com.zendetor.tool.TimeFormatter;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.CommentActionView;
import com.zendetor.ui.callback.CommentReplyView;
import com.zendetor.ui.community.decoration.CommunityLoadMoreFooter;
import com.zendetor.view.GuzhenHeader;
import com.zendetor.view.refreshview.XRefreshView;
import com.luck.picture.lib.eventbus.EventBus;

import java.util.List;

public class ChildCommentActivity extends BaseActivity implements CommentReplyView, CommentActionView {

    private RecyclerView recyclerView;
    private XRefreshView refreshView;
    private CommentChildAdapter adapter;

    private CommentDetailInfo commentDetail;
    private ChildCommentPresenter commentPresenter;
    private CommunityPresenter praisePresenter;

    private View headerView;
    private ImageView commentImage;
    private TextView commentCountText;
    private ImageView favorImage;
    private TextView favorCountText;

    /**
     * Zero-based page index sent to the presenter. It is set before each request, and showReplies
     * reads it to decide between replacing the list (0) and appending (above 0).
     */
    private int page = 0;
    /**
     * Set only by the presence of the "isGame" extra, whatever its value. It selects the event
     * type in finish and adds a GameId extra of 0 when opening the reply screen.
     */
    private boolean isGame = false;
    /**
     * Set when a page comes back empty. While it is true, load-more only updates the footer and
     * sends no request. Pull-to-refresh clears it.
     */
    private boolean noMoreData = false;

    /**
     * Expects the clicked view's tag to hold that row's DetailComment, and uses the view id to
     * tell the reply area from the like area.
     */
    private CommentChildAdapter.ChildCommentClickListener itemClickListener = new CommentChildAdapter.ChildCommentClickListener() {
        @Override
        public void onChildClick(View view) {
            DetailComment comment = (DetailComment) view.getTag();
            switch(view.getId()) {
                // Replies to a reply by passing that reply's comment_id and its owner, so the new
                // comment answers that row rather than the parent.
                case R.id.rl_child_pinglun_parent: {
                    Intent intent = new Intent(ChildCommentActivity.this, PublishCommentActivity.class);
                    intent.putExtra("CommentId", comment.comment_id);
                    intent.putExtra("UserId", comment.owner.id);
                    intent.putExtra("UserName", comment.owner.name);
                    if (isGame) intent.putExtra("GameId", 0);
                    startActivity(intent);
                }
                    break;
                // The like is toggled on screen before the request. For example, favored false
                // with count 3 becomes favored true with count 4, and then favorSubcomment is sent
                // with true.
                case R.id.ll_zan_ping_parent_child: {
                    if (MyApplication.currentUser == null) {
                        ToastUtil.getInstance().show("请先登录");
                        break;
                    }
                    // The icon is looked up inside the clicked view, so that view must contain
                    // iv_dianzan_img_chlid.
                    ImageView image = (ImageView) view.findViewById(R.id.iv_dianzan_img_chlid);
                    comment.favored = !comment.favored;
                    if (comment.favored) {
                        image.setBackgroundResource(R.drawable.icon_zan);
                        comment.favor_count++;
                    } else {
                        image.setBackgroundResource(R.drawable.icon_un_zan);
                        comment.favor_count--;
                    }
                    praisePresenter.favorSubcomment(MyApplication.currentUser.id, comment.id, comment.favored);
                    adapter.notifyDataSetChanged();
                }
                    break;
            }
        }
    };

    private XRefreshView.XRefreshListener refreshListener = new XRefreshView.XRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            // A pull-down resets paging: it clears the flag, re-enables the footer and requests
            // page 0, so showReplies replaces the whole list.
            noMoreData = false;
            refreshView.setHasMoreData(true);
            page = 0;
            commentPresenter.loadChildComments(commentDetail.id, page, 10);
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            // After pages 0 and 1 have loaded, this sets page to 2 and requests the next 10. Once
            // noMoreData is set, no request is made.
            if (!noMoreData) {
                page ++;
                commentPresenter.loadChildComments(commentDetail.id, page, 10);
            } else {
                refreshView.setHasMoreData(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);

        // The check avoids registering twice if onCreate runs again for the same instance.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        commentPresenter = new ChildCommentPresenter(this);
        praisePresenter = new CommunityPresenter(this);

        Intent intent = getIntent();
        // Without this extra, commentDetail stays null, and the title, first load and header below
        // are all skipped.
        if (intent.hasExtra("CommentDetailInfo")) {
            commentDetail = (CommentDetailInfo) intent.getSerializableExtra("CommentDetailInfo");
        }
        if (intent.hasExtra("isGame")) isGame = true;

        // The content view must be set before the two init methods, because both look up views
        // with findViewById.
        setContentView(R.layout.activity_child_comment);
        initRefreshView();
        // initRecyclerView passes commentDetail to the adapter, so the extras have to be read
        // first.
        initRecyclerView();

        if (commentDetail != null) {
            new TitleBarBuilder(this)
                    .setTitle(commentDetail.comment_count + "条回复")
                    .setTitleBarColor("#f4f4f4")
                    .build(this);

            commentPresenter.loadChildComments(commentDetail.id,
                    page,
                    10);
            // The header is inflated through the adapter, so it can only be filled after
            // initRecyclerView has created the adapter.
            fillHeader(commentDetail);
        }
    }

    /**
     * Inflates the header through the adapter and binds the author, content, relative time,
     * counts, avatar, VIP flag and like icon. It keeps the comment and like views in fields, where
     * updateFavorState and onClick use them.
     */
    private void fillHeader(CommentDetailInfo detailInfo) {
        headerView = adapter.inflateHeader(R.layout.layout_child_comment_head, recyclerView);
        LinearLayout nameTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_name_and_time);
        GuzhenHeader headerImage = (GuzhenHeader) headerView.findViewById(R.id.iv_pinglun_head);
        TextView name = (TextView) headerView.findViewById(R.id.tv_pinglun_name);
        TextView time = (TextView) headerView.findViewById(R.id.tv_pinglun_time);
        TextView content = (TextView) headerView.findViewById(R.id.tv_pinglun_content);
        LinearLayout commentLayout = (LinearLayout) headerView.findViewById(R.id.ll_zan_ping_parent);
        commentLayout.setVisibility(View.VISIBLE);
        commentImage = (ImageView) headerView.findViewById(R.id.iv_pinglun_img);
        commentImage.setBackgroundResource(R.drawable.comment_btn_bg_black);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_pinglun_text);
        favorImage = (ImageView) headerView.findViewById(R.id.iv_dianzan_img);
        favorCountText = (TextView) headerView.findViewById(R.id.tv_dianzan_text);

        // Both clicks go to this activity's onClick, which tells them apart by view id.
        commentImage.setOnClickListener(this);
        favorImage.setOnClickListener(this);

        name.setText(detailInfo.user.name);
        content.setText(detailInfo.content);
        time.setText(TimeFormatter.formatRelativeTime(detailInfo.time_now, detailInfo.time));
        // Counts are shown in parentheses, so a comment_count of 5 appears as "(5)".
        commentCountText.setText("(" + String.valueOf(detailInfo.comment_count) + ")");
        favorCountText.setText("(" + detailInfo.favor_count + ")");

        // A null or empty avatar URL falls back to the bundled default image.
        String url = detailInfo.user.avator;
        if (url != null && url.length() > 0) {
            ImageLoader.loadAvatar(this, url, headerImage.getHeader());
        } else {
            ImageLoader.loadAvatar(this, R.drawable.defaut_avator, headerImage.getHeader());
        }

        headerImage.setUserId(detailInfo.user.id);
        // Any group_id above 0 shows the VIP flag; otherwise the flag is removed from layout.
        if (detailInfo.user.group_id > 0) {
            headerImage.getHeaderFlag().setVisibility(View.VISIBLE);
            headerImage.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
        } else {
            headerImage.getHeaderFlag().setVisibility(View.GONE);
        }
        if (detailInfo.favored) {
            favorImage.setBackgroundResource(R.drawable.icon_zan);
        } else {
            favorImage.setBackgroundResource(R.drawable.icon_un_zan_black);
        }
    }

    /**
     * Must be called after favored has been flipped, because it moves the count in the same
     * direction. For example, favored now true with count 7 gives 8, shown as "(8)". If the
     * request fails, onCommentFavorFailed flips favored back, and calling this again returns the
     * count to 7.
     */
    private void updateFavorState() {
        if (commentDetail.favored) {
            favorImage.setBackgroundResource(R.drawable.icon_zan);
        }else {
            favorImage.setBackgroundResource(R.drawable.icon_un_zan_black);
        }
        if (commentDetail.favored) {
            commentDetail.favor_count ++;
        } else {
            commentDetail.favor_count --;
        }
        favorCountText.setText("(" + commentDetail.favor_count + ")");
    }

    private void initRefreshView() {
        refreshView = (XRefreshView) findViewById(R.id.refreshview_child_comment);
        // Load-more is triggered by the user rather than automatically, and the refresh state
        // stays pinned for 1000 ms.
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(false);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(refreshListener);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_child_comment);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the row click listener, the load-more footer and the parent
        // comment, which may be null.
        adapter = new CommentChildAdapter(this, itemClickListener);
        adapter.setLoadMoreFooter(new CommunityLoadMoreFooter(this));
        adapter.setParentComment(commentDetail);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both refresh paths end here. For example, if page 0 returns 4 items, they replace the list
     * and the footer is disabled because 4 is below 10. If page 2 returns 3 items, each is
     * appended after the current data count.
     */
    @Override
    public void showReplies(List<DetailComment> comments) {
        if (adapter != null) {
            refreshView.stopRefresh();
            // An empty or null result marks the end of the data and returns without changing the
            // list.
            if (comments == null || comments.size() == 0) {
                noMoreData = true;
                refreshView.setHasMoreData(false);
                return;
            }
            int size = comments.size();
            if (page > 0) {
                refreshView.stopLoadMore();
                for (int i = 0; i < size; i ++) {
                    DetailComment comment = comments.get(i);
                    adapter.addComment(comment, adapter.getDataCount());
                }
            } else {
                if (size < 10) {
                    refreshView.setHasMoreData(false);
                }
                adapter.setChildComments(comments);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears both loading indicators so the user can try again. The page index is left as it is.
     */
    @Override
    public void onLoadFailed() {
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
    }

    @Override
    public void onBlogFavorSuccess() {

    }

    @Override
    public void onBlogFavorFailed() {

    }

    @Override
    public void onBlogCollectSuccess() {

    }

    @Override
    public void finish() {
        // After closing, the possibly changed commentDetail is posted with type 2 so a subscriber
        // can pick up the new like state and count. The event type depends on isGame.
        super.finish();
        // The payload is the same commentDetail instance that onClick and onCommentFavorFailed
        // change, so it carries the latest like state.
        if (isGame) {
            InteractChildCommentClosedEvent msg = new InteractChildCommentClosedEvent();
            msg.type = 2;
            msg.payload = commentDetail;
            EventBus.getDefault().post(msg);
        } else {
            ChildCommentClosedEvent msg = new ChildCommentClosedEvent();
            msg.type = 2;
            msg.payload = commentDetail;
            EventBus.getDefault().post(msg);
        }
    }

    @Override
    public void onBlogCollectFailed() {

    }

    @Override
    public void onFollowSuccess() {

    }

    @Override
    public void onFollowFailed() {

    }

    @Override
    public void onCommentFavorSuccess() {

    }

    /**
     * Undoes the toggle that onClick made on the parent before its request: favored flips back,
     * and updateFavorState then moves the count back by one.
     */
    @Override
    public void onCommentFavorFailed() {
        commentDetail.favored = !commentDetail.favored;
        updateFavorState();
    }

    @Override
    public void onSubcommentFavorSuccess() {

    }

    @Override
    public void onSubcommentFavorFailed() {

    }

    /**
     * The base class handles the click first; then the two header buttons set up in fillHeader are
     * handled here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {
            case R.id.iv_pinglun_img: {
                // Replies to the parent itself, using its id and its author's id and name.
                Intent intent = new Intent(this, PublishCommentActivity.class);
                intent.putExtra("CommentId", commentDetail.id);
                intent.putExtra("UserId", commentDetail.user.id);
                intent.putExtra("UserName", commentDetail.user.name);
                if (isGame) intent.putExtra("GameId", 0);
                startActivity(intent);
            }
            break;
            case R.id.iv_dianzan_img: {
                // Without a logged-in user, only a toast is shown; break leaves the switch before
                // any toggle.
                if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                    break;
                }
                // The new state is sent in the request, and the screen is updated right away; a
                // failure reverts it through onCommentFavorFailed.
                commentDetail.favored = !commentDetail.favored;
                praisePresenter.favorComment(MyApplication.currentUser.id, commentDetail.id, commentDetail.favored);
                updateFavorState();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering mirrors the registration in onCreate. The presenters are then released and
        // set to null.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (commentPresenter != null) {
            commentPresenter.detachView();
            commentPresenter = null;
        }
        if (praisePresenter != null) {
            praisePresenter.release();
            praisePresenter = null;
        }
        if (adapter != null) {
            adapter.refreshChildren();
        }
    }
}
