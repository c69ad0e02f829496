/*
 * Shows the current user's collected blog posts in a pull-to-refresh list, ten per page, loaded
 * through MyCollectionPresenter. pageIndex and noMoreData are shared between refreshListener,
 * which asks for pages, and showCommunities and onLoadFailed, which handle the replies: page 0
 * replaces the list, later pages are appended, and an empty page ends paging. A tap on a whole
 * item opens its detail page, while taps on buttons inside an item are dispatched by view id
 * either to CommunityPresenter for favoring, collecting and following, or to the comment and
 * report screens.
 */
package com.zendetor.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.adapter.CommunityAdapter;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.presenter.CommunityPresenter;
import com.zendetor.presenter.MyCollectionPresenter;
import com.zendetor.tool.Logger;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.CommentActionView;
import com.zendetor.ui.callback.CommunitiesView;
import com.zendetor.ui.callback.ViewClickListener;
import com.zendetor.ui.community.CommentDetailActivity;
import com.zendetor.ui.community.PublishCommentActivity;
import com.zendetor.ui.community.ReportActivity;
import com.zendetor.view.refreshview.XRefreshView;

import java.util.List;

/**
 * Both presenters are constructed in onCreate with this activity as their view.
 */
public class MyCollectActivity extends BaseActivity implements CommentActionView, CommunitiesView {

    private Context context;

    private XRefreshView refreshView;

    private RecyclerView recyclerView;

    private CommunityAdapter adapter;

    private MyCollectionPresenter presenter;

    /**
     * Zero-based index of the last page requested; raised before each load-more request and
     * lowered again by onLoadFailed.
     */
    private int pageIndex = 0;

    private CommunityPresenter interactionPresenter;

    /**
     * Set when a page comes back empty; it keeps onLoadMore from requesting more until onRefresh
     * clears it.
     */
    private boolean noMoreData;

