/*
 * Builds and runs the map screen. onCreate stacks the tiled map, with its path overlay, fixed
 * images and tappable hot-point areas, under the search, category and menu buttons, then starts
 * the presenter's requests, whose results return to the mapData listener. Version data picks the
 * map package, and when it is ready showMapStyle sets the tiles. Loaded templates become clickable
 * mark views in markViews, a map shared with the overlay and filtered by scale or by the chosen
 * category. A mark click, a search pick or a hot-point tap leads through showDetail to the detail
 * card, and from there to the way-there request. Location fixes start only after the pic–GIS
 * points are read, and every registration made in onCreate is undone in onDestroy.
 */
package com.zendetor.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.HotPointArea;
import com.zendetor.bean.ImageOnMapInfo;
import com.zendetor.bean.LocationPicPosByGis;
import com.zendetor.bean.MarkDetailInfo;
import com.zendetor.bean.MarkPoint;
import com.zendetor.bean.SceneLabel;
import com.zendetor.presenter.MapDataPresenter;
import com.zendetor.service.BackGroundMusicService;
import com.zendetor.service.ChangeMapService;
import com.zendetor.tileview.TileView;
import com.zendetor.tileview.overlay.PathOverlay;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.HotPointAreaLoader;
import com.zendetor.tool.ImageOnMapLoader;
import com.zendetor.tool.Logger;
import com.zendetor.tool.MarkPointLoader;
import com.zendetor.tool.NavigationBarLoader;
import com.zendetor.tool.SceneLabelLoader;
import com.zendetor.tool.SoundManager;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.AnnotationEditView;
import com.zendetor.ui.callback.AnnotationView;
import com.zendetor.ui.callback.EmptyMarkListener;
import com.zendetor.ui.callback.LocationView;
import com.zendetor.ui.callback.MenuListener;
import com.zendetor.ui.callback.RefreshView;
import com.zendetor.ui.callback.SwitchView;
import com.zendetor.ui.callback.ThreeStateView;
import com.zendetor.ui.loading.LoadingDialog;
import com.zendetor.view.BoutiqueRouteView;
import com.zendetor.view.GoToThereView;
import com.zendetor.view.LeftMenuView;
import com.zendetor.view.MarkDetailDialog;
import com.zendetor.view.MyLocationView;
import com.zendetor.view.NavigationBarPopup;
import com.zendetor.view.NoticeView;
import com.zendetor.view.SearchWindow;
import com.zendetor.view.SettingView;
import com.zendetor.view.listener.MyLocationListener;
import com.zendetor.view.listener.SceneJumpListener;
import com.zendetor.view.listener.TakeTimeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The map screen: the map package's tiles (day or night) with the marks, their details, the way
 * there, the search, the category bar, the visitor's position and the side menu (share, AR, routes,
 * settings, notices).
 */
