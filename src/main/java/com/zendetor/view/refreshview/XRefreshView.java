package com.zendetor.view.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.view.refreshview.callback.RefreshFooter;
import com.zendetor.view.refreshview.recyclerview.BaseRecyclerAdapter;
import com.zendetor.view.refreshview.utils.RecyclerViewUtils;

/**
 * Pull-to-refresh and load-more around one content view, its only XML child (a RecyclerView).
 * The refresh header is added as child 0, so the content is child 1. The load-more footer is the
 * one the content's BaseRecyclerAdapter holds (setLoadMoreFooter).
 * <p>
 * Pulling the content down from its top past the header's height and releasing calls
 * onRefresh(true); the header stays until stopRefresh(), then for the pinned time. Reaching the
 * end of the content with load-more on calls onLoadMore once and shows the footer loading until
 * stopLoadMore(). setHasMoreData(false) shows "no more data" and stops load-more until
 * setHasMoreData(true).
 */
public class XRefreshView extends FrameLayout {

    public interface XRefreshListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    private static final int DRAG_NONE = 0, DRAG_DOWN = 1, DRAG_UP = 2;

    private TextView headerView;
    private View contentView;
    private int headerHeight;
    private int touchSlop;
    private XRefreshListener listener;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean autoRefresh = false;
    private boolean autoLoadMore = true;
    private boolean pinnedContent = false;
    private int pinnedTime = 0;
    private boolean releaseToLoadMore = true;
    private boolean recyclerViewPullUp = true;
    private boolean pullUpWhenLoadCompleted = false;

    private boolean refreshing = false;
    private boolean loading = false;
    private boolean hasMoreData = true;
    private boolean footerVisible = true;
    private boolean laidOut = false;
    /** Row count when the end was last reached, -1 once the content can scroll on again. */
    private int endItemCount = -1;
    private RefreshFooter boundFooter;
    private boolean contentFull = false;

