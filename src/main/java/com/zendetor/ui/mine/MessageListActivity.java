/*
 * Shows a paged list of messages for one of two server lists, chosen by the "messageType" intent
 * extra: 100 or 101. Any other value loads nothing. A pull refresh resets pageIndex to 0 and a
 * load-more raises it by one, and then loadMessages asks the presenter for a page of 10. The
 * presenter answers through showMessages or onLoadFailed. showMessages replaces the adapter's
 * items for page 0 and appends for later pages, and noMoreData stops further load-more until the
 * next refresh. Deletes, single or all, go to the presenter while the adapter changes at once; the
 * delete callbacks only show a toast.
 */
package com.zendetor.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendetor.R;
import com.zendetor.adapter.MessageAdapter;
import com.zendetor.bean.MessageListInfo;
import com.zendetor.presenter.CommunityPresenter2;
import com.zendetor.tool.PermissionUtils;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.ItemClickListener;
import com.zendetor.ui.callback.MessageListView;
import com.zendetor.ui.callback.ViewClickListener;
import com.zendetor.ui.community.decoration.CommunityLoadMoreFooter;
import com.zendetor.view.refreshview.XRefreshView;

import java.util.List;

/**
 * 消息列表页面
 */

public class MessageListActivity extends BaseActivity implements MessageListView{
    /**
     * Stays -1 unless the intent carries the extra. Values of 0 or below make loadMessages return
     * early, and only 100 and 101 lead to a fetch.
     */
    private int messageType = -1;
    private RecyclerView recyclerView;
    private XRefreshView refreshView;
    private MessageAdapter adapter;
    private CommunityPresenter2 presenter;
    /**
     * Zero-based page asked for next. Page 0 replaces the list and higher pages append to it.
     */
    private int pageIndex = 0;
    /**
     * Set when a page comes back null or empty, and cleared only by onRefresh.
     */
    private boolean noMoreData = false;
    private ItemClickListener itemDeleteListener = new ItemClickListener() {
        @Override
        public void onItemClick(View itemView, final int position) {
            // The row's tag is cast straight to MessageListInfo, so the adapter must store the
            // row's item there.
            final MessageListInfo info = (MessageListInfo)itemView.getTag();
            PermissionUtils.showAlert(MessageListActivity.this, "确认删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row leaves the adapter as soon as the dialog is confirmed, whatever the
                    // server later answers.
                    presenter.deleteMessages(info.id);
                    adapter.removeItem(position);
                }
            });
        }
    };

    private XRefreshView.XRefreshListener refreshListener = new XRefreshView.XRefreshListener() {
        @Override
        public void onRefresh(boolean isPull) {
            // Starts again from page 0 and turns back on the footer that showMessages may have
            // marked as having no more data.
            pageIndex = 0;
            noMoreData = false;
            refreshView.setHasMoreData(true);
            loadMessages();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            // Once the end is reached, no request is sent and pageIndex stays where it is.
            if (noMoreData){
                refreshView.setHasMoreData(false);
            }else {
                pageIndex++;
                loadMessages();
            }
        }
    };

    private ViewClickListener itemClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {

        }
    };

    private void initRefreshView() {
        refreshView = (XRefreshView) findViewById(R.id.message_refreshView);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(refreshListener);
        // Type 100 turns off both pull refresh and load-more, so that list shows only the first
        // page loaded in onCreate. Type 101 turns both on, and other types keep the view's
        // defaults.
        if (messageType == 100){
            refreshView.setPullLoadEnable(false);
            refreshView.setPullRefreshEnable(false);
            refreshView.enableReleaseToLoadMore(false);
            refreshView.enableRecyclerViewPullUp(false);
            refreshView.enablePullUpWhenLoadCompleted(false);
        }else {
            if (messageType == 101){
                refreshView.setPullLoadEnable(true);
                refreshView.setPullRefreshEnable(true);
                refreshView.enableReleaseToLoadMore(true);
                refreshView.enableRecyclerViewPullUp(true);
                refreshView.enablePullUpWhenLoadCompleted(true);
            }
        }

    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.message_recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new MessageAdapter(this, itemClickListener, itemDeleteListener);
        adapter.setLoadMoreFooter(new CommunityLoadMoreFooter(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches page pageIndex with a page size of 10. The list endpoint serves type 100 and the
     * history endpoint serves type 101.
     */
    private void loadMessages() {
        if (messageType <= 0){
            return;
        }
        if (messageType == 100){
            presenter.fetchMessages("http://203.0.113.10:8089/message_list/", pageIndex, 10);
        }else if (messageType == 101){  //历史消息
            presenter.fetchMessages("http://203.0.113.10:8089/message_history/", pageIndex, 10);
        }
    }

    @Override
    public void showMessages(List<MessageListInfo> messages) {
        // Stops the refresh indicator on every response, including load-more responses.
        refreshView.stopRefresh();
        // A null or empty page marks the end of data. An empty first page also empties the list.
        if (messages == null || messages.size() == 0){
            noMoreData = true;
            refreshView.setHasMoreData(false);
            // An empty page 0 clears all items, but an empty later page leaves the loaded items in
            // place.
            if (pageIndex == 0 && adapter != null){
                adapter.refreshItems();
            }
            return;
        }
        if (adapter != null){
            int size = messages.size();
            if (pageIndex > 0){
                refreshView.stopLoadMore();
                // Each message is added at the current end of the data, so the page keeps its
                // server order.
                for (int i = 0; i < size ; i++){
                    MessageListInfo item = messages.get(i);
                    adapter.addItem(item, adapter.getDataCount());
                }
            }else { //第一页
                // A short first page means nothing follows. For example, 7 messages turn the
                // footer off. Exactly 10 leave load-more on, and a later empty page then sets
                // noMoreData.
                if (size < 10){
                    refreshView.setHasMoreData(false);
                }
                adapter.setMessages(messages);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A failed load. A failed load-more steps the page index back, so the next one asks for the
     * same page again.
     */
    @Override
    public void onLoadFailed() {
        // Both indicators are stopped because either a refresh or a load-more may have failed.
        if (pageIndex > 0){
            pageIndex--;
        }
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
    }

    @Override
    public void onDeleteSuccess() {
        ToastUtil.getInstance().show("删除成功");
    }

    @Override
    public void onDeleteFailed() {
        ToastUtil.getInstance().show("删除失败");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.main_right_text:
                // Reached from the "清除" title-bar text. After confirmation, the adapter is emptied
                // at once.
                PermissionUtils.showAlert(this, "全部删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete-all passes -1, where single deletes pass the item's id.
                        presenter.deleteMessages(-1);
                        adapter.refreshItems();
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        Intent intent = getIntent();
        // Without the extra, messageType keeps -1, so the refresh view keeps its defaults and
        // nothing loads.
        if (intent.hasExtra("messageType")){
            messageType = intent.getIntExtra("messageType", -1);
        }
        initRefreshView();
        initRecyclerView();
        new TitleBarBuilder(this).setTitle("消息列表").setTitleBarColor("#f4f4f4")
                .setBackClickListener(this)
                .setRightText(14.4f, "#1f1f1f", "清除").setRightTextClickListener(this);
        // The presenter must exist before this first loadMessages, which calls it for types 100
        // and 101.
        presenter = new CommunityPresenter2(this);
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null){
            presenter.release();
            presenter = null;
        }
        // The adapter is cleared and dropped. After this, showMessages skips its list updates
        // because it checks adapter for null.
        if (adapter != null){
            adapter.refreshItems();
            adapter = null;
        }
    }
}