    /**
     * Each item view carries its CommubityInfo as its tag, and the whole object goes to
     * CommentDetailActivity under the key BlogInfo.
     */
    private CommunityAdapter.ItemClickListener itemClickListener = new CommunityAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view) {
            CommubityInfo mCommubityInfo = (CommubityInfo) view.getTag();

            Intent intent = new Intent(context, CommentDetailActivity.class);
            Logger.debug(" mCommubityInfo.hashCode  onViewItemClick" + mCommubityInfo.hashCode());
            intent.putExtra("BlogInfo", mCommubityInfo);
            startActivity(intent);
        }
    };

    //记录待执行的操作所需参数
    private int pendingBlogId = -1;
    /**
     * Each is set just before an Intent is built and put back to -1 right after startActivity, so
     * between clicks they hold -1.
     */
    private int pendingCommentId = -1;
    private int pendingUserId = -1;

    /**
     * Dispatches by the clicked view's id; the item data comes from the view's tag, as in
     * itemClickListener.
     */
    private ViewClickListener childClickListener = new ViewClickListener() {
        /**
         * 点击事件
         *
         * @param v 被点击的控件
         */
        @Override
        public void onViewClick(View v) {

            CommubityInfo mCommubityInfo = (CommubityInfo) v.getTag();
            int blogId = mCommubityInfo.id;
            Intent intent;

            switch (v.getId()) {
                // Replies to the item's second comment (index 1), so the item must hold at least
                // two comments; the iv_pinglun_img case below uses index 0 the same way.
                case R.id.iv_pinglun_img1:
                    pendingCommentId = mCommubityInfo.comments.get(1).id;
                    pendingUserId = mCommubityInfo.comments.get(1).user.id;
                    intent = new Intent(MyCollectActivity.this, PublishCommentActivity.class);
                    intent.putExtra("CommentId", pendingCommentId);
                    intent.putExtra("UserId", pendingUserId);
                    startActivity(intent);
                    pendingCommentId = -1;
                    pendingUserId = -1;

                    break;
                case R.id.iv_pinglun_img:
                    pendingCommentId = mCommubityInfo.comments.get(0).id;
                    pendingUserId = mCommubityInfo.comments.get(0).user.id;
                    intent = new Intent(MyCollectActivity.this, PublishCommentActivity.class);
                    intent.putExtra("CommentId", pendingCommentId);
                    intent.putExtra("UserId", pendingUserId);
                    startActivity(intent);
                    pendingCommentId = -1;
                    pendingUserId = -1;

                    break;
                // Both comment like buttons pass the comment's own favored flag with its id;
                // nothing in this class updates that flag afterwards.
                case R.id.iv_dianzan_img1:
                    interactionPresenter.favorComment(MyApplication.currentUser.id, mCommubityInfo.comments.get(1).id, mCommubityInfo.comments.get(1).favored);

                    break;
                case R.id.iv_dianzan_img:
                    interactionPresenter.favorComment(MyApplication.currentUser.id, mCommubityInfo.comments.get(0).id, mCommubityInfo.comments.get(0).favored);

                    break;
                // Starts a new comment on the blog itself: only the blog id is sent, under the key
                // Blogid.
                case R.id.iv_ping_img:
                    pendingBlogId = mCommubityInfo.id;
                    intent = new Intent(MyCollectActivity.this, PublishCommentActivity.class);
                    intent.putExtra("Blogid", pendingBlogId);
                    startActivity(intent);
                    pendingBlogId = -1;
                    break;
                case R.id.iv_zan_img:
                    // Favor, collect and follow each pass the item's current flag (favored,
                    // collected or followed) together with the logged-in user's id.
                    interactionPresenter.favorBlog(MyApplication.currentUser.id, blogId, mCommubityInfo.favored);

                    break;
                case R.id.iv_shou_img:
                    interactionPresenter.collectBlog(MyApplication.currentUser.id, blogId, mCommubityInfo.collected);

                    break;
                case R.id.rl_btn_report_list_parent:
                    // Hands the whole item to ReportActivity under the key userInfo.
                    intent = new Intent(MyCollectActivity.this, ReportActivity.class);
                    intent.putExtra("userInfo", mCommubityInfo);
                    startActivity(intent);

                    break;
                case R.id.guanzhu_btn:
                    interactionPresenter.followUser(MyApplication.currentUser.id, mCommubityInfo.user.id, mCommubityInfo.followed);
                    break;
            }
        }
    };

    /**
     * The interaction callbacks are empty, so the list is not redrawn after a favor, collect,
     * follow or comment like.
     */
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

    @Override
    public void onCommentFavorFailed() {

    }

    @Override
    public void onSubcommentFavorSuccess() {

    }

    @Override
    public void onSubcommentFavorFailed() {

    }

    /**
     * 获取动态Blog列表后的回调
     *
     * @param Communities 动态Blog列表
     */
    @Override
    public void showCommunities(List<CommubityInfo> Communities) {
        // The refresh header is stopped for every reply, whether it answers a refresh or a
        // load-more.
        refreshView.stopRefresh();
        // A null or empty page marks the end of data, whichever page it is. An empty first page
        // also empties the list.
        if (Communities == null || Communities.size() == 0) {
            noMoreData = true;
            refreshView.setHasMoreData(false);
            if (pageIndex == 0 && adapter != null) {
                adapter.refresh();
            }
            return;
        }
        if (adapter != null) {
            int addCount = Communities.size();
            // A pageIndex above 0 means this reply answers a load-more, so items are appended one
            // by one at the adapter's current end, e.g. with 10 shown a second page of 10 fills
            // positions 10 to 19.
            if (pageIndex > 0) {
                refreshView.stopLoadMore();
                // Example: with pages of 10, 10 and 3 items, the 3 are appended without ending
                // paging; the next pull asks for page 3, which comes back empty and sets
                // noMoreData.
                for (int i = 0; i < addCount; i++) {
                    CommubityInfo mCommubityInfo = Communities.get(i);
                    adapter.insertItem(mCommubityInfo, adapter.getDataCount());
                }
            } else {
                // Example: a first page of 7 items is shorter than the page size of 10, so
                // setHasMoreData(false) is called at once. A full page of 10 leaves it as is.
                if (addCount < 10) {
                    refreshView.setHasMoreData(false);
                }
                adapter.setItems(Communities);
            }
            // Runs after both the append and the replace branch.
            adapter.notifyDataSetChanged();
        }
    }

    /***
     * 停止刷新和加载
     * A failed load-more steps the page index back, so the next one asks for the same page again.
     */
    @Override
    public void onLoadFailed() {
        if (pageIndex > 0) {
            // Example: a failed request for page 2 sets pageIndex to 1, and the next load-more
            // raises it to 2 again.
            pageIndex--;
        }
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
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

        setContentView(R.layout.activity_my_collect);

        context = this;

        presenter = new MyCollectionPresenter(this);

        refreshView = (XRefreshView) findViewById(R.id.my_collection_refreshview);

        recyclerView = (RecyclerView) findViewById(R.id.my_collection_recyclerview);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager proirityLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(proirityLayoutManager);

        // The adapter gets childClickListener for buttons inside items and itemClickListener for
        // taps on the item itself.
        adapter = new CommunityAdapter(context, childClickListener);
        adapter.setReadOnly(true);
        adapter.setItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(false);
        refreshView.setPinnedTime(1000);

        // After the first load in onCreate, every page request goes through refreshListener.
        refreshView.setXRefreshViewListener(refreshListener);

        if (MyApplication.currentUser != null) {
            // Requests page 0 with size 10; without a logged-in user nothing loads until a
            // refresh, which then goes through onLoadFailed.
            presenter.loadCollection(pageIndex, 10, MyApplication.currentUser.id);
        }

        // Serves only the in-item buttons handled by childClickListener.
        interactionPresenter = new CommunityPresenter(this);
        new TitleBarBuilder(this).setTitle("我的收藏").setTitleBarColor("#f4f4f4").
                build(this);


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

    /**
     * Drives paging: a refresh restarts at page 0, a load-more advances pageIndex by one, and both
     * request pages of 10.
     */
    private XRefreshView.XRefreshListener refreshListener = new XRefreshView.XRefreshListener() {

        /**
         * 进行刷新操作
         *
         * @param relateToPullRefreshSetting
         */
        @Override
        public void onRefresh(boolean relateToPullRefreshSetting) {
            // A refresh starts again from page 0, clears the end flag and calls
            // setHasMoreData(true) before reloading.
            pageIndex = 0;
            noMoreData = false;
            refreshView.setHasMoreData(true);
            // Nothing is loaded without a logged-in user.
            if (MyApplication.currentUser == null) {
                onLoadFailed();
                return;
            }
            presenter.loadCollection(pageIndex, 10, MyApplication.currentUser.id);
        }

        /**
         * 加载更多
         *
         * @param relateToPullLoadMoreSetting
         */
        @Override
        public void onLoadMore(boolean relateToPullLoadMoreSetting) {
            // Once the end flag is set, setHasMoreData(false) is called instead of requesting
            // another page.
            if (noMoreData) {
                refreshView.setHasMoreData(false);
            } else if (MyApplication.currentUser == null) {
                // Nothing is loaded without a logged-in user.
                onLoadFailed();
            } else {
                // pageIndex is raised before the request; onLoadFailed lowers it again if the
                // request fails.
                pageIndex++;
                presenter.loadCollection(pageIndex, 10, MyApplication.currentUser.id);
            }
        }
    };

}