public class MainActivity extends BaseActivity implements TileView.ScaleListener, AnnotationEditView,
        SceneJumpListener, TakeTimeListener, NavigationBarPopup.NavigationBarListener, HotPointAreaLoader.HotPointListener,
        MenuListener, MyLocationListener, LocationView, AMapLocationListener {

    /**
     * Mark views near each boutique route, by route number + "cn"/"en" (PathOverlay), kept for the
     * process lifetime.
     */
    public static Map<String, List<View>> viewRefs = new HashMap<>();

    /** The map data version the presenter's calls ask for; the scene labels are cached under it. */
    private static final String SCENE_LABEL_VERSION = "2";

    private RelativeLayout root;
    private TextView takeTimeView;
    private TileView tileView;
    private PathOverlay pathOverlay;
    private MapDataPresenter presenter;
    private SearchWindow searchWindow;
    private MarkDetailDialog markDetailDialog;
    private GoToThereView goToThereView;
    private NavigationBarPopup navigationBar;
    private LoadingDialog downloadDialog;
    private String mapName;
    /**
     * Every mark view, keyed by its template. The overlay holds this same map, so marks added
     * later reach it too. Each value is a TextView made in onTemplatesLoaded, which
     * onLanguageChanged relies on when it casts them.
     */
    private final Map<AnnotationTemplate, View> markViews = new HashMap<>();
    /**
     * Replaced as a whole by onAreasLoaded and read on each tap; volatile makes the new list
     * reference visible to the UI thread, whichever thread delivers it.
     */
    private volatile List<HotPointArea> hotPointAreas = new ArrayList<>();
    /**
     * Kept visible by showMarks even when the current filter would hide it.
     */
    private View selectedMark;
    /**
     * detailTemplate goes with the detail info when it arrives; target is where the way-there
     * request ends; picked is a search pick whose detail is still pending, and the row buttons
     * clear it.
     */
    private AnnotationTemplate detailTemplate, target, picked;
    /**
     * The category-bar choice; navId 0 means no category, and subId 0 means every subtype of the
     * category.
     */
    private int navId, subId;
    private boolean searching;
    /**
     * The last walking time, kept so the label can be written again when the language changes.
     */
    private double minutes;
    private LeftMenuView leftMenu;
    private View panel; // the routes, settings or notices shown
    private MarkPointLoader routes;
    /**
     * Null until musicConnection connects.
     */
    private BackGroundMusicService.LocalBinder music;
    private AMapLocationClient locationClient;
    /**
     * The last successful fix, null until one arrives; the way-there request needs it.
     */
    private AMapLocation fix;
    /**
     * Map-pixel coordinates of the last fix.
     */
    private PointF position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        root = findViewById(R.id.rl_main_root);
        takeTimeView = findViewById(R.id.tv_take_time);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_navigation).setOnClickListener(this);
        findViewById(R.id.tv_menu).setOnClickListener(this);
        // Restores the saved day/night choice before any tiles are picked; the mapStyle receiver
        // writes the same key.
        MyApplication.isDarkMap = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("is_dark_map", false);

        tileView = new TileView(this);
        // Index 0 places the map under every view from the layout, so the buttons stay on top.
        root.addView(tileView, 0, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        final GestureDetector taps = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Turns the screen tap into map coordinates: scroll offset plus touch point,
                // divided by scale. For example, scrollX 500, touch x 100 and scale 2 give (500 +
                // 100) / 2 = 300.
                showHotPoint((tileView.getScrollX() + e.getX()) / tileView.getScale(), (tileView.getScrollY() + e.getY()) / tileView.getScale());
                return true;
            }
        });
        tileView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                taps.onTouchEvent(event);
                // Returning false leaves the event to TileView for panning and zooming; the
                // detector only watches for taps.
                return false;
            }
        });
        pathOverlay = new PathOverlay(this, tileView.getProjection(), tileView);
        tileView.addView(pathOverlay);
        pathOverlay.setMarkPointMap(markViews);
        pathOverlay.setOnNotifyTakeTime(this);
        pathOverlay.setOnPathSelectChanged(routeSwitch);
        tileView.setScaleListener(this);
        // Sets the overlay's scale and the marks' visibility for the starting scale, before any
        // scale change arrives.
        onScaleChanged(tileView.getScale());
        for (ImageOnMapInfo image : new ImageOnMapLoader(this).getImages()) {
            ImageView view = new ImageView(this);
            view.setImageResource(getResources().getIdentifier(image.image_name, "drawable", getPackageName()));
            view.setLayoutParams(new ViewGroup.LayoutParams(image.w, image.h));
            // Each fixed image is anchored by its top-left corner at its map position, at the
            // loader's width and height; its drawable is looked up by name.
            tileView.getMarkerLayout().addMarker(view, image.x, image.y, 0f, 0f);
        }
        // The loader reports through onAreasLoaded, so the instance itself is not kept.
        new HotPointAreaLoader(this, this);

        // The presenter delivers everything it fetches to the mapData listener below.
        presenter = new MapDataPresenter(mapData);
        markDetailDialog = new MarkDetailDialog(this, detailView, this);
        goToThereView = new GoToThereView(this);
        goToThereView.setListener(goThereView);
        searchWindow = new SearchWindow(this, presenter.getTemplates(), this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, R.id.tv_search);
        params.topMargin = DensityUtil.dpToPx(12);
        root.addView(searchWindow.getView(), params);
        navigationBar = new NavigationBarPopup(this, root, new NavigationBarLoader(this).getNavigationBars());
        navigationBar.setListener(this);
        params = new RelativeLayout.LayoutParams(MATCH_PARENT, DensityUtil.dpToPx(57)); // the bar layout's own height
        params.addRule(RelativeLayout.ABOVE, R.id.tv_navigation);
        root.addView(navigationBar.getView(), params);
        // Hidden until the navigation button toggles it.
        navigationBar.getView().setVisibility(View.GONE);

        // Starts the map-package chain: onVersionLoaded names the map and checks for an update,
        // and onPackageReady then sets the tiles. Until that happens mapName is null and no tiles
        // are set.
        presenter.fetchVersion(new HashMap<String, String>(), this);
        presenter.fetchLabels(this);
        Map<String, String> sceneLabels = new HashMap<>();
        sceneLabels.put("version", SCENE_LABEL_VERSION);
        // The same version string is used by jumpToScene to read these labels back.
        presenter.fetchSceneLabel(sceneLabels);

        routes = new MarkPointLoader(this);
        // The binder arrives later in musicConnection; before that, the settings' music change has
        // nothing to call.
        bindService(new Intent(this, BackGroundMusicService.class), musicConnection, BIND_AUTO_CREATE);
        startService(new Intent(this, ChangeMapService.class));
        IntentFilter alarms = new IntentFilter("dark_map");
        alarms.addAction("day_map");
        // Both alarm actions go to one receiver; onDestroy unregisters it.
        registerReceiver(mapStyle, alarms);

        // the position: AMap's fixes, once the pic–GIS points that turn them into map pixels are read
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Asks for a fix every 2000 ms.
        option.setInterval(2000L);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        MyLocationView.getInstance().setListener(this);
        LocationPicPosByGis.getInstance().setOnReadPicPosSucHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 1 means the pic–GIS points are read, so fixes begin only when they can
                // be converted into map pixels.
                if (msg.what == 1) {
                    locationClient.startLocation();
                }
                return true;
            }
        }));
        // Requests the pic–GIS points whose reading sends the message above.
        presenter.fetchPicGisPoints(0, this);
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the service binding, the receiver, the location client and
        // the singletons' listeners and data.
        super.onDestroy();
        presenter.clear();
        searchWindow.release();
        unbindService(musicConnection);
        unregisterReceiver(mapStyle);
        locationClient.onDestroy();
        MyLocationView.getInstance().release();
        LocationPicPosByGis.getInstance().clear();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the three buttons and every mark view; any other id is treated as a
        // mark, which carries its template as a tag.
        switch (v.getId()) {
            case R.id.tv_search:
                // searching is kept up to date by onSearchShown and onSearchHidden.
                if (searching) {
                    searchWindow.hide();
                } else {
                    searchWindow.show();
                }
                break;
            case R.id.tv_navigation:
                if (navigationBar.isShowing()) {
                    navigationBar.hide();
                } else {
                    navigationBar.show();
                }
                break;
            case R.id.tv_menu: // a new menu each time: it is single use
                // Closes any open panel before the menu goes over the map.
                showPanel(null, null);
                leftMenu = new LeftMenuView(this);
                leftMenu.setListener(this);
                leftMenu.updateTexts();
                // onMenuHidden removes this view again.
                root.addView(leftMenu.getView(), MATCH_PARENT, MATCH_PARENT);
                leftMenu.show();
                break;
            default: // a mark
                SoundManager.getInstance().playSound(this, R.raw.mark_sound);
                selectMark(v);
                AnnotationTemplate template = (AnnotationTemplate) v.getTag(R.id.tileview_marker);
                showDetail(template, template.id);
        }
    }

    /**
     * Opens the scene with this number: its label (fetched in onCreate) names the engine's scene and
     * layer, and its share link is kept for sharing from the scene.
     */
    @Override
    public void jumpToScene(int scene) {
        Logger.log("jumpToScene " + scene);
        for (SceneLabel label : new SceneLabelLoader(this, SCENE_LABEL_VERSION).getLabels()) {
            if (label.id == scene) {
                // apply updates the in-memory preferences at once, so the value is already there
                // when the scene screen starts.
                getSharedPreferences("setting", MODE_PRIVATE).edit().putString("scene_share_url", label.share).apply();
                startActivity(new Intent(this, AppActivity.class).putExtra("sceneType", label.scene).putExtra("layerType", label.layer));
            }
        }
    }

    private void showDetail(AnnotationTemplate template, int id) {
        detailTemplate = template;
        // The detail is requested in Chinese (0) or in the other language (1); onMarkDetailLoaded
        // shows it with the template kept here, which may be null for a hot point with no loaded
        // mark.
        presenter.fetchAnnotationData(id, CommonUtils.isChineseLanguage(this) ? 0 : 1, this);
    }

    private void selectMark(View mark) {
        selectedMark = mark;
        // The overlay is told of the selection, and the mark is shown even if the current filter
        // hides it.
        pathOverlay.setSeletedMarkView(mark);
        mark.setVisibility(View.VISIBLE);
    }

    /** Marks by the category chosen in the bar, or else by their level at this scale. */
    private void showMarks() {
        // The overlay's level for the current scale decides the marks shown without a category.
        int level = pathOverlay.levelForScale(tileView.getScale());
        for (Map.Entry<AnnotationTemplate, View> mark : markViews.entrySet()) {
            AnnotationTemplate t = mark.getKey();
            // With no category, marks at or below the level are shown. With one, the type must
            // match, and so must the subtype unless subId is 0: navId 3 with subId 0 shows every
            // type-3 mark at any scale, while navId 3 with subId 5 shows only subtype 5.
            boolean shown = navId == 0 ? t.level <= level : t.type == navId && (subId == 0 || t.subtype == subId);
            mark.getValue().setVisibility(shown || mark.getValue() == selectedMark ? View.VISIBLE : View.GONE);
        }
    }

    private void showHotPoint(float x, float y) {
        for (HotPointArea area : hotPointAreas) {
            List<PointF> p = area.getPoints();
            boolean inside = false;
            // Even-odd ray test. For each edge from vertex j to vertex i (j starts at the last
            // vertex, closing the polygon), the state flips when the edge straddles y and crosses
            // it to the right of x. In the square (0,0),(10,0),(10,10),(0,10) the point (5,5)
            // crosses only the edge at x=10, one flip, so it is inside. The straddle test means
            // the two y values differ, so the division never divides by zero.
            for (int i = 0, j = p.size() - 1; i < p.size(); j = i++) {
                if ((p.get(i).y > y) != (p.get(j).y > y)
                        && x < (p.get(j).x - p.get(i).x) * (y - p.get(i).y) / (p.get(j).y - p.get(i).y) + p.get(i).x) {
                    inside = !inside;
                }
            }
            // The first area that contains the tap wins; later areas are not tested.
            if (inside) {
                AnnotationTemplate label = null;
                for (AnnotationTemplate template : markViews.keySet()) {
                    // If several loaded marks share the id, the last one is kept; with no match,
                    // label stays null and the detail is still fetched by id.
                    if (template.id == area.getLabelId()) label = template;
                }
                showDetail(label, area.getLabelId());
                return;
            }
        }
    }

    private void goThere(AnnotationTemplate template) {
        root.addView(goToThereView.getView(), MATCH_PARENT, MATCH_PARENT);
        // The view is anchored to the template's mark view, which is null when that template has
        // no mark.
        goToThereView.show(root, markViews.get(template), template);
    }

    /** Puts this panel (or none) over the map, under the buttons, in place of the one shown. */
    private void showPanel(View view, RelativeLayout.LayoutParams params) {
        // A NoticeView removes itself through hide; any other panel is taken off root directly.
        if (panel instanceof NoticeView) {
            ((NoticeView) panel).hide(root);
        } else {
            root.removeView(panel);
        }
        panel = view;
        if (view != null) {
            // Index 1 puts the panel just above the map, under the layout's buttons.
            root.addView(view, 1, params);
        }
    }

    private String label(AnnotationTemplate template) {
        return CommonUtils.isChineseLanguage(this) ? template.name : template.name_en;
    }

    /** The day or night tiles, as MyApplication.isDarkMap says. */
    private void showMapStyle() {
        if (mapName != null) {
            // Tiles come from files/<mapName>/night or /day; if the package is not ready, only the
            // location marker changes.
            tileView.setTileDir(new File(getFilesDir(), mapName + (MyApplication.isDarkMap ? "/night" : "/day")));
        }
        MyLocationView.getInstance().updateAlpha();
    }

    private void closeDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            // Nulling lets the next progress report open a new dialog.
            downloadDialog = null;
        }
    }

    @Override
    public void onScaleChanged(float scale) {
        // Mark visibility depends on the level for the scale, so it is worked out again at each
        // scale.
        showMarks();
        pathOverlay.setScale(scale);
    }

    @Override
    public void onTakeTime(double minutes) {
        this.minutes = minutes;
        // The minutes are cut to a whole number, so 12.7 shows as 12.
        takeTimeView.setText(CommonUtils.isChineseLanguage(this) ? "步行约" + (int) minutes + "分钟" : "About " + (int) minutes + " min on foot");
        takeTimeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAreasLoaded(ArrayList<HotPointArea> areas) {
        hotPointAreas = areas;
    }

    @Override
    public void onPopupShow() {
    }

    @Override
    public void onPopupHide() {
        // Closing the bar clears the category, and the marks go back to the level rule.
        onItemSelected(0, 0);
    }

    @Override
    public void onItemSelected(int navId, int subId) {
        this.navId = navId;
        this.subId = subId;
        showMarks();
    }

    // search: a row's pick (onTemplatePicked) selects the mark and opens it, unless one of the row's
    // buttons, reported right after it, asks for the way there or the scene instead
    @Override
    public void onTemplatePicked(AnnotationTemplate template) {
        searchWindow.hide();
        View mark = markViews.get(template);
        if (mark != null) {
            selectMark(mark);
            float scale = tileView.getScale();
            // A map point times the scale gives its pixel; subtracting half the view centres it.
            // With x 400, scale 1.5 and width 1000, scrollX = 600 − 500 = 100.
            tileView.scrollTo((int) (template.x * scale) - tileView.getWidth() / 2, (int) (template.y * scale) - tileView.getHeight() / 2);
            picked = template;
            // Posting delays the detail until after a row button's callback, which clears picked
            // if it comes in the same pass, so only the way there or the scene opens.
            UiHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (picked != null) {
                        showDetail(picked, picked.id);
                    }
                }
            });
        }
    }

    @Override
    public void onTemplateSelected(AnnotationTemplate template) {
        // Cancels the pending detail of the pick before it opens.
        picked = null;
        goThere(template);
    }

    @Override
    public void onIndexSelected(int index) {
        picked = null;
        jumpToScene(index);
    }

    @Override
    public void onPathsLoaded(ArrayList<ArrayList<MarkPoint>> paths) {
        pathOverlay.clearPath();
        for (ArrayList<MarkPoint> path : paths) {
            pathOverlay.removeAllViews(); // setPointList draws every path it holds
            pathOverlay.setPointList(path);
        }
        // Hides the walking-time label that an earlier way set.
        takeTimeView.setVisibility(View.GONE);
    }

    @Override
    public void onSearchShown() {
        searching = true;
    }

    @Override
    public void onSearchHidden() {
        searching = false;
    }

    @Override
    public void onSearchInputClicked() {
    }

    @Override
    public void onShareClick() {
        // Each menu action hides the menu first, and its hide ends in onMenuHidden, which removes
        // the view.
        leftMenu.hide();
        startActivity(new Intent(this, ShareActivity.class));
    }

    @Override
    public void onArClick() {
        leftMenu.hide();
        startActivity(new Intent(this, ArActivity.class));
    }

    @Override
    public void onPathClick() {
        leftMenu.hide();
        // The panel reports chosen routes to routeSwitch.
        BoutiqueRouteView routeView = new BoutiqueRouteView(this, routeSwitch);
        showPanel(routeView.getView(), new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        routeView.display();
        routeSwitch.onRouteChosen(1, false); // the first route is chosen when the panel opens
    }

    @Override
    public void onSettingClick() {
        leftMenu.hide();
        SettingView settingView = new SettingView(this, settingStates);
        settingView.refreshState();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        showPanel(settingView.getView(), params);
    }

    @Override
    public void onInformationClick() {
        leftMenu.hide();
        NoticeView noticeView = new NoticeView(this, noticeRefresh);
        showPanel(noticeView, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        noticeView.show();
        // The notices are fetched after the panel is shown, and onNoticesLoaded fills it only if
        // it is still the open panel.
        noticeRefresh.onRefresh();
    }

    @Override
    public void onMenuHidden() {
        root.removeView(leftMenu.getView());
    }

    /** A fix of AMap's location client: the visitor's place on the map, and the walked part of the way. */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // A failed fix is logged and ignored; fix and position keep their last good values.
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            Logger.warn("MainActivity", "location error " + location.getErrorCode() + ": " + location.getErrorInfo());
            return;
        }
        fix = location;
        // Longitude and latitude are turned into map pixels through the pic–GIS points.
        position = LocationPicPosByGis.getInstance().getLocationPosInPic(location.getLongitude(), location.getLatitude());
        MyLocationView.getInstance().setPosition(this, tileView, position.x, position.y);
        // Lets the overlay place the visitor on the path it shows.
        pathOverlay.locateOnPath(position.x, position.y);
    }

    @Override
    public void onLocationClick() {
        float scale = tileView.getScale();
        // Centres the last position, the same way a search pick is centred.
        tileView.scrollTo((int) (position.x * scale) - tileView.getWidth() / 2, (int) (position.y * scale) - tileView.getHeight() / 2);
    }

    /** The boutique routes: a chosen route is walked with footprints, animated the first time. */
    private final SwitchView routeSwitch = new SwitchView() {
        @Override
        public void onRouteChosen(int route, boolean chosenBefore) {
            pathOverlay.setSpecialPathType(route);
            // The overlay gets a copy of the route's points, and the walk is animated only when
            // the route had not been chosen before.
            pathOverlay.showPath(new ArrayList<>(routes.getPath(route)), !chosenBefore);
        }

        @Override
        public void onWalkEnded() { // the footprints' walk has ended (on the overlay's timer thread)
            // The overlay's views may only be changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pathOverlay.showMarkViews();
                }
            });
        }
    };

    /** The settings panel: music (onStart), language (onPause) and day/night map (onStop) changed. */
    private final ThreeStateView settingStates = new ThreeStateView() {
        @Override
        public void onMusicChanged() {
            // Passes the saved music setting, or null if none is saved, to the bound service.
            music.getService().controlMusic(getSharedPreferences("setting", MODE_PRIVATE).getString("music_setting", null));
        }

        @Override
        public void onLanguageChanged() {
            // Relabels every mark in the new language; each value is a TextView made in
            // onTemplatesLoaded.
            for (Map.Entry<AnnotationTemplate, View> mark : markViews.entrySet()) {
                ((TextView) mark.getValue()).setText(label(mark.getKey()));
            }
            // The walking time is rewritten only while it is shown.
            if (takeTimeView.getVisibility() == View.VISIBLE) {
                onTakeTime(minutes);
            }
            navigationBar.refresh();
        }

        @Override
        public void onMapChanged() {
            showMapStyle();
        }
    };

    private final RefreshView noticeRefresh = new RefreshView() {
        @Override
        public void onRefresh() {
            // The notices are asked for in Chinese (0) or the other language (1); they arrive in
            // onNoticesLoaded.
            presenter.fetchNotices(CommonUtils.isChineseLanguage(MainActivity.this) ? 0 : 1, MainActivity.this);
        }
    };

    private final ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            music = (BackGroundMusicService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** ChangeMapService's daily alarms: night at 18:00, day at 6:00. */
    private final BroadcastReceiver mapStyle = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "dark_map" and "day_map" are registered, so any action other than "dark_map"
            // means day.
            MyApplication.isDarkMap = "dark_map".equals(intent.getAction());
            // commit writes at once, so the next onCreate reads the new style.
            getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("is_dark_map", MyApplication.isDarkMap).commit();
            showMapStyle();
        }
    };

    /** The mark detail card's buttons. */
    private final AnnotationView detailView = new AnnotationView() {
        @Override
        public void onShown() {
        }

        @Override
        public void showMessage(String phone) {
            ToastUtil.getInstance().show(phone);
        }

        @Override
        public void onDismissed() {
            // The card leaves root on dismissal; onMarkDetailLoaded adds it back when it has no
            // parent.
            root.removeView(markDetailDialog.getView());
        }

        @Override
        public void onGoThere(AnnotationTemplate template) {
            markDetailDialog.dismiss();
            goThere(template);
        }
    };

    /** "Go there?": the way from the mark nearest to the visitor's last fix. */
    private final AnnotationView goThereView = new AnnotationView() {
        @Override
        public void onShown() {
        }

        @Override
        public void showMessage(String s) {
        }

        @Override
        public void onDismissed() {
        }

        @Override
        public void onGoThere(AnnotationTemplate template) {
            // Kept for onNearestMarkLoaded, which asks for the way from the mark nearest the fix
            // to this template.
            target = template;
            if (fix == null) {
                // Without a fix there is no start, so only a tip is shown.
                ToastUtil.getInstance().show(CommonUtils.translate("gps_tips"));
            } else {
                presenter.fetchNearestMarkPoint(fix.getLongitude(), fix.getLatitude(), MainActivity.this);
            }
        }
    };

    private final EmptyMarkListener mapData = new EmptyMarkListener() {
        @Override
        public void onVersionLoaded(String body) {
            // The body's "data" array lists packages by folder, name and version; only the "map"
            // folder is used.
            for (JsonElement element : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("data")) {
                JsonObject map = element.getAsJsonObject();
                if ("map".equals(map.get("folder").getAsString())) {
                    // Set before the update check, so showMapStyle can build the tile path once
                    // the package is ready.
                    mapName = map.get("name").getAsString();
                    presenter.checkMapUpdate(MainActivity.this, "map", map.get("version").getAsInt(), mapName);
                }
            }
        }

        @Override
        public void onDownloadProgress(float percent) {
            // The percent is not shown; the first report opens the loading dialog and later ones
            // leave it as it is.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadDialog == null) {
                        downloadDialog = LoadingDialog.showLoading(MainActivity.this, true);
                    }
                }
            });
        }

        @Override
        public void onPackageReady() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the dialog, then sets the tiles from the ready package.
                    closeDownloadDialog();
                    showMapStyle();
                }
            });
        }

        @Override
        public void onDownloadFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeDownloadDialog();
                    ToastUtil.getInstance().show("服务器异常，请稍后重试");
                }
            });
        }

        @Override
        public void onTemplatesLoaded(final List<AnnotationTemplate> templates) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first batch centres the view; later batches just add marks.
                    boolean first = markViews.isEmpty();
                    for (AnnotationTemplate template : templates) {
                        if ("special".equals(template.key)) continue; // the exit entry of the search
                        TextView mark = new TextView(MainActivity.this);
                        mark.setText(label(template));
                        mark.setTextColor(Color.WHITE);
                        mark.setBackgroundColor(0xcc693200);
                        // The icon, if named, sits above the text; 0 means no icon.
                        mark.setCompoundDrawablesWithIntrinsicBounds(0, template.icon_name == null ? 0
                                : getResources().getIdentifier(template.icon_name, "drawable", getPackageName()), 0, 0);
                        mark.setTag(R.id.tileview_marker, template);
                        // Clicks reach onClick's default branch, which reads the tag set above.
                        mark.setOnClickListener(MainActivity.this);
                        tileView.getMarkerLayout().addMarker(mark, template.x, template.y, null, null);
                        markViews.put(template, mark);
                    }
                    // The overlay gets every mark view built so far.
                    pathOverlay.setZeroLevelMarkList(new ArrayList<>(markViews.values()));
                    showMarks();
                    // Centres on the mean position of the visible marks: marks at (100,200) and
                    // (300,400) at scale 2 give the centre (200,300), at pixels (400,600), less
                    // half the view. The shown > 0 test avoids dividing by zero when no mark is
                    // visible.
                    if (first) { // the opening view: centred on the marks shown at this scale
                        float x = 0, y = 0, shown = 0, scale = tileView.getScale();
                        for (Map.Entry<AnnotationTemplate, View> mark : markViews.entrySet()) {
                            if (mark.getValue().getVisibility() == View.VISIBLE) {
                                x += mark.getKey().x;
                                y += mark.getKey().y;
                                shown++;
                            }
                        }
                        if (shown > 0) {
                            tileView.scrollTo((int) (x / shown * scale) - tileView.getWidth() / 2, (int) (y / shown * scale) - tileView.getHeight() / 2);
                        }
                    }
                }
            });
        }

        @Override
        public void onNoticesLoaded(final String notices) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Notices that arrive after the panel is closed or replaced are dropped.
                    if (panel instanceof NoticeView) {
                        ((NoticeView) panel).setContent(notices);
                    }
                }
            });
        }

        @Override
        public void onMarkDetailLoaded(MarkDetailInfo info) {
            // The card is added to root once and stays until it is dismissed.
            if (markDetailDialog.getView().getParent() == null) {
                root.addView(markDetailDialog.getView(), MATCH_PARENT, MATCH_PARENT);
            }
            markDetailDialog.show(info, detailTemplate);
        }

        @Override
        public void onNearestMarkLoaded(MarkPoint nearest) {
            // Asks for the shortest way from the nearest mark to target, passing both ids as
            // strings; onMarksLoaded draws it.
            presenter.fetchShortestPath(String.valueOf(nearest.getId()), String.valueOf(target.id), MainActivity.this);
        }

        @Override
        public void onMarksLoaded(List<MarkPoint> path) {
            // The new way replaces any path the overlay was drawing.
            pathOverlay.clearPath();
            pathOverlay.setPointList(path);
        }
    };
}
