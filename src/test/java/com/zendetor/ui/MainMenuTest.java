/*
 * Drives MainActivity under Robolectric through its left menu: each test stores a language, builds
 * the map screen, taps menu items and checks what they open, store or redraw, against a
 * LocalServer started in setUp and stopped in tearDown. setUp clears static and singleton state
 * that outlives an activity, so one test's screen cannot leak into the next, and reports a
 * connected Wi-Fi network. Helpers read results back from views: marks() collects marker views
 * tagged with an AnnotationTemplate, drawn() describes the tile canvas, footprints() reads
 * PathOverlay anchors, and clickSound() reaches SoundManager's players by reflection. Time moves
 * either by idling the main looper's clock (later, until) or by real sleeps before each tap, since
 * the tap helper sleeps 310 ms to clear the 300 ms guard its comment names.
 */
package com.zendetor.ui;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.MarkPoint;
import com.zendetor.service.BackGroundMusicService;
import com.zendetor.service.ChangeMapService;
import com.zendetor.tileview.TileView;
import com.zendetor.tileview.overlay.PathOverlay;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.MarkPointLoader;
import com.zendetor.tool.SoundManager;
import com.zendetor.ui.base.BaseWebActivity;
import com.zendetor.view.MyLocationView;
import com.zendetor.view.NoticeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen's menu and the parts it opens against the in-process local server. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Started anew in each setUp; the notices test stops it and starts a replacement mid-test, so
     * tearDown stops whichever instance this field holds last.
     */
    private LocalServer server;
    private Application app;
    private MainActivity activity;
    private ViewGroup root;
    private TileView tileView;
    /**
     * Set by start() to the last PathOverlay child of the TileView; the route tests read
     * footprints from its children.
     */
    private PathOverlay overlay;

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        // process-wide state a screen of an earlier test left
        MyLocationView.getInstance().release();
        MainActivity.viewRefs.clear();
        // Reset so the music test checks the player this test's screen creates, not one left by an
        // earlier screen.
        SoundManager.musicPlayer = null;
        // Every data source reports a 600000 ms duration and no preparation delay, so the click
        // sound and the music keep playing through a whole test unless stopped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        server = LocalServer.start(0);
        TestSupport.useServer(server.address());
        app = RuntimeEnvironment.getApplication();
        // The ConnectivityManager shadow reports an active, connected Wi-Fi network for the rest
        // of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // The notices test starts a new server after stopping its own, so there is always a
        // running instance here to stop.
        server.stop();
    }

    /**
     * Stores the language before the activity exists and refreshes MyApplication's strings, so the
     * screen is built in that language; setup() takes the activity through create, start and
     * resume. It then finds the TileView and its PathOverlay and waits until all ten marker views
     * are attached, which every test relies on before tapping.
     */
    private void start(String language) {
        // commit() writes synchronously, so the value is stored before the strings are refreshed
        // from it.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("language_setting", language).commit();
        TestSupport.waitForStrings();
        MyApplication.updateStrings(); // as an app started with this language has them
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.findViewById(R.id.rl_main_root);
        tileView = (TileView) root.getChildAt(0);
        for (int i = 0; i < tileView.getChildCount(); i++) {
            // There is no break: with several PathOverlay children the last one wins, and with
            // none the field keeps its previous value.
            if (tileView.getChildAt(i) instanceof PathOverlay) overlay = (PathOverlay) tileView.getChildAt(i);
        }
        TestSupport.waitFor(() -> marks().size() == 10);
    }

    /** Starts the map and waits for its tiles. */
    private void open(String language) {
        start(language);
        // The draw description names what was drawn, so a "guzhen/" path in it means at least one
        // tile bitmap has been drawn.
        TestSupport.waitFor(() -> drawn().contains("guzhen/"));
    }

    private String drawn() {
        // A bare Canvas with no bitmap; Robolectric's canvas shadow records draw calls as text,
        // which drawn() returns for substring checks.
        Canvas canvas = new Canvas();
        tileView.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private List<View> marks() {
        List<View> marks = new ArrayList<>();
        // Only views carrying an AnnotationTemplate under R.id.tileview_marker count; any other
        // child of the marker layer is skipped.
        for (int i = 0; i < tileView.getMarkerLayout().getChildCount(); i++) {
            View view = tileView.getMarkerLayout().getChildAt(i);
            if (view.getTag(R.id.tileview_marker) != null) marks.add(view);
        }
        return marks;
    }

    private TextView mark(int id) {
        for (View mark : marks()) {
            // Matches by the template's id, not by position; an id with no mark fails the test
            // with that id as the message.
            if (((AnnotationTemplate) mark.getTag(R.id.tileview_marker)).id == id) return (TextView) mark;
        }
        throw new AssertionError(id);
    }

    private String visibleMarks() {
        // A TreeSet sorts and de-duplicates the names, so the result compares equal whatever order
        // the marks sit in and however many share a name.
        TreeSet<String> names = new TreeSet<>();
        for (View mark : marks()) {
            if (mark.getVisibility() == View.VISIBLE) names.add(((AnnotationTemplate) mark.getTag(R.id.tileview_marker)).name);
        }
        return names.toString();
    }

    private static void later(long ms) {
        // Advances the main looper's clock by ms and runs everything due within that span, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the looper's clock run, as animations and other threads need, until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Real time bounds the wait at 15 s; each round moves the looper clock 50 ms and sleeps 10
        // ms of real time so work on other threads can post back.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            later(50);
        }
    }

    /** A tap past the click guards (ClickGuard's 300 ms). */
    private static void tap(View view) throws InterruptedException {
        // A real sleep, because idling the looper advances its own clock and not wall-clock time;
        // 310 ms clears the 300 ms guard.
        Thread.sleep(310);
        // performClick returns true only if a click listener ran, so tapping a view without one
        // fails here.
        assertTrue(view.performClick());
        // Runs what the click posted to the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the menu and taps one of its items. */
    private void menu(int item) throws InterruptedException {
        tap(activity.findViewById(R.id.tv_menu));
        // 300 ms of looper time after opening the menu and again after the item, so what each
        // posted over that span has run before the next step.
        later(300);
        tap(root.findViewById(item));
        later(300);
    }

    /** The click sound playing (its data source: a new one each time it starts), or null. */
    @SuppressWarnings("unchecked")
    private static Object clickSound() throws ReflectiveOperationException {
        // SoundManager keeps its players in a private map keyed by raw resource id; reflection
        // reads the one for R.raw.btn_sound.
        Field players = SoundManager.class.getDeclaredField("activePlayers");
        players.setAccessible(true);
        MediaPlayer player = ((Map<Integer, MediaPlayer>) players.get(SoundManager.getInstance())).get(R.raw.btn_sound);
        // Tests compare the returned data sources to tell a sound that went on from one that was
        // restarted; a finished or absent player gives null.
        return player != null && player.isPlaying() ? shadowOf(player).getDataSource() : null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theMenuShowsFiveItemsThatPlayTheClickSoundOpensShareAndArAndClosesOnATapOutside() throws Exception {
        start("EN");
        // The menu container exists only while the menu is open, which the later null checks rely
        // on.
        tap(activity.findViewById(R.id.tv_menu));
        View menu = root.findViewById(R.id.rl_left_menu_containor);
        // The five item labels come from the EN strings start() loaded.
        assertEquals("SHARE|AR|ROUTES|SETTINGS|NOTICES", text(menu, R.id.tv_share_item) + "|" + text(menu, R.id.tv_ar_item) + "|"
                + text(menu, R.id.tv_path_item) + "|" + text(menu, R.id.tv_setting_item) + "|" + text(menu, R.id.tv_information_item));
        tap(menu.findViewById(R.id.iv_share_item));
        // Read right after the tap; the ten-minute media info from setUp keeps this sound playing
        // for the checks below.
        Object sound = clickSound();
        assertTrue(sound != null);
        // getNextStartedActivity also removes the intent it returns, so each later check sees only
        // intents started after this one.
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        later(300);
        // Choosing an item closes the menu, so after 300 ms its container is gone from the root.
        assertNull(root.findViewById(R.id.rl_left_menu_containor));

        menu(R.id.iv_ar_item);
        assertEquals(ArActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(root.findViewById(R.id.rl_left_menu_containor));
        // the share item's sound, still playing, goes on: neither cut nor started again
        assertEquals(sound, clickSound());
        // once it has ended, the next item plays it anew
        SoundManager.getInstance().stopSound(R.raw.btn_sound);
        // The same item again, now that the sound was stopped, starts a new player whose data
        // source differs from the share tap's.
        menu(R.id.iv_ar_item);
        assertEquals(ArActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(clickSound() != null && clickSound() != sound);
        // Kept to show that the tap beside the menu plays nothing new.
        sound = clickSound();

        // a tap beside the menu closes it, without a sound
        later(300);
        tap(activity.findViewById(R.id.tv_menu));
        // Tapping the container view itself, not one of its items, is the tap beside the menu.
        tap(root.findViewById(R.id.rl_left_menu_containor));
        assertEquals(sound, clickSound());
        later(300);
        assertNull(root.findViewById(R.id.rl_left_menu_containor));
        // Null because each earlier intent was already taken above and closing the menu starts no
        // activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void routesShowThreeTabsAndWalkTheChosenOneWithFootprintsRevealingMarksAsTheMapScrolls() throws Exception {
        start("EN");
        // Scroll position before any route, compared later to show the map follows the footprints.
        int scrolled = tileView.getScrollX();
        menu(R.id.iv_path_item);
        View panel = root.findViewById(R.id.rl_boutique_path_parent_view);
        assertEquals("FOLK CUSTOMS ROUTE|RIVERSIDE WALKING ROUTE|HILL HIKING ROUTE", text(panel, R.id.tv_first_path) + "|"
                + text(panel, R.id.tv_second_path) + "|" + text(panel, R.id.tv_third_path));
        assertEquals("FOLK CUSTOMS ROUTE", text(panel, R.id.tv_path_title));
        assertTrue(text(panel, R.id.tv_path_info).startsWith("Old houses, the ancestral hall"));
        // the first route: the marks within 320 px of it come up as the footprints reach them
        until(() -> visibleMarks().equals("[卫生间, 古桥, 戏台, 河畔客栈, 祠堂, 面馆]"));
        // The map has scrolled right while the first route was walked.
        assertTrue(tileView.getScrollX() > scrolled);

        // The second tab swaps the title and description and starts that route's walk, which
        // reveals its own marks the same way.
        tap(panel.findViewById(R.id.tv_second_path));
        assertEquals("RIVERSIDE WALKING ROUTE", text(panel, R.id.tv_path_title));
        assertTrue(text(panel, R.id.tv_path_info).startsWith("A walk along the old town's riverbank"));
        until(() -> visibleMarks().contains("茶馆") && visibleMarks().contains("老码头"));

        // the description opens to its text by the arrow and closes again
        View info = panel.findViewById(R.id.ll_bottom_path_info), arrow = panel.findViewById(R.id.iv_jiantou_icon);
        // Expected open height: the info block grows by however much the text is taller than its
        // scroll view, e.g. a 400 px block with 600 px text in a 200 px scroll view opens to 400 +
        // 600 − 200 = 800 px.
        int open = info.getHeight() + panel.findViewById(R.id.tv_path_info).getHeight() - panel.findViewById(R.id.path_info_scrollview).getHeight();
        // The first tap opens the description, turning the arrow from 180° to 0°; 400 ms of looper
        // time covers the change.
        tap(arrow);
        later(400);
        assertEquals(0, arrow.getRotation(), 0);
        assertEquals(open, info.getLayoutParams().height);
        tap(arrow);
        later(400);
        assertEquals(180, arrow.getRotation(), 0);
        // Closed again, the block returns to 153 dp converted to pixels for the test display's
        // density.
        assertEquals(DensityUtil.dpToPx(153), info.getLayoutParams().height);
    }

    /** The footprints' anchors, in map pixels. */
    private List<float[]> footprints() {
        // Reads each footprint's posX and posY from its OverlayLayoutParams in child order, which
        // walks() treats as walking order.
        List<float[]> steps = new ArrayList<>();
        for (int i = 0; i < overlay.getChildCount(); i++) {
            PathOverlay.OverlayLayoutParams params = (PathOverlay.OverlayLayoutParams) overlay.getChildAt(i).getLayoutParams();
            steps.add(new float[]{params.posX, params.posY});
        }
        return steps;
    }

    /** Whether every footprint lies on the route, and the route's first and last points are walked. */
    private boolean walks(List<MarkPoint> route) {
        List<float[]> steps = footprints();
        for (float[] step : steps) {
            boolean onRoute = false;
            // For each segment a→b the cross product divided by the segment length is the step's
            // distance from the line through a and b; it must be under 2 px, and only the step's x
            // is bounded, by the segment's x span widened 2 px each side. E.g. a=(0,0), b=(10,0),
            // step (5,1): cross = 10·1 − 0·5 = 10, length 10, distance 1, x 5 within [−2,12], so
            // the step is on the route.
            for (int i = 0; i + 1 < route.size(); i++) {
                MarkPoint a = route.get(i), b = route.get(i + 1);
                double cross = (b.getPic_x() - a.getPic_x()) * (step[1] - a.getPic_y()) - (b.getPic_y() - a.getPic_y()) * (step[0] - a.getPic_x());
                double length = Math.hypot(b.getPic_x() - a.getPic_x(), b.getPic_y() - a.getPic_y());
                onRoute |= Math.abs(cross) / length < 2 && Math.min(a.getPic_x(), b.getPic_x()) - 2 <= step[0]
                        && step[0] <= Math.max(a.getPic_x(), b.getPic_x()) + 2;
            }
            // One step off every segment fails the whole route.
            if (!onRoute) return false;
        }
        // Needs a route of at least two points and at least one footprint; get(0) and get(size −
        // 2) throw otherwise.
        MarkPoint first = route.get(0), last = route.get(route.size() - 1), beforeLast = route.get(route.size() - 2);
        float[] end = steps.get(steps.size() - 1);
        // The first footprint must lie within 2 px of the route's start on each axis, and the last
        // must be closer to the route's end than the final segment is long; e.g. a final segment
        // of 100 px lets the last step stop up to just under 100 px short of the end.
        return Math.abs(steps.get(0)[0] - first.getPic_x()) < 2 && Math.abs(steps.get(0)[1] - first.getPic_y()) < 2
                && Math.hypot(end[0] - last.getPic_x(), end[1] - last.getPic_y()) < Math.hypot(last.getPic_x() - beforeLast.getPic_x(), last.getPic_y() - beforeLast.getPic_y());
    }

    @Test
    public void eachRouteChoiceDrawsThatRouteOnceAnimatedThenAtOnce() throws Exception {
        // A loader built on the app gives, through getPath(1) to getPath(3), the routes the three
        // tabs should draw.
        MarkPointLoader routes = new MarkPointLoader(app);
        start("CN");
        menu(R.id.iv_path_item);
        // Opening the routes panel walks the first tab's route without any tap.
        assertTrue(walks(routes.getPath(1)));
        View panel = root.findViewById(R.id.rl_boutique_path_parent_view);
        // Third then second, so each of these tabs is chosen for the first time and drawn
        // animated.
        for (int route : new int[]{3, 2}) {
            tap(panel.findViewById(route == 3 ? R.id.tv_third_path : R.id.tv_second_path));
            assertTrue(walks(routes.getPath(route)));
            // The first footprint still carries an animation right after the tap, while the route
            // fades in.
            assertTrue(overlay.getChildAt(0).getAnimation() != null); // fading in
        }
        tap(panel.findViewById(R.id.tv_first_path));
        assertTrue(walks(routes.getPath(1)));
        // Route 1 was already drawn once, so choosing it again lays its footprints out at once
        // with no animation.
        assertNull(overlay.getChildAt(0).getAnimation());
    }

    /** Binds the background music as Android would: the service's own binder. */
    private void bindMusic() {
        // create() runs the service's onCreate before onBind is asked for its binder; the shadow
        // then hands that binder to any bindService for this ComponentName.
        BackGroundMusicService service = Robolectric.buildService(BackGroundMusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackGroundMusicService.class),
                service.onBind(new Intent(app, BackGroundMusicService.class)));
    }

    private String setting(String key) {
        // Null when the key was never written.
        return app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void theMusicSettingIsStoredAndDrivesTheBackgroundMusic() throws Exception {
        // Bound before start() so the binder is registered when the activity binds during setup.
        bindMusic();
        start("EN");
        assertTrue(SoundManager.musicPlayer.isPlaying());
        assertTrue(SoundManager.musicPlayer.isLooping());
        menu(R.id.iv_setting_item);
        // Each tap on the music row flips the stored value between "close" and "open" and pauses
        // or resumes the same player.
        tap(root.findViewById(R.id.rl_music));
        assertEquals("close", setting("music_setting"));
        assertFalse(SoundManager.musicPlayer.isPlaying());
        later(700);
        tap(root.findViewById(R.id.rl_music));
        assertEquals("open", setting("music_setting"));
        assertTrue(SoundManager.musicPlayer.isPlaying());
    }

    @Test
    public void theLanguageSettingRelabelsTheMapScreenAndTheAppsTexts() throws Exception {
        start("CN");
        // Before the switch, mark 101 shows its CN name.
        assertEquals("古桥", mark(101).getText());
        menu(R.id.iv_setting_item);
        assertEquals("音乐", text(root, R.id.tv_music));
        // Starting from CN, one tap on the language row stores EN.
        tap(root.findViewById(R.id.rl_language));
        assertEquals("EN", setting("language_setting"));
        // The app-wide lookup is switched as well, not only the views on screen.
        assertEquals("Settings", CommonUtils.translate("shezhi"));
        assertEquals("MUSIC", text(root, R.id.tv_music));
        // The marks take their EN names without a new activity being built.
        assertEquals("Ancient Bridge", mark(101).getText());
        assertEquals("Old Quay", mark(105).getText());
        later(700);
        menu(R.id.iv_information_item);
        // A panel opened after the switch is built with the EN texts.
        assertEquals("Latest notices", text(root, R.id.iv_noctice_title));
    }

    @Test
    public void theDayNightSettingIsStoredAndSwitchesTheTiles() throws Exception {
        open("EN");
        // The day tiles are drawn by default after open().
        assertTrue(drawn().contains("guzhen/day/"));
        menu(R.id.iv_setting_item);
        assertEquals("DAY MAP", text(root, R.id.tv_map));
        tap(root.findViewById(R.id.rl_map));
        // One tap turns the night map on both in memory and in the stored is_dark_map flag, and
        // the tiles redraw from the night set.
        assertTrue(MyApplication.isDarkMap);
        assertTrue(app.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("is_dark_map", false));
        assertEquals("NIGHT MAP", text(root, R.id.tv_map));
        assertTrue(drawn().contains("guzhen/night/"));
        later(700);
        tap(root.findViewById(R.id.rl_map));
        assertFalse(MyApplication.isDarkMap);
        assertTrue(drawn().contains("guzhen/day/"));
    }

    @Test
    public void theGuideAndTheAboutPageOpenFromTheSettings() throws Exception {
        start("CN");
        menu(R.id.iv_setting_item);
        tap(root.findViewById(R.id.iv_novice_boot_btn));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomePageActivity.class.getName(), guide.getComponent().getClassName());
        // The guide learns it was opened from the settings through the "from" extra.
        assertEquals("setting", guide.getStringExtra("from"));
        tap(root.findViewById(R.id.iv_about_btn));
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), about.getComponent().getClassName());
        // With CN stored, the about URL is the _ch page.
        assertEquals("http://about.example/h5/app_about_p_ch1.0/index.html", about.getStringExtra("load_url"));
        // Building BaseWebActivity from that intent loads its load_url extra into the WebView.
        BaseWebActivity page = Robolectric.buildActivity(BaseWebActivity.class, about).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("http://about.example/h5/app_about_p_ch1.0/index.html", shadowOf(web).getLastLoadedUrl());
        // a link of the app's scheme opens outside, the page stays; with no app for it nothing breaks
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "scheme://scene/open"));
        assertEquals("scheme://scene/open", shadowOf(page).getNextStartedActivity().getDataString());
        // With activity checking on, Robolectric throws when no activity handles a started intent;
        // shouldOverrideUrlLoading still returns true, so the page copes with no handler.
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "scheme://scene/open"));
        // Turned off again so later starts in this test are not checked.
        shadowOf(app).checkActivities(false);

        // Only the stored language changes here, yet the next tap picks the _en page, so the URL
        // follows the setting at each tap.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("language_setting", "EN").commit();
        tap(root.findViewById(R.id.iv_about_btn));
        assertEquals("http://about.example/h5/app_about_p_en1.0/index.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("load_url"));
    }

    private String notices() {
        // Null while no notices panel is attached under the root.
        TextView text = root.findViewById(R.id.tv_noctice_info);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void theNoticesComeFromTheServerAndATapRefreshesThemFromTheBundledOnesWithoutIt() throws Exception {
        start("CN");
        menu(R.id.iv_information_item);
        assertEquals("最新公告", text(root, R.id.iv_noctice_title));
        // Three server notices, each line numbered, with the whole text framed by newlines.
        TestSupport.waitFor(() -> "\n1:今晚19:00戏台有越剧演出。\n2:河边步道维修中，请经石拱桥绕行。\n3:老码头游船16:30停航。\n".equals(notices()));
        // Once opened, the notices panel is the root's second child.
        NoticeView notice = (NoticeView) root.getChildAt(1);
        later(2000);
        // With the server stopped, the refresh this tap starts ends with the two notices bundled
        // in the app.
        server.stop();
        tap(notice);
        TestSupport.waitFor(() -> "\n1:古镇开放时间：每日8:00—21:00。\n2:请爱护古建筑，木构建筑附近请勿吸烟。\n".equals(notices()));
        // A new server, so tearDown has a running one to stop.
        server = LocalServer.start(0);

        // the menu takes the notices away
        tap(activity.findViewById(R.id.tv_menu));
        later(600);
        // After 600 ms of looper time the opening menu has removed the notices panel, detaching it
        // from the window.
        assertFalse(notice.isAttachedToWindow());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The dark_map or day_map alarm ChangeMapService set. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Matches on the action of the intent saved in each alarm's PendingIntent; no match
            // fails the test with the action as the message.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        throw new AssertionError(action);
    }

    private static int hourInChina(long time) {
        // Reads the time in GMT+8 as hour × 100 + minute, so 18:00 gives 1800 and 06:00 gives 600.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    @Test
    public void dayAndNightSwitchAtTheDailyAlarms() throws Exception {
        open("EN");
        // A location fix is given first so the pulse view is on the marker layer.
        locate(30.256946, 120.102535);
        // The pulse is the third child from the end of the marker layer.
        ImageView pulse = (ImageView) tileView.getMarkerLayout().getChildAt(tileView.getMarkerLayout().getChildCount() - 3);
        assertEquals(0.8f, pulse.getAlpha(), 0);

        // the map screen starts the service, Android runs it, and it sets the alarms
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(ChangeMapService.class.getName())).findFirst().get();
        // startCommand runs onStartCommand with the very intent the activity sent, and the alarms
        // are read back afterwards.
        Robolectric.buildService(ChangeMapService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm night = alarm("dark_map"), day = alarm("day_map");
        assertEquals(1800, hourInChina(night.getTriggerAtMs()));
        assertEquals(600, hourInChina(day.getTriggerAtMs()));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ShadowAlarmManager.ScheduledAlarm[]{night, day}) {
            // Each alarm is its next occurrence, later than now and at most 24 hours ahead.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 86400000);
        }

        // Firing sends the alarm's PendingIntent; 10 ms of looper time lets the switch run.
        alarms().fireAlarm(night);
        later(10);
        assertTrue(MyApplication.isDarkMap);
        assertTrue(app.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("is_dark_map", false));
        assertTrue(drawn().contains("guzhen/night/"));
        // At night the pulse dims to 0.56, which is 0.7 of its 0.8 day alpha.
        assertEquals(0.56f, pulse.getAlpha(), 0);

        alarms().fireAlarm(day);
        later(10);
        assertFalse(MyApplication.isDarkMap);
        assertTrue(drawn().contains("guzhen/day/"));
        assertEquals(0.8f, pulse.getAlpha(), 0);
    }

    /**
     * Android's GPS fix at this WGS-84 position, until the marker shows. AMap's client hands it on in
     * China's GCJ-02 offset coordinates (here about 0.0048° east, 0.0023° south), which the map's pic–GIS
     * points use.
     */
    private void locate(double latitude, double longitude) throws InterruptedException {
        // Fine location is granted so the app's location request is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(latitude);
        gps.setLongitude(longitude);
        gps.setAccuracy(5);
        // Screen position before this fix, so a marker left by an earlier fix counts only once it
        // moves.
        int[] before = MyLocationView.getInstance().getLocationOnScreen();
        until(() -> {
            // Time and elapsed time are renewed each round, so every simulated fix is current when
            // it is delivered.
            gps.setTime(System.currentTimeMillis());
            gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // The same fix is delivered again on each round until the activity shows it.
            shadowOf(locations).simulateLocation(gps);
            int[] now = MyLocationView.getInstance().getLocationOnScreen();
            // AMap's client may first hand on a cached fix of an earlier test's
            AMapLocation fix = ReflectionHelpers.getField(activity, "fix");
            // Done when the marker has a position, the activity's fix field is within 0.01° of the
            // requested longitude (the 0.0048° offset fits inside), and the marker has moved or
            // had no earlier position.
            return now != null && fix != null && Math.abs(fix.getLongitude() - longitude) < 0.01
                    && (before == null || now[0] != before[0] || now[1] != before[1]);
        });
    }

    @Test
    public void aFixShowsThePulsingMarkerWhichCentresTheMapAndWalkingTrimsTheWayThere() throws Exception {
        start("EN");
        // At scale 1 the pin's and pulse's layout positions are compared directly with map
        // coordinates below.
        tileView.setScale(1f);
        locate(30.256946, 120.102535); // at the Ancient Bridge
        later(10);
        ViewGroup layer = tileView.getMarkerLayout();
        View pulse = layer.getChildAt(layer.getChildCount() - 3), pin = layer.getChildAt(layer.getChildCount() - 1);
        // The pin's point sits at 80% of its height, so its horizontal centre and that point match
        // the bridge's map position (8000, 4200) within 150 px.
        assertEquals(8000, pin.getLeft() + pin.getWidth() / 2, 150);
        assertEquals(4200, pin.getTop() + pin.getHeight() * 0.8, 150);
        assertEquals(8000, pulse.getLeft() + pulse.getWidth() / 2, 150);
        // The pulse's background is a different object 100 ms later, so it is being animated.
        Object frame = pulse.getBackground();
        later(100);
        assertTrue(pulse.getBackground() != null && pulse.getBackground() != frame);

        // Scrolled to the corner first so the pin tap has to move the map.
        tileView.scrollTo(0, 0);
        tap(pin);
        // The pin tap scrolls until its centre meets the view's horizontal centre, within 150 px.
        assertEquals(pin.getLeft() + pin.getWidth() / 2, tileView.getScrollX() + tileView.getWidth() / 2, 150);

        // the way to the Ancestral Hall starts at the bridge: Ancient Bridge, 2, 4, Ancestral Hall
        tap(mark(102));
        // tv_goto exists only once the mark's panel is open.
        TestSupport.waitFor(() -> root.findViewById(R.id.tv_goto) != null);
        later(400);
        tap(root.findViewById(R.id.tv_goto));
        // tv_sure confirms the way; the time label shows once the way is drawn.
        tap(root.findViewById(R.id.tv_sure));
        TestSupport.waitFor(() -> activity.findViewById(R.id.tv_take_time).getVisibility() == View.VISIBLE);
        later(10);
        // Footprint count of the whole way, compared after walking part of it.
        int steps = overlay.getChildCount();
        // The way starts at the bridge's x of 8000.
        assertEquals(8000, footprints().get(0)[0], 1);

        // half way from 2 to 4, where the map has it south of the walkway: the part behind is gone
        locate(30.257650, 120.104356);
        // Only footprints ahead of the new fix remain, all at x 9000 or more and y at most 3300.
        List<float[]> left = footprints();
        assertTrue(left.size() < steps);
        for (float[] step : left) {
            assertTrue(step[0] >= 9000 && step[1] <= 3300);
        }
        // and a new scale draws the rest from there, on the walkway
        tileView.setScale(0.5f);
        // The new scale redraws from the walkway's nearest point: the first footprint sits at y
        // 3300 rather than at the fix south of it.
        assertEquals(3300, footprints().get(0)[1], 1);
        assertTrue(footprints().get(0)[0] >= 9000);
    }
}
