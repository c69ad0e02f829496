/*
 * Shows a paged list of game entries from InteractPresenter in a pull-to-refresh RecyclerView.
 * Paging works as in the community feed, with pageIndex, noMoreData and pages of 10. Taps on a row
 * open the game detail screen, the comment screen or the game container, or favor the game through
 * the presenter. The fragment registers with EventBus in onCreateView and unregisters in
 * onDestroyView.
 */
package com.zendetor.ui.community;

import com.luck.picture.lib.eventbus.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.adapter.CommunityAdapter2;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.presenter.InteractPresenter;
import com.zendetor.tool.ClickGuard;
import com.zendetor.ui.base.BaseFragment;
import com.zendetor.ui.callback.CommunityListView;
import com.zendetor.ui.callback.ViewClickListener;
import com.zendetor.ui.community.decoration.CommunityLoadMoreFooter;
import com.zendetor.view.refreshview.XRefreshView;

import java.util.List;
import com.bumptech.glide.Glide;

public class GameListFragment extends BaseFragment implements CommunityListView {

    private View rootView;
    private InteractPresenter presenter;

    private XRefreshView refreshView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private CommunityAdapter2 adapter;

    /**
     * Zero-based page of the last request. A result for page 0 replaces the list, and a later page
     * is appended.
     */
    private int pageIndex = 0;
    /**
     * Set when a page comes back null or empty, which ends load-more until the next pull-down
     * refresh.
     */
    private boolean noMoreData = false;

    public static GameListFragment newInstance() {
        return new GameListFragment();
    }

    /**
     * Turns on pull-to-refresh, auto refresh, load-more and auto load-more, with a pinned time of
     * 1000.
     */
    private void initRefreshView(View view) {
        refreshView = (XRefreshView) view.findViewById(R.id.refresh_view_game);
        refreshView.setPullRefreshEnable(true);
        refreshView.setAutoRefresh(true);
        refreshView.setPinnedContent(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(refreshListener);
    }

    /**
     * A pull-down restarts at page 0. Load-more moves on one page: after page 1, it asks for page
     * 2.
     */
    private XRefreshView.XRefreshListener refreshListener = new XRefreshView.XRefreshListener() {

        @Override
        public void onRefresh(boolean isPullDown) {
            pageIndex = 0;
            noMoreData = false;
            refreshView.setHasMoreData(true);
            requestGames();
        }

        @Override
        public void onLoadMore(boolean isSilent) {
            if (noMoreData) {
                refreshView.setHasMoreData(false);
            } else {
                pageIndex++;
                requestGames();
            }
        }

    };

    /**
     * Asks for pages of 10, to match the size < 10 check in showCommunities. The last argument is
     * always 0 here.
     */
    private void requestGames() {
        presenter.getGameList(pageIndex, 10, 0);
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_game);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommunityAdapter2(getActivity(), itemClickListener);
        adapter.setLoadMoreFooter(new CommunityLoadMoreFooter(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds the game id only while the comment intent is built, then goes back to -1.
     */
    private int pendingGameId = -1;

    /**
     * Each tapped view carries its CommubityInfo as its tag, and ClickGuard drops rapid repeat
     * taps.
     */
    private ViewClickListener itemClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (!ClickGuard.isRapidTap()) {
                CommubityInfo bean = (CommubityInfo) v.getTag();
                int id = bean.id;
                switch (v.getId()) {
                    case R.id.ll_game_item_parent:
                        Intent intent = new Intent(getActivity(), InteractDetailActivity.class);
                        intent.putExtra("GameInfo", bean);
                        startActivity(intent);
                        break;
                    case R.id.iv_zan_img:
                        // Passes the entry's current favored flag with the user and game ids.
                        presenter.favorGame(MyApplication.currentUser.id, id, bean.favored);
                        break;
                    case R.id.iv_ping_img:
                        pendingGameId = bean.id;
                        Intent commentIntent = new Intent(getActivity(), PublishCommentActivity.class);
                        commentIntent.putExtra("GameId", pendingGameId);
                        startActivity(commentIntent);
                        pendingGameId = -1;
                        break;
                    case R.id.tv_game_btn:
                        Intent gameIntent = new Intent(getActivity(), GameContainorActivity.class);
                        // The whole entry goes under the "Game_Url" extra.
                        gameIntent.putExtra("Game_Url", bean);
                        startActivity(gameIntent);
                        break;
                }
            }
        }
    };

    /**
     * Ends both the refresh and the load-more indicators. pageIndex keeps the value that the
     * failed request used.
     */
    @Override
    public void onGameListFailed() {
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
    }

    @Override
    public void showCommunities(List<CommubityInfo> mCommubityInfos) {
        refreshView.stopRefresh();
        // A null or empty page sets noMoreData, on page 0 as well.
        if (mCommubityInfos != null && mCommubityInfos.size() != 0) {
            if (adapter != null) {
                int size = mCommubityInfos.size();
                // Appends later pages one item at a time at the end of the data. A page 0 shorter
                // than 10 turns load-more off right away.
                if (pageIndex > 0) {
                    // 加载更多
                    refreshView.stopLoadMore();
                    for (int i = 0; i < size; i++) {
                        CommubityInfo mCommunityInfo = mCommubityInfos.get(i);
                        adapter.addItem(mCommunityInfo, adapter.getDataCount());
                    }
                } else {
                    if (size < 10) {
                        refreshView.setHasMoreData(false);
                    }
                    adapter.setItems(mCommubityInfos);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            noMoreData = true;
            refreshView.setHasMoreData(false);
        }
    }

    @Override
    public void onGameFavorSuccess() {

    }

    @Override
    public void onGameFavorFailed() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The isRegistered check keeps a second onCreateView from registering this instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = inflater.inflate(R.layout.layout_fragment_interact, container, false);
        presenter = new InteractPresenter(this);
        // The first page is requested before the refresh view and the adapter are set up.
        requestGames();
        initRefreshView(rootView);
        initRecyclerView(rootView);
        return rootView;
    }

    /**
     * Unregisters from EventBus, clears Glide's memory cache, releases the presenter and calls
     * adapter.refreshItems.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Glide.get(getActivity()).clearMemory();
        presenter.release();
        adapter.refreshItems();
    }
}
