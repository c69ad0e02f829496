/*
 * Runs MainActivity, the tiled map screen, under Robolectric against an in-process LocalServer,
 * covering the map package and its day or night tiles, marks shown by level as the scale changes,
 * the mark card and its buttons, hot spots, routes from the current fix, search by Chinese, pinyin
 * and initials, and the category bar. setUp resets shared state, releases the MyLocationView
 * instance and points the app at a fresh server. start then writes the language setting, builds
 * the activity, finds the TileView and its PathOverlay and waits for the marks; open additionally
 * waits until a draw shows the package's tiles. Helpers read the marks, card and search rows back
 * from views, while tap and later step real time and the looper clock so click guards and
 * animations pass.
 */
package com.zendetor.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.tileview.TileView;
import com.zendetor.tileview.overlay.PathOverlay;
import com.zendetor.tool.DensityUtil;
import com.zendetor.ui.loading.LoadingDialog;
import com.zendetor.view.MyLocationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import localserver.LocalServer;
import localserver.MapCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen against the in-process local server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Restarted on a new free port by tests that stop it, so tearDown can always stop it.
     */
    private LocalServer server;
    private Application app;
    private MainActivity activity;
    private ViewGroup root;
    private TileView tileView;
    /**
     * Picked from the TileView's children in start; left null if no PathOverlay is among them, and
     * the tests that read it would then fail.
     */
    private PathOverlay overlay;

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        // MyLocationView is obtained through getInstance and outlives each activity, so its state
        // is released before this test builds a new one.
        MyLocationView.getInstance().release();
        server = LocalServer.start(0);
        TestSupport.useServer(server.address());
        app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(String language) {
        // commit writes the preference synchronously, so the activity's onCreate already reads the
        // chosen language.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("language_setting", language).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.findViewById(R.id.rl_main_root);
        // The TileView is the first child of the root layout.
        tileView = (TileView) root.getChildAt(0);
        for (int i = 0; i < tileView.getChildCount(); i++) {
            if (tileView.getChildAt(i) instanceof PathOverlay) overlay = (PathOverlay) tileView.getChildAt(i);
        }
        // Ten marks is the full set the map's label data yields; waiting for them means the label
        // data has arrived.
        TestSupport.waitFor(() -> marks().size() == 10);
    }

    /** Starts the map and waits for its tiles. */
    private void open(String language) {
        start(language);
        // Tile bitmaps load asynchronously; the draw description mentions guzhen/ only once at
        // least one package tile is drawn.
        TestSupport.waitFor(() -> drawn().contains("guzhen/"));
    }

    private String drawn() {
        // Draws the TileView onto a fresh Canvas; Robolectric's shadow canvas records each draw
        // call as text, including bitmap file paths, which the tests search for tile names.
        Canvas canvas = new Canvas();
        tileView.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private List<View> marks() {
        List<View> marks = new ArrayList<>();
        for (int i = 0; i < tileView.getMarkerLayout().getChildCount(); i++) {
            View view = tileView.getMarkerLayout().getChildAt(i);
            // Only views tagged with R.id.tileview_marker are map marks; any other view in the
            // marker layout is skipped.
            if (view.getTag(R.id.tileview_marker) != null) marks.add(view);
        }
        return marks;
    }

    private static AnnotationTemplate template(View mark) {
        return (AnnotationTemplate) mark.getTag(R.id.tileview_marker);
    }

    private View mark(String name) {
        for (View mark : marks()) {
            if (template(mark).name.equals(name)) return mark;
        }
        // A missing mark fails with its name as the message rather than a null pointer later.
        throw new AssertionError(name);
    }

    private String visibleMarks() {
        // A TreeSet sorts and deduplicates the names, so the string does not depend on child
        // order, e.g. [古桥, 河畔客栈, 祠堂].
        TreeSet<String> names = new TreeSet<>();
        for (View mark : marks()) {
            if (mark.getVisibility() == View.VISIBLE) names.add(template(mark).name);
        }
        return names.toString();
    }

    private static void waitForToast(String text) {
        // Matches the exact text of the latest toast, so an earlier toast with other text does not
        // satisfy the wait.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null
                && text.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap past the click guards (ClickGuard's 300 ms). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(310);
        // performClick returns true only when a click listener ran, so a tap on a view without one
        // fails here.
        assertTrue(view.performClick());
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View card() {
        // Returns null while no card is attached to the root layout.
        return root.findViewById(R.id.rl_root_parent);
    }

    /**
     * Waits for the card, lets 400 ms of looper time pass for its content, and joins the Chinese
     * and English titles with "|"; so "祠堂|" means an empty English title under the CN setting.
     */
    private String cardTitle() {
        TestSupport.waitFor(() -> card() != null);
        later(400);
        return ((TextView) card().findViewById(R.id.tv_title_cn)).getText() + "|"
                + ((TextView) card().findViewById(R.id.tv_title_en)).getText();
    }

    private int sceneButtons() {
        int count = 0;
        ViewGroup buttons = card().findViewById(R.id.rl_mark_detail_goto_there_content);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Counts only direct children carrying the goto_scene id, so a card whose enter button
            // was added twice would count 2.
            if (buttons.getChildAt(i).getId() == R.id.goto_scene) count++;
        }
        return count;
    }

    @Test
    public void opensTheMapPackageAndForwardsTheZoom() {
        open("EN");
        // The day tiles at zoom level 4 are drawn from the unpacked package under files/.
        assertTrue(drawn().contains("files/guzhen/day/4/0_0.png"));
        // the opening view is centred on the marks shown at the opening scale
        later(10);
        int left = tileView.getScrollX(), top = tileView.getScrollY();
        // At least one visible mark lies wholly inside the viewport given by the scroll offset and
        // the TileView's size.
        assertTrue(marks().stream().anyMatch(m -> m.getVisibility() == View.VISIBLE && m.getLeft() >= left
                && m.getRight() <= left + tileView.getWidth() && m.getTop() >= top && m.getBottom() <= top + tileView.getHeight()));
        // the package's loading dialog (and the requests' one) came and went
        assertTrue(ShadowDialog.getShownDialogs().size() >= 2);
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof LoadingDialog);
            assertFalse(dialog.isShowing());
        }

        // The TileView forwards its scale to the PathOverlay, so routes scale with the tiles.
        tileView.setScale(1f);
        assertEquals(1f, overlay.getScale(), 0);
        later(10);
        View bridge = mark("古桥");
        // At scale 1 the Ancient Bridge mark is centred on map pixel (8000, 4200), within 1 px.
        assertEquals(8000, bridge.getLeft() + bridge.getWidth() / 2, 1);
        assertEquals(4200, bridge.getTop() + bridge.getHeight() / 2, 1);

        // a later start finds the package; the night setting shows the night tiles
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_dark_map", true).commit();
        open("EN");
        assertTrue(drawn().contains("files/guzhen/night/4/0_0.png"));
    }

    @Test
    public void withoutItsDataTheMapSaysSoAndUsesTheBundledLabels() {
        // Leaves the server's version table with the single entry map/nowhere, under which no map
        // data loads: the error toast appears and no package tiles are drawn; the entry is removed
        // even if the asserts fail.
        MapCalls.versions.clear();
        MapCalls.versions.put("map/nowhere", 1);
        try {
            start("EN");
            waitForToast("服务器异常，请稍后重试");
            assertFalse(drawn().contains("guzhen/"));
        } finally {
            MapCalls.versions.remove("map/nowhere");
        }

        // Nothing answers at port 1, yet start still finds ten marks, so the labels come from the
        // app's own data.
        TestSupport.useServer("127.0.0.1:1");
        start("EN");
        assertEquals(10, marks().size());
    }

    @Test
    public void marksShowByLevelAsTheScaleChanges() {
        open("EN");
        assertEquals("[古桥, 河畔客栈, 祠堂]", visibleMarks());
        // For each scale the overlay's level is computed, and a mark is visible exactly when its
        // level is at most that level; 0.01 checks the smallest zoom.
        for (float scale : new float[]{0.2f, 0.5f, 1f, 2f, 0.01f}) {
            tileView.setScale(scale);
            int level = overlay.levelForScale(tileView.getScale());
            for (View mark : marks()) {
                assertEquals(template(mark).level <= level, mark.getVisibility() == View.VISIBLE);
            }
        }
        tileView.setScale(0.5f); // level 4: all but the level-8 marks
        assertEquals("[卫生间, 古桥, 戏台, 河畔客栈, 石拱桥, 祠堂, 糕点铺, 茶馆]", visibleMarks());
        tileView.setScale(2f);
        // At scale 2 all ten marks are visible, giving ten comma-separated names.
        assertEquals(10, visibleMarks().split(",").length);
    }

    @Test
    public void aMarkShowsItsCardFromTheServerOrItsCache() throws Exception {
        open("CN");
        tap(mark("祠堂"));
        assertEquals("祠堂|", cardTitle());
        ViewGroup columns = card().findViewById(R.id.rl_scrollview_containor);
        // The card's text columns are found by the ids 100 and 103 the card gives them.
        assertEquals("三进院落", ((TextView) columns.findViewById(100)).getText());
        assertEquals("族人齐聚", ((TextView) columns.findViewById(103)).getText());
        // The column count is kept to compare after the card is shown twice over itself.
        int lines = columns.getChildCount();
        assertEquals(View.VISIBLE, card().findViewById(R.id.iv_time).getVisibility());
        assertEquals(View.VISIBLE, card().findViewById(R.id.iv_bottom_image).getVisibility());
        assertEquals(View.GONE, card().findViewById(R.id.iv_phone).getVisibility());
        assertEquals(1, sceneButtons());

        // closed and opened again: still one "enter" button; a mark without a scene has none
        tap(card());
        assertNull(card());
        tap(mark("祠堂"));
        cardTitle();
        assertEquals(1, sceneButtons());
        tap(card());
        tap(mark("古桥"));
        assertEquals("古桥|", cardTitle());
        assertEquals(0, sceneButtons());
        tap(card());

        // a quick second tap shows the card again over itself: still one button and one set of columns
        ShadowLog.clear();
        assertTrue(mark("祠堂").performClick());
        assertTrue(mark("祠堂").performClick());
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("zendetor").stream().filter(l -> l.msg.contains("annotation_data")).count() == 2);
        cardTitle();
        assertEquals(1, sceneButtons());
        assertEquals(lines, columns.getChildCount());
        tap(card());

        // without the server the card comes from the cache
        server.stop();
        tap(mark("祠堂"));
        assertEquals("祠堂|", cardTitle());
        server = LocalServer.start(0);
    }

    @Test
    public void theCardsButtonsCallReserveAndEnterTheScene() throws Exception {
        open("EN");
        tap(mark("河畔客栈"));
        // Under EN the Chinese title is empty and the English title is upper case.
        assertEquals("|RIVERSIDE INN", cardTitle());
        assertTrue(((TextView) card().findViewById(R.id.tv_content_en)).getText().toString().startsWith("An old riverside house"));
        // The phone icon shows the mark's number as a toast.
        tap(card().findViewById(R.id.iv_phone));
        waitForToast("0571-8800190");
        tap(card().findViewById(R.id.tv_yuding_text));
        // The reservation link opens as an ACTION_VIEW intent with the mark's address as data.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.reservation.example/", browser.getDataString());
        tap(card());

        tap(mark("祠堂"));
        cardTitle();
        // This mark has no reservation link, so its reservation button is hidden.
        assertEquals(View.GONE, card().findViewById(R.id.tv_yuding_text).getVisibility());
        ShadowLog.clear();
        tap(card().findViewById(R.id.goto_scene));
        later(1000);
        // The enter button calls jumpToScene with the mark's scene number 1 and removes or
        // detaches the card.
        assertTrue(ShadowLog.getLogsForTag("zendetor").stream().anyMatch(l -> l.msg.equals("jumpToScene 1")));
        assertTrue(card() == null || card().getParent() == null);
    }

    private void assertSceneOpened(String sceneType, int layerType, String shareLink) {
        // Checks that AppActivity was started with the scene's type and layer extras and that the
        // scene's share link was saved in the setting preferences.
        Intent scene = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals(sceneType, scene.getStringExtra("sceneType"));
        assertEquals(layerType, scene.getIntExtra("layerType", -1));
        assertEquals(shareLink, app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("scene_share_url", null));
    }

    @Test
    public void enterSceneFromTheCardOrASearchResultOpensTheScenesHost() throws Exception {
        open("CN");
        // Waits until the scene labels are cached under cacheData, so the enter buttons can find a
        // label for their scene number.
        TestSupport.waitFor(() -> app.getSharedPreferences("cacheData", Context.MODE_PRIVATE).contains("sceneLabel2"));
        tap(mark("祠堂"));
        cardTitle();
        tap(card().findViewById(R.id.goto_scene));
        later(1000);
        assertSceneOpened("tongwanguan", 0, "http://share.example/scene/tongwanguan.html");

        tap(activity.findViewById(R.id.tv_search));
        later(1000);
        searchFor("戏台", "戏台");
        ListView list = activity.findViewById(R.id.lv_search_history);
        // getView builds a fresh row from the adapter, so the enter button is clicked even if the
        // list has not laid out its rows.
        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_btn_enter_scene));
        assertSceneOpened("laoxitai", 1, "http://share.example/scene/laoxitai.html");

        // a scene number no label has: nothing opens
        activity.jumpToScene(9);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aHotSpotOpensItsLabel() {
        open("EN");
        float scale = tileView.getScale();
        // Scrolls so map x 12000 sits mid-screen; the touch point is the map point times the scale
        // minus the scroll. E.g. at scale 0.25 map x 12000 is 3000 px, the scroll is 3000 −
        // width/2, so x is width/2.
        tileView.scrollTo((int) (12000 * scale) - tileView.getWidth() / 2, 0);
        float x = 12000 * scale - tileView.getScrollX(), y = 2600 * scale - tileView.getScrollY();
        long now = SystemClock.uptimeMillis();
        tileView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at one point 50 ms apart form a tap on the hot spot; 400 ms later its
        // card shows the ancestral hall's label.
        tileView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        later(400);
        assertEquals("|ANCESTRAL HALL", cardTitle());
    }

    @Test
    public void navigateDrawsTheShortestWayFromTheNearestMarkWithItsTime() throws Exception {
        open("EN");
        tap(mark("祠堂"));
        cardTitle();
        tap(card().findViewById(R.id.tv_goto));
        // The go button closes the card and opens the GO THERE box; its cancel removes the box
        // again.
        assertNull(card());
        View box = root.findViewById(R.id.rl_goto_there_rootview);
        assertEquals("GO THERE?", ((TextView) box.findViewById(R.id.tv_title)).getText());
        tap(box.findViewById(R.id.tv_cancle));
        assertNull(root.findViewById(R.id.rl_goto_there_rootview));

        // no position known yet: the visitor is asked for the location
        tap(mark("祠堂"));
        cardTitle();
        tap(card().findViewById(R.id.tv_goto));
        tap(root.findViewById(R.id.tv_sure));
        // Without a location fix, confirming asks the visitor to allow location access.
        waitForToast("Please allow location access in Settings");

        // at the Ancient Bridge: the way starts there (the GPS's WGS-84 position; AMap's location
        // client hands it on in the GCJ-02 coordinates the map uses)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(120.102535);
        here.setLatitude(30.256946);
        here.setAccuracy(5);
        // AMap's client may first hand on a cached fix of an earlier test's
        for (long end = System.currentTimeMillis() + 15000; MyLocationView.getInstance().getLocationOnScreen() == null
                || Math.abs(ReflectionHelpers.<AMapLocation>getField(activity, "fix").getLongitude() - here.getLongitude()) > 0.01; Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            later(50);
        }
        tap(mark("祠堂"));
        cardTitle();
        tap(card().findViewById(R.id.tv_goto));
        tap(root.findViewById(R.id.tv_sure));
        TextView time = activity.findViewById(R.id.tv_take_time);
        // The walking time appears once the route has been computed, and the overlay then holds
        // more than three route children.
        TestSupport.waitFor(() -> time.getVisibility() == View.VISIBLE);
        assertEquals("About 10 min on foot", time.getText());
        assertTrue(overlay.getChildCount() > 3);
    }

    /** Types the keyword into the search and waits for these results. */
    private void searchFor(String keyword, String... names) {
        ((EditText) activity.findViewById(R.id.search_edittext)).setText(keyword);
        // setText triggers the search; the wait ends when the rows equal the given names in order,
        // and with no names given it waits for an empty list.
        TestSupport.waitFor(() -> results().equals(Arrays.asList(names)));
    }

    private List<String> results() {
        ListView list = activity.findViewById(R.id.lv_search_history);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through getView, so results can be read whether or not the list
            // has laid out its rows.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_history_item)).getText().toString());
        }
        return rows;
    }

    private void pickFirstResult() throws InterruptedException {
        ListView list = activity.findViewById(R.id.lv_search_history);
        // Sleeps past the 300 ms click guard before clicking row 0, then lets 1000 ms of looper
        // time pass for the selection and card.
        Thread.sleep(310);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        later(1000);
    }

    @Test
    public void searchInChineseOrPinyinSelectsAndOpensAMarkAndShowsTheExits() throws Exception {
        open("CN");
        tap(activity.findViewById(R.id.tv_search));
        later(1000);
        searchFor("祠堂", "祠堂");
        searchFor("shigongqiao", "石拱桥");
        pickFirstResult();
        // Picking the result makes the mark visible even when its level would hide it at the
        // current scale.
        assertEquals(View.VISIBLE, mark("石拱桥").getVisibility());
        assertEquals("石拱桥|", cardTitle());
        tap(card());

        tap(activity.findViewById(R.id.tv_search));
        later(1000);
        searchFor("chukou", "出口");
        pickFirstResult();
        // Picking the exits result draws their routes, giving the overlay more than 57 children.
        assertTrue(overlay.getChildCount() > 57);
    }

    @Test
    public void searchMatchesNamesByTheirPinyinAndInitialsInAnyCase() throws InterruptedException {
        open("CN");
        tap(activity.findViewById(R.id.tv_search));
        later(1000);
        // Initials match: sgq gives 石拱桥; upper-case QIAO matches the same way as lower case.
        searchFor("sgq", "石拱桥");
        searchFor("QIAO", "古桥", "石拱桥");
        searchFor("gu", "古桥", "茶馆", "面馆"); // gu-qiao, cha-gu-an, mian-gu-an
        searchFor("桥", "古桥", "石拱桥");
        // A lone parenthesis matches no name and leaves the result list empty.
        searchFor("(");

        // The language is changed in the preferences only; the next search already returns English
        // names.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("language_setting", "EN").commit();
        searchFor("bridge", "Ancient Bridge", "Stone Arch Bridge");
    }

    @Test
    public void aCategoryAndItsSubItemsShowTheirMarks() throws Exception {
        open("EN");
        tap(activity.findViewById(R.id.tv_navigation));
        later(400);
        RecyclerView bar = activity.findViewById(R.id.navigation_recycleview);
        // The bar shows three categories; a tap on the food icon selects its first sub-item,
        // showing only that sub-item's marks.
        assertEquals(3, bar.getChildCount());
        tap(bar.getChildAt(1).findViewById(R.id.iv_navigation_icon)); // food: its first sub-item, snacks
        later(400);
        assertEquals("[糕点铺, 面馆]", visibleMarks());
        RecyclerView subItems = bar.getChildAt(1).findViewById(R.id.sub_navigation_recycleview);
        tap(subItems.getChildAt(1).findViewById(R.id.tv_type_text)); // teahouses
        assertEquals("[茶馆]", visibleMarks());
        // the open bar keeps its own height: 菜单 above it still takes a tap
        assertEquals(DensityUtil.dpToPx(57), ((View) bar.getParent()).getHeight());
        View menuButton = activity.findViewById(R.id.tv_menu);
        int[] at = new int[2];
        menuButton.getLocationInWindow(at);
        Thread.sleep(310);
        long now = SystemClock.uptimeMillis();
        // The down and up go through the decor view at the menu button's window position, so real
        // hit-testing decides which view gets them; performClick would bypass any view lying over
        // the button.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + 10, 0));
        }
        later(300);
        // The left menu opened from that touch, and a tap on it closes it again.
        assertTrue(root.findViewById(R.id.rl_left_menu_containor) != null);
        tap(root.findViewById(R.id.rl_left_menu_containor));
        later(300);

        tap(activity.findViewById(R.id.tv_navigation));
        later(400);
        // Tapping navigation again closes the bar and returns to the marks shown at the current
        // scale.
        assertEquals("[古桥, 河畔客栈, 祠堂]", visibleMarks());
    }
}
