/*
 * Shows a paged list of users for the user passed in the intent, ten per page: fans for type 100
 * and followed users for type 101. onCreate builds the refresh view and the adapter, then asks
 * MyFollowedUserPresenter for page 0. Pull-to-refresh and load-more change pageIndex and call
 * requestData, and the presenter answers through showUsers or onLoadFailed. pageIndex and
 * hasNoMoreData are shared by these callbacks: showUsers reads pageIndex to choose between
 * replacing the list and appending to it, and it marks the end of the data. Tapping a follow
 * button in a row toggles that user's follow state through the same presenter.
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
import com.zendetor.adapter.FollowedUserAdapter;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.presenter.MyFollowedUserPresenter;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.UsersView;
import com.zendetor.ui.community.decoration.CommunityLoadMoreFooter;
import com.zendetor.view.refreshview.XRefreshView;

import java.util.List;

public class MyFollowedUserActivity extends BaseActivity implements UsersView {

	private Context mContext;
	private RecyclerView mRecyclerView;
	private FollowedUserAdapter mAdapter;
	private XRefreshView mXRefreshView;
	private MyFollowedUserPresenter presenter;
	/**
	 * Zero-based page number sent to the presenter. At 0 the list is replaced, and any higher
	 * value appends rows.
	 */
	private int pageIndex = 0 ;
	private int userId;
	/**
	 * Stays -1 until the "type" extra is read. requestData then uses it on every later page to
	 * choose between fans and followed users.
	 */
	private int listType = -1;
	/**
	 * Set once an empty page arrives. While it is set, onLoadMore stops asking for pages, until a
	 * refresh clears it.
	 */
	private boolean hasNoMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusBarColor("#f4f4f4");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_followed_user);
		mContext = this;
		presenter = new MyFollowedUserPresenter(this);
		// The refresh view and the adapter are built before the first request, so showUsers has
		// both to fill.
		initRefreshView();
		initRecyclerView();
		Intent intent = getIntent();
		if(intent.hasExtra("userinfo")){
			GBUserDetialInfo userInfo = (GBUserDetialInfo) intent.getSerializableExtra("userinfo");
			// If the "userinfo" extra is absent, userId stays 0. Every page is that user's.
			userId = userInfo.id;
		}
		if(intent.hasExtra("type")){
			listType = intent.getIntExtra("type", -1);
			// A type other than 100 or 101 loads nothing and sets no title.
			if(listType > -1){
				// type 101 lists friends, type 100 lists fans
				if(listType == 101){
					presenter.loadFollowedUsers(pageIndex, 10, userId);
					new TitleBarBuilder(this).setTitle("好友").setTitleBarColor("#f4f4f4").setBackClickListener(this);
				}else if(listType == 100){
					presenter.loadFans(pageIndex, 10, userId);
					new TitleBarBuilder(this).setTitle("粉丝").setTitleBarColor("#f4f4f4").setBackClickListener(this);
				}
			}
		}
	}

	private void initRecyclerView(){
		mRecyclerView = (RecyclerView) findViewById(R.id.my_followed_user_recyclerview);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(layoutManager);
		mAdapter = new FollowedUserAdapter(this, followClickListener);
		mAdapter.setLoadMoreFooter(new CommunityLoadMoreFooter(this));
		mRecyclerView.setAdapter(mAdapter);
	}

	private void initRefreshView(){
		mXRefreshView = (XRefreshView) findViewById(R.id.my_followed_user_refreshview);
		mXRefreshView.setPullLoadEnable(true);
		mXRefreshView.setAutoLoadMore(false);
		mXRefreshView.setPinnedTime(1000);
		mXRefreshView.setXRefreshViewListener(refreshListener);
	}

	/**
	 * Type 100 loads fans and any other type loads followed users, for the page in pageIndex.
	 */
	private void requestData(){
			if(listType == 100){
				presenter.loadFans(pageIndex, 10, userId);
			}else{
				presenter.loadFollowedUsers(pageIndex, 10, userId);
			}
	}

	private FollowedUserAdapter.FollowListener followClickListener = new FollowedUserAdapter.FollowListener(){
		@Override
		public void onFollowClick(View view) {
			// The cast expects the row's GBUserDetialInfo to be stored as a tag under
			// R.id.btn_cancel_followed on the tapped button.
			GBUserDetialInfo userD = (GBUserDetialInfo) view.getTag(R.id.btn_cancel_followed);
			switch (view.getId()) {
				case R.id.btn_cancel_followed:
					// The flag is flipped before the request, so the presenter receives the new
					// wanted state and the row redraws at once, without waiting for
					// onFollowSuccess.
					userD.followed = !userD.followed;
					presenter.followUser(MyApplication.currentUser.id, userD.id, userD.followed);
					mAdapter.notifyDataSetChanged();
					break;
			}
		}
	};

	private XRefreshView.XRefreshListener refreshListener = new XRefreshView.XRefreshListener() {

		@Override
		public void onRefresh(boolean isFirstEnter) {
			// A refresh always starts over at page 0, so showUsers replaces the list instead of
			// appending to it.
			pageIndex = 0;
			hasNoMoreData = false;
			mXRefreshView.setHasMoreData(true);
			requestData();
		}

		@Override
		public void onLoadMore(boolean isSilence) {
			if(hasNoMoreData){
				mXRefreshView.setHasMoreData(false);
			}else{
				// The index is advanced before the request, so showUsers sees pageIndex > 0 and
				// appends. onLoadFailed undoes this step.
				pageIndex++;
				requestData();
			}
		}

	};

	/**
	 * A failed load. A failed load-more steps the page index back, so the next one asks for the
	 * same page again.
	 */
	@Override
	public void onLoadFailed() {
		if(pageIndex > 0){
			pageIndex--;
		}
		// Both are stopped because the failure may come from either a refresh or a load-more.
		mXRefreshView.stopLoadMore();
		mXRefreshView.stopRefresh();
	}

	@Override
	public void onFollowSuccess() {
		ToastUtil.getInstance().show("关注成功");
	}

	@Override
	public void onFollowFailed() {
		ToastUtil.getInstance().show("关注失败");
	}

	@Override
	public void showUsers(List<GBUserDetialInfo> data) {
		mXRefreshView.stopRefresh();
		if(null != data && data.size() != 0){
			if(null != mAdapter){
				int listSize = data.size();
				// Later pages go after the last row. For example, a second page of 10 rows is
				// added at getDataCount() and onward, one row at a time.
				if(pageIndex > 0){
					mXRefreshView.stopLoadMore();
					for(int i = 0; i < listSize; i++){
						GBUserDetialInfo userDetialInfo =  data.get(i);
						mAdapter.addUser(userDetialInfo, mAdapter.getDataCount());
					}
				}else{
					// A short first page shows that nothing more exists, so the footer is told at
					// once. For example, 7 rows when 10 were asked for.
					if(listSize < 10){
						mXRefreshView.setHasMoreData(false);
					}
					mAdapter.setUsers(data);
				}
				mAdapter.notifyDataSetChanged();
			}
		}else{
			// A null or empty page, on any page index, marks the end of the data. An empty first
			// page also empties the list.
			hasNoMoreData = true;
			mXRefreshView.setHasMoreData(false);
			if(pageIndex == 0 && null != mAdapter){
				mAdapter.refresh();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != presenter) {
			// The presenter is detached and dropped, and the adapter is emptied and dropped,
			// together with the activity.
			presenter.detach();
			presenter = null;
		}
		if(null != mAdapter){
			mAdapter.refresh();
			mAdapter = null;
		}
	}
}
