/*
 * Robolectric tests of XRefreshView's pull-to-refresh and load-more rules. setUp inflates the home
 * fragment layout and fills the list with one page of ten Scienc rows through ScienceAdapter and a
 * CommunityLoadMoreFooter. Its listener counts refreshes and loads and records whether the last
 * refresh came from a pull. The layout is attached only by show(), so a test can change options
 * such as auto refresh before the first layout. scroll and pull idle the main looper before
 * returning, as addPage does once the adapter exists.
 */
package com.zendetor.view.refreshview;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.adapter.ScienceAdapter;
import com.zendetor.bean.Scienc;
import com.zendetor.ui.community.decoration.CommunityLoadMoreFooter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * XRefreshView's rules on the home list's layout, with ScienceAdapter and the load-more footer,
 * over a list of several pages of 10 rows.
 */
@RunWith(RobolectricTestRunner.class)
public class XRefreshViewTest {

    private Activity activity;
    private View root;
    private XRefreshView refreshView;
    private RecyclerView list;
    private CommunityLoadMoreFooter footer;
    private final ArrayList<Scienc> rows = new ArrayList<>();
    private ScienceAdapter adapter;
    private int refreshes, loads;
    private boolean lastPullDown;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = LayoutInflater.from(activity).inflate(R.layout.fragment_home, null);
        refreshView = root.findViewById(R.id.scenic_refresh);
        list = root.findViewById(R.id.recyclerview_scenic);
        // The first page is added while adapter is still null, so addPage skips the notify and the
        // idle.
        addPage();
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ScienceAdapter(activity, rows);
        footer = new CommunityLoadMoreFooter(activity);
        adapter.setLoadMoreFooter(footer);
        list.setAdapter(adapter);
        refreshView.setPullLoadEnable(true);
        // A pinned time of 1000 ms keeps the "刷新完成" header shown for that long after stopRefresh;
        // the first test idles exactly that long before checking that the header has hidden.
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                refreshes++;
                lastPullDown = isPullDown;
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                loads++;
            }
        });
    }

    private void show() {
        activity.setContentView(root);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addPage() {
        int start = rows.size();
        for (int i = start; i < start + 10; i++) {
            Scienc row = new Scienc();
            row.icon = R.mipmap.ic_launcher;
            row.scienc_name = "row " + i;
            rows.add(row);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            idle();
        }
    }

    private void scroll(int dy) {
        list.scrollBy(0, dy);
        idle();
    }

    private void pull(int distance) {
        long t = SystemClock.uptimeMillis();
        // The gesture is down at y 50, a first move to 70, then a move and up at 50 + distance,
        // each 10 ms apart. So pull(40) ends at 90 and pull(300) ends at 350.
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 70, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 50 + distance, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
        idle();
    }

    private TextView header() {
        return (TextView) refreshView.getChildAt(0);
    }

    private String footerHint() {
        TextView hint = footer.findViewById(R.id.xrefreshview_footer_hint_textview);
        // null means the hint is not visible, not that its text is empty.
        return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : null;
    }

    private TextView clickToLoad() {
        return footer.findViewById(R.id.xrefreshview_footer_click_textview);
    }

    @Test
    public void pullPastTheHeaderRefreshesAndTheHeaderStaysUntilStopped() {
        show();
        pull(40);
        // 40 pixels is not enough: no refresh happens, and the header stays hidden at minus its
        // own height.
        assertEquals(0, refreshes);
        assertEquals(-header().getHeight(), (int) header().getTranslationY());

        pull(300);
        assertEquals(1, refreshes);
        assertTrue(lastPullDown);
        assertEquals(0, (int) header().getTranslationY());
        assertEquals("正在刷新…", header().getText().toString());
        // A second pull while the refresh runs starts no new one.
        pull(300);
        assertEquals(1, refreshes);

        refreshView.stopRefresh();
        assertEquals("刷新完成", header().getText().toString());
        // After the pinned 1000 ms, both the header and the list are back in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(-header().getHeight(), (int) header().getTranslationY());
        assertEquals(0, (int) list.getTranslationY());
    }

    @Test
    public void autoRefreshRunsOnceAfterLayoutAndScrollToTopRefreshesAgain() {
        // Auto refresh set before show fires once after layout, with isPullDown false.
        refreshView.setAutoRefresh(true);
        show();
        assertEquals(1, refreshes);
        assertTrue(!lastPullDown);
        refreshView.stopRefresh();
        scroll(300);

        // scrollToTop from 300 down brings the list back to offset 0 and refreshes again.
        refreshView.scrollToTop();
        idle();
        assertEquals(2, refreshes);
        assertEquals(0, list.computeVerticalScrollOffset());
    }

    @Test
    public void reachingTheEndLoadsOncePerEnd() {
        show();
        scroll(100000);
        // Reaching the end starts one load and shows the footer's progress bar.
        assertEquals(1, loads);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.xrefreshview_footer_progressbar).getVisibility());
        // While that load is still running, further scrolls to the end start no second load, even
        // after moving back 50.
        scroll(100000);
        scroll(-50);
        scroll(100000);
        assertEquals(1, loads);

        // New rows followed by stopLoadMore show "加载完成", and the new end triggers the second load.
        addPage();
        refreshView.stopLoadMore();
        assertEquals("加载完成", footerHint());
        scroll(100000);
        assertEquals(2, loads);

        // Stopped without new rows: the same end counts again only after leaving it.
        refreshView.stopLoadMore();
        scroll(100000);
        assertEquals(2, loads);
        scroll(-300);
        scroll(100000);
        assertEquals(3, loads);
    }

    @Test
    public void noMoreDataStopsLoadingUntilEnabledAgain() {
        show();
        scroll(100000);
        assertEquals(1, loads);
        // setHasMoreData(false) shows "已无更多数据" and blocks loading even after leaving and returning
        // to the end; setting it to true again restores loading.
        refreshView.setHasMoreData(false);
        assertEquals("已无更多数据", footerHint());
        scroll(-300);
        scroll(100000);
        assertEquals(1, loads);

        refreshView.setHasMoreData(true);
        scroll(-300);
        scroll(100000);
        assertEquals(2, loads);
    }

    @Test
    public void withoutAutoLoadTheFooterLoadsOnClick() {
        // With auto load off, reaching the end only shows "点击加载更多", and each click starts at most
        // one load until stopLoadMore.
        refreshView.setAutoLoadMore(false);
        show();
        scroll(100000);
        assertEquals(0, loads);
        assertEquals(View.VISIBLE, clickToLoad().getVisibility());
        assertEquals("点击加载更多", clickToLoad().getText().toString());

        clickToLoad().performClick();
        assertEquals(1, loads);
        // This second click comes while the first load is running, so it is ignored.
        clickToLoad().performClick();
        assertEquals(1, loads);

        addPage();
        refreshView.stopLoadMore();
        assertEquals(View.VISIBLE, clickToLoad().getVisibility());
        clickToLoad().performClick();
        assertEquals(2, loads);
    }
}
