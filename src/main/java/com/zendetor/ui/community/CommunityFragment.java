/*
 * Shows a paged feed of community posts in a pull-to-refresh RecyclerView, for the scene given by
 * the "SceneType" argument (100 or 101). The refresh listener sets pageIndex and calls
 * requestList, which asks CommunityPresenter for pages of 10 in the current sortType. The
 * presenter answers through the view callbacks such as showCommunities, showMessage and
 * onBlogDeleted. pageIndex and noMoreData are shared by the request side and the result side, and
 * showCommunities uses pageIndex to choose between replacing and appending. A list header holds
 * the sort chooser popup and the unread-message banner. The fragment registers with EventBus in
 * onCreate and unregisters in onDestroyView, and a BlogPublishedEvent reloads the feed from page
 * 0.
 */
package com.zendetor.ui.community;

import com.luck.picture.lib.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.adapter.CommunityAdapter;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.MessageInfo;
import com.zendetor.presenter.CommunityPresenter;
import com.zendetor.tool.ClickGuard;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.Logger;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.base.BaseFragment;
import com.zendetor.ui.callback.CommunityActionListener;
import com.zendetor.ui.callback.MessageView;
import com.zendetor.ui.callback.ViewClickListener;
import com.zendetor.ui.community.decoration.CommunityLoadMoreFooter;
import com.zendetor.ui.mine.MessageListActivity;
import com.zendetor.view.CommentPopupMenu;
import com.zendetor.view.refreshview.XRefreshView;

import java.util.List;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.eventbus.Subscribe;
import com.zendetor.event.BlogPublishedEvent;

public class CommunityFragment extends BaseFragment implements View.OnClickListener, MessageView {

    private View rootView;
    private XRefreshView refreshView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommunityAdapter adapter;
    private CommunityPresenter presenter;
    private CommentPopupMenu reportMenu;

    private Button publishButton;

    private LinearLayout typeChooser;
    private ImageView typeIcon;
    private TextView typeText;

    private TextView timeTypeText;
    private TextView hotTypeText;
    private PopupWindow typePopup;

    private RelativeLayout messageParent;
    private ImageView messageIcon;
    private TextView messageText;

    private View headerView;

    /**
     * Zero-based page of the last request. A result for page 0 replaces the list, and a result for
     * any later page is appended.
     */
    private int pageIndex = 0;
    private int sortType = 0;// 0 按时间    1 按热度
    /**
     * Stays -1 until onCreateView reads the argument. For any value other than 100 or 101,
     * requestList sends no request.
     */
    private int sceneType = -1;// 100:CommunityList   101:BlogFollowList

    /**
     * Set when a page comes back null or empty. While it is set, load-more stops asking the
     * presenter, and only onRefresh clears it.
     */
    private boolean noMoreData = false;