    private int dragMode = DRAG_NONE;
    private float downY;
    private int dragOffset;
    private boolean releaseShown = false;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            setHeaderOffset(0);
            headerView.setText(R.string.xrefreshview_header_hint_normal);
        }
    };

    private final RecyclerView.OnScrollListener contentScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Each end counts once: again only after leaving it or when rows were added.
            int itemCount = recyclerView.getAdapter().getItemCount();
            if (recyclerView.canScrollVertically(1)) {
                endItemCount = -1;
            } else if (dy > 0 && itemCount != endItemCount && autoLoadMore) {
                endItemCount = itemCount;
                startLoadMore();
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.xrefreshview_header_hint_normal);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        // Drawn above the content, which matters when the content is pinned.
        headerView.setTranslationZ(1);
        headerView.setTranslationY(-headerHeight);
        if (contentView instanceof RecyclerView) {
            ((RecyclerView) contentView).addOnScrollListener(contentScrollListener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            if (autoRefresh) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        startRefresh(false);
                    }
                });
            }
        }
        // The footer binds once it is there and again whenever the list starts or stops filling
        // the view.
        RefreshFooter footer = getFooter();
        if (footer != null) {
            boolean full = RecyclerViewUtils.isFullScreen((RecyclerView) contentView);
            if (footer != boundFooter || full != contentFull) {
                boundFooter = footer;
                contentFull = full;
                footer.bindRefreshView(this);
                updateFooter();
            }
        }
    }

    private RefreshFooter getFooter() {
        if (contentView instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) contentView).getAdapter();
            if (adapter instanceof BaseRecyclerAdapter) {
                View footer = ((BaseRecyclerAdapter) adapter).getLoadMoreFooter();
                if (footer instanceof RefreshFooter) {
                    return (RefreshFooter) footer;
                }
            }
        }
        return null;
    }

    private void updateFooter() {
        RefreshFooter footer = getFooter();
        if (footer == null) {
            return;
        }
        if (!pullLoadEnable) {
            footer.show(false);
            return;
        }
        footer.show(footerVisible || loading);
        if (loading) {
            footer.showLoading();
        } else if (!hasMoreData) {
            footer.showNoMoreData();
        } else {
            footer.showClickToLoad();
        }
    }

    public void setXRefreshViewListener(XRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    /** Refreshes once after the first layout. */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /** On: reaching the end loads more. Off: the footer's click (or a pull up) does. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** The content stays put while the header is pulled out over it. */
    public void setPinnedContent(boolean pinnedContent) {
        this.pinnedContent = pinnedContent;
    }

    /** How long (ms) the header stays after stopRefresh(). */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    /** Pulling the content up past the footer and releasing loads more. */
    public void enableReleaseToLoadMore(boolean enable) {
        releaseToLoadMore = enable;
    }

    /** The content follows the finger when pulled up at its end. */
    public void enableRecyclerViewPullUp(boolean enable) {
        recyclerViewPullUp = enable;
    }

    /** The content can be pulled up even when there is no more data. */
    public void enablePullUpWhenLoadCompleted(boolean enable) {
        pullUpWhenLoadCompleted = enable;
    }

    /** Told by the footer whether it is shown (it hides when the list does not fill the view). */
    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    /** False: the footer shows "no more data" and load-more stops until this is set true again. */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        if (!hasMoreData) {
            loading = false;
        }
        updateFooter();
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        headerView.setText(R.string.xrefreshview_header_hint_finish);
        postDelayed(hideHeader, pinnedTime);
    }

    public void stopLoadMore() {
        if (!loading) {
            return;
        }
        loading = false;
        RefreshFooter footer = getFooter();
        if (footer != null) {
            if (autoLoadMore) {
                footer.showLoadFinished(true);
            } else {
                footer.showClickToLoad();
            }
        }
    }

    /** Scrolls the content to its top and refreshes. */
    public void scrollToTop() {
        if (contentView instanceof RecyclerView) {
            ((RecyclerView) contentView).scrollToPosition(0);
        }
        startRefresh(false);
    }

    public void startLoadMore() {
        if (!pullLoadEnable || !hasMoreData || loading || refreshing) {
            return;
        }
        loading = true;
        RefreshFooter footer = getFooter();
        if (footer != null) {
            footer.showLoading();
        }
        if (listener != null) {
            listener.onLoadMore(false);
        }
    }

    private void startRefresh(boolean isPullDown) {
        if (refreshing) {
            return;
        }
        removeCallbacks(hideHeader);
        refreshing = true;
        setHeaderOffset(headerHeight);
        headerView.setText(R.string.xrefreshview_header_hint_loading);
        if (listener != null) {
            listener.onRefresh(isPullDown);
        }
    }

    private void setHeaderOffset(int offset) {
        headerView.setTranslationY(offset - headerHeight);
        contentView.setTranslationY(pinnedContent ? 0 : offset);
    }

    private boolean canPullDown() {
        return pullRefreshEnable && !refreshing && !contentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return pullLoadEnable && recyclerViewPullUp && !loading && !refreshing
                && (hasMoreData || pullUpWhenLoadCompleted) && !contentView.canScrollVertically(1);
    }

    private boolean canReleaseToLoad() {
        return releaseToLoadMore && hasMoreData && footerVisible && -dragOffset > headerHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown()) {
                    dragMode = DRAG_DOWN;
                    removeCallbacks(hideHeader);
                } else if (dy < -touchSlop && canPullUp()) {
                    dragMode = DRAG_UP;
                    releaseShown = false;
                }
                return dragMode != DRAG_NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragMode == DRAG_NONE) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The offset follows the finger at half its speed.
                dragOffset = (int) ((ev.getY() - downY) / 2);
                if (dragMode == DRAG_DOWN) {
                    dragOffset = Math.max(0, dragOffset);
                    setHeaderOffset(dragOffset);
                    headerView.setText(dragOffset >= headerHeight ? R.string.xrefreshview_header_hint_ready
                            : R.string.xrefreshview_header_hint_normal);
                } else {
                    dragOffset = Math.min(0, dragOffset);
                    contentView.setTranslationY(dragOffset);
                    RefreshFooter footer = getFooter();
                    if (footer != null && canReleaseToLoad() != releaseShown) {
                        releaseShown = !releaseShown;
                        if (releaseShown) {
                            footer.showReleaseToLoad();
                        } else {
                            footer.showClickToLoad();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode == DRAG_DOWN) {
                    if (dragOffset >= headerHeight) {
                        startRefresh(true);
                    } else {
                        setHeaderOffset(0);
                    }
                } else {
                    contentView.setTranslationY(0);
                    if (canReleaseToLoad()) {
                        startLoadMore();
                    }
                }
                dragMode = DRAG_NONE;
                dragOffset = 0;
                return true;
            default:
                return true;
        }
    }
}