    /**
     * A pull-down restarts paging at page 0. Load-more asks for the next page: after pages 0 and 1
     * have loaded, it sets pageIndex to 2 and requests again.
     */
    private XRefreshView.XRefreshListener refreshListener = new XRefreshView.XRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            pageIndex = 0;
            noMoreData = false;
            // Re-enables load-more in case an earlier short or empty page turned it off.
            refreshView.setHasMoreData(true);
            requestList();
        }

        @Override
        public void onLoadMore(boolean isSilent) {
            if (noMoreData) {
                refreshView.setHasMoreData(false);
            } else {
                pageIndex++;
                requestList();
            }
        }

    };

    /**
     * Holds the post id only while the comment intent is built, and goes back to -1 once the
     * activity has started.
     */
    private int pendingBlogId = -1;
    private int pendingLikeId = -1;
    private int pendingFollowId = -1;

    /**
     * Handles taps on the action views inside a row. Each view carries its CommubityInfo as its
     * tag, and ClickGuard drops rapid repeat taps. For favor, follow and collect, the post's
     * current flag is passed to the presenter with the ids.
     */
    private ViewClickListener itemActionListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (!ClickGuard.isRapidTap()) {
                CommubityInfo bean = (CommubityInfo) v.getTag();
                int id = bean.id;
                switch (v.getId()) {
                    case R.id.iv_zan_img:
                        presenter.favorBlog(MyApplication.currentUser.id, id, bean.favored);
                        break;
                    case R.id.guanzhu_btn:
                        // Follow targets the post's author, so it passes bean.user.id rather than
                        // the post id.
                        presenter.followUser(MyApplication.currentUser.id, bean.user.id, bean.followed);
                        break;
                    case R.id.iv_ping_img:
                        pendingBlogId = bean.id;
                        Intent intent = new Intent(context, PublishCommentActivity.class);
                        intent.putExtra("Blogid", pendingBlogId);
                        context.startActivity(intent);
                        pendingBlogId = -1;
                        break;
                    case R.id.iv_shou_img:
                        presenter.collectBlog(MyApplication.currentUser.id, id, bean.collected);
                        break;
                    case R.id.rl_btn_report_list_parent:
                        // Menu mode 0 is for the current user's own post, and mode 1 for anyone
                        // else's (a guest's too).
                        if (MyApplication.currentUser != null && bean.user.id == MyApplication.currentUser.id) {
                            showReportMenu(0, bean);
                        } else {
                            showReportMenu(1, bean);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Delete goes through the presenter, which reports back through onBlogDeleted. Report opens
     * ReportActivity with the whole post under the "userInfo" extra.
     */
    private CommunityActionListener reportMenuListener = new CommunityActionListener() {
        @Override
        public void onDelete(CommubityInfo info) {
            presenter.deleteBlog(info.id);
        }

        @Override
        public void onReport(CommubityInfo info) {
            Intent intent = new Intent(context, ReportActivity.class);
            intent.putExtra("userInfo", info);
            context.startActivity(intent);
        }
    };

    /**
     * Handles taps on a row itself and opens CommentDetailActivity with the post. Both scenes pass
     * "CommunityList" as the "from" extra.
     */
    private CommunityAdapter.ItemClickListener itemClickListener = new CommunityAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View v) {
            if (!ClickGuard.isRapidTap()) {
                CommubityInfo mCommubityInfo = (CommubityInfo) v.getTag();

                Intent intent = new Intent(context, CommentDetailActivity.class);
                Logger.log(" mCommubityInfo.hashCode  onViewItemClick" + mCommubityInfo.hashCode());
                intent.putExtra("BlogInfo", mCommubityInfo);
                intent.putExtra("from", "CommunityList");
                context.startActivity(intent);
            }
        }

    };

    private Context context;

    /**
     * Stores the scene in the arguments bundle, and onCreateView reads it back from there under
     * the same "SceneType" key.
     */
    public static CommunityFragment newInstance(int sceneType) {
        CommunityFragment fragment = new CommunityFragment();
        Bundle args = new Bundle();
        args.putInt("SceneType", sceneType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The menu is built once, with the first post shown. Every later call reuses it and passes the
     * current mode and post to show.
     */
    private void showReportMenu(int mode, CommubityInfo info) {
        if (reportMenu == null) {
            reportMenu = new CommentPopupMenu(getActivity(), rootView, reportMenuListener, info);
        }
        reportMenu.show(mode, info);
    }

    private void initRefreshView(View view) {
        refreshView = (XRefreshView) view.findViewById(R.id.community_refresh);
        refreshView.setPullRefreshEnable(true);
        refreshView.setAutoRefresh(true);
        refreshView.setPinnedContent(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(refreshListener);
    }

    /**
     * The adapter gets two listeners: itemActionListener for the buttons inside a row and
     * itemClickListener for taps on the row. It also gets a load-more footer.
     */
    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_community);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommunityAdapter(context, itemActionListener);
        adapter.setItemClickListener(itemClickListener);
        adapter.setLoadMoreFooter(new CommunityLoadMoreFooter(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The header is inflated through the adapter, so this must run after initRecyclerView. The
     * label starts as 按时间 to match the initial sortType of 0.
     */
    private void initHeaderView() {
        headerView = adapter.inflateHeader(R.layout.layout_community_header, recyclerView);
        typeChooser = (LinearLayout) headerView.findViewById(R.id.ll_choose_type);
        typeChooser.setOnClickListener(this);
        typeIcon = (ImageView) headerView.findViewById(R.id.iv_choose_type);
        typeIcon.setBackgroundResource(R.drawable.choose_type);
        typeText = (TextView) headerView.findViewById(R.id.tv_choose_type);
        typeText.setText("按时间");

        messageParent = (RelativeLayout) headerView.findViewById(R.id.rl_massage_parent);
        messageParent.setOnClickListener(this);
        messageIcon = (ImageView) headerView.findViewById(R.id.iv_message_icon);
        messageText = (TextView) headerView.findViewById(R.id.tv_message);

        initPopupWindow();
    }

    /**
     * Builds the sort popup once, at 87 by 67 dp. The time and hot options report to onClick.
     */
    private void initPopupWindow() {
        if (typePopup == null) {
            View popupView = LayoutInflater.from(context).inflate(R.layout.layout_popu_choose_type, null);
            timeTypeText = (TextView) popupView.findViewById(R.id.tv_time_type);
            hotTypeText = (TextView) popupView.findViewById(R.id.tv_hot_type);
            timeTypeText.setOnClickListener(this);
            hotTypeText.setOnClickListener(this);
            typePopup = new PopupWindow(context);
            typePopup.setContentView(popupView);
            typePopup.setWidth(DensityUtil.dpToPx(87.0F));
            typePopup.setHeight(DensityUtil.dpToPx(67.0F));

            typePopup.setBackgroundDrawable(null);
            typePopup.setOutsideTouchable(true);
            typePopup.setFocusable(true);

            // 初始化显示
            updateSortView();
        }
    }

    /**
     * Colours the active sort option with the accent colour and the other one grey, copies the
     * choice into the header label, and closes the popup. It needs typePopup and both option
     * texts, so it only works after initPopupWindow.
     */
    private void updateSortView() {
        if (sortType == 0) {
            timeTypeText.setTextColor(Color.parseColor("#d98d49"));
            hotTypeText.setTextColor(Color.parseColor("#858585"));
            typeText.setText("按时间");
        } else {
            hotTypeText.setTextColor(Color.parseColor("#d98d49"));
            timeTypeText.setTextColor(Color.parseColor("#858585"));
            typeText.setText("按热度");
        }
        typePopup.dismiss();
    }

    // 发布动态后（PublishActivity 发出的 BlogPublishedEvent）从第一页刷新
    @Subscribe
    public void onPublished(BlogPublishedEvent event) {
        // Reuses the refresh listener, so paging and the no-more flag are reset exactly as on a
        // pull-down.
        refreshListener.onRefresh(false);
    }

    /**
     * The page size of 10 must match the size < 10 check in showCommunities. For example, a page 0
     * of 7 posts turns load-more off.
     */
    private void requestList() {
        Logger.log("CommunityFragment"," requestList time= " + System.currentTimeMillis() + " mSceneType = " + sceneType);
        if (sceneType == 100) {
            // 广场
            presenter.getCommunityList(pageIndex, 10, sortType);
        } else if (sceneType == 101) {
            presenter.getBlogFollowList(pageIndex, 10, sortType);
        }
    }

    @Override
    public void onDeleteFailed() {

    }

    @Override
    public void onMessageCountFailed() {

    }

    /**
     * The banner shows only in scene 100 and only when count > 0. The avatar and text are updated
     * in either scene. For example, a count of 3 gives "3条新消息".
     */
    @Override
    public void showMessage(MessageInfo msgInfo) {
        if (msgInfo != null && msgInfo.count > 0) {
            if (sceneType == 100) {
                messageParent.setVisibility(View.VISIBLE);
            } else if (sceneType == 101) {
                messageParent.setVisibility(View.GONE);
            }
            ImageLoader.loadAvatar(this, msgInfo.image, messageIcon);

            messageText.setText(msgInfo.count + "条新消息");
        } else {
            messageParent.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCommunities(List<CommubityInfo> mCommubityInfos) {
        // Ends the refresh indicator on every result, including an empty one.
        refreshView.stopRefresh();
        if (mCommubityInfos != null && mCommubityInfos.size() != 0) {
            if (adapter != null) {
                int size = mCommubityInfos.size();
                // A later page that has fewer than 10 items does not turn load-more off. The next
                // load-more then gets an empty page, which sets noMoreData.
                if (pageIndex > 0) {
                    // 加载更多
                    refreshView.stopLoadMore();
                    for (int i = 0; i < size; i++) {
                        CommubityInfo mCommunityInfo = mCommubityInfos.get(i);
                        // Pauses video before each single insert at the end of the data.
                        adapter.pauseVideo();
                        adapter.insertItem(mCommunityInfo, adapter.getDataCount());
                    }
                } else {
                    if (size < 10) {
                        refreshView.setHasMoreData(false);
                    }
                    adapter.setItems(mCommubityInfos);
                }
                adapter.notifyDataSetChanged();
                Logger.log("CommunityFragment"," loadSuccess()  receivew time= " + System.currentTimeMillis());
            }
        } else {
            // A null or empty result on any page, page 0 included, ends paging until the next
            // refresh.
            noMoreData = true;
            refreshView.setHasMoreData(false);
        }
    }

    @Override
    public void onBlogDeleted() {
        adapter.removeClickedItem();
    }

    @Override
    public void onLoadFailed(int errcode) {
        // Ends the refresh state and turns load-more off.
        refreshView.stopRefresh();
        refreshView.setHasMoreData(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_publish:
                Intent intent = new Intent(context, PublishActivity.class);
                context.startActivity(intent);
                break;
            case R.id.ll_choose_type:
                // Right-aligns the popup with a 12 dp margin. For example, if dpToPx(12) is 36 and
                // the popup is 261 px wide, a 1080 px screen gives x = 783. y follows the header's
                // current top, so the offset changes as the list scrolls.
                int x = DensityUtil.screenWidth - DensityUtil.dpToPx(12.0F) - typePopup.getWidth();
                int y = headerView.getTop() + DensityUtil.dpToPx(92.0F);

                typePopup.showAsDropDown(rootView, x, y);
                break;
            case R.id.rl_massage_parent:
                Intent messageIntent = new Intent(getActivity(), MessageListActivity.class);
                messageIntent.putExtra("messageType", 100);
                startActivity(messageIntent);
                // Hides the banner right away. The next onResume asks for the count again and may
                // show it again.
                messageParent.setVisibility(View.GONE);
                break;
            case R.id.tv_time_type:
                // Only a real change of sort is handled: paging is reset and the list scrolled to
                // the top. Nothing here calls requestList, so the new sortType takes effect with
                // whichever request runs next.
                if (sortType != 0) {
                    sortType = 0;
                    updateSortView();
                    pageIndex = 0;
                    refreshView.scrollToTop();
                }
                break;
            case R.id.tv_hot_type:
                if (sortType != 1) {
                    sortType = 1;
                    updateSortView();
                    pageIndex = 0;
                    refreshView.scrollToTop();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment keeps its activity as the context for intents, the adapter and Glide.
        context = getActivity();
        presenter = new CommunityPresenter(this);

        // The isRegistered check keeps a second onCreate from registering this instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community, container, false);
        this.rootView = rootView;

        // The fragment relies on arguments set by newInstance. Without them, bundle is null.
        Bundle bundle = getArguments();
        sceneType = bundle.getInt("SceneType");

        publishButton = (Button) rootView.findViewById(R.id.btn_publish);
        publishButton.setBackgroundResource(R.drawable.publish_btn);
        publishButton.setOnClickListener(this);

        // The order matters: initHeaderView needs the adapter that initRecyclerView creates.
        initRefreshView(rootView);
        initRecyclerView(rootView);
        initHeaderView();

        return rootView;
    }

    /**
     * Undoes onCreate's EventBus registration, releases the presenter, calls adapter.refresh and
     * clears Glide's memory cache.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        presenter.release();

        adapter.refresh();

        Glide.get(context).clearMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("CommunityFragment onPause");
        if (adapter != null) {
            adapter.pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads the list on resume only while the presenter holds no posts. The unread count is
        // requested on every resume.
        if (presenter.getCommunities().size() == 0) {
            requestList();
        }

        presenter.getMessageCount();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
