package com.zendetor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.HotPointArea;
import com.zendetor.bean.ImageOnMapInfo;
import com.zendetor.bean.MarkDetailInfo;
import com.zendetor.bean.MarkPoint;
import com.zendetor.bean.SceneLabel;
import com.zendetor.presenter.MapDataPresenter;
import com.zendetor.tileview.TileView;
import com.zendetor.tileview.overlay.PathOverlay;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.HotPointAreaLoader;
import com.zendetor.tool.ImageOnMapLoader;
import com.zendetor.tool.Logger;
import com.zendetor.tool.NavigationBarLoader;
import com.zendetor.tool.SceneLabelLoader;
import com.zendetor.tool.SoundManager;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.AnnotationEditView;
import com.zendetor.ui.callback.AnnotationView;
import com.zendetor.ui.callback.EmptyMarkListener;
import com.zendetor.ui.loading.LoadingDialog;
import com.zendetor.view.GoToThereView;
import com.zendetor.view.MarkDetailDialog;
import com.zendetor.view.NavigationBarPopup;
import com.zendetor.view.SearchWindow;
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
 * there, the search and the category bar.
 */
public class MainActivity extends BaseActivity implements TileView.ScaleListener, AnnotationEditView,
        SceneJumpListener, TakeTimeListener, NavigationBarPopup.NavigationBarListener, HotPointAreaLoader.HotPointListener {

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
    private final Map<AnnotationTemplate, View> markViews = new HashMap<>();
    private volatile List<HotPointArea> hotPointAreas = new ArrayList<>();
    private View selectedMark;
    private AnnotationTemplate detailTemplate, target, picked;
    private int navId, subId;
    private boolean searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        root = findViewById(R.id.rl_main_root);
        takeTimeView = findViewById(R.id.tv_take_time);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_navigation).setOnClickListener(this);
        MyApplication.isReady = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("is_dark_map", false);

        tileView = new TileView(this);
        root.addView(tileView, 0, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        final GestureDetector taps = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                showHotPoint((tileView.getScrollX() + e.getX()) / tileView.getScale(), (tileView.getScrollY() + e.getY()) / tileView.getScale());
                return true;
            }
        });
        tileView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                taps.onTouchEvent(event);
                return false;
            }
        });
        pathOverlay = new PathOverlay(this, tileView.getProjection(), tileView);
        tileView.addView(pathOverlay);
        pathOverlay.setMarkPointMap(markViews);
        pathOverlay.setOnNotifyTakeTime(this);
        tileView.setScaleListener(this);
        onScaleChanged(tileView.getScale());
        for (ImageOnMapInfo image : new ImageOnMapLoader(this).getImages()) {
            ImageView view = new ImageView(this);
            view.setImageResource(getResources().getIdentifier(image.image_name, "drawable", getPackageName()));
            view.setLayoutParams(new ViewGroup.LayoutParams(image.w, image.h));
            tileView.getMarkerLayout().addMarker(view, image.x, image.y, 0f, 0f);
        }
        new HotPointAreaLoader(this, this);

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
        params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, R.id.tv_navigation);
        root.addView(navigationBar.getView(), params);
        navigationBar.getView().setVisibility(View.GONE);

        presenter.fetchVersion(new HashMap<String, String>(), this);
        presenter.fetchLabels(this);
        Map<String, String> sceneLabels = new HashMap<>();
        sceneLabels.put("version", SCENE_LABEL_VERSION);
        presenter.fetchSceneLabel(sceneLabels);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.clear();
        searchWindow.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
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
                getSharedPreferences("setting", MODE_PRIVATE).edit().putString("scene_share_url", label.share).apply();
                startActivity(new Intent(this, AppActivity.class).putExtra("sceneType", label.scene).putExtra("layerType", label.layer));
            }
        }
    }

    private void showDetail(AnnotationTemplate template, int id) {
        detailTemplate = template;
        presenter.fetchAnnotationData(id, CommonUtils.isChineseLanguage(this) ? 0 : 1, this);
    }

    private void selectMark(View mark) {
        selectedMark = mark;
        pathOverlay.setSeletedMarkView(mark);
        mark.setVisibility(View.VISIBLE);
    }

    /** Marks by the category chosen in the bar, or else by their level at this scale. */
    private void showMarks() {
        int level = pathOverlay.levelForScale(tileView.getScale());
        for (Map.Entry<AnnotationTemplate, View> mark : markViews.entrySet()) {
            AnnotationTemplate t = mark.getKey();
            boolean shown = navId == 0 ? t.level <= level : t.type == navId && (subId == 0 || t.subtype == subId);
            mark.getValue().setVisibility(shown || mark.getValue() == selectedMark ? View.VISIBLE : View.GONE);
        }
    }

    private void showHotPoint(float x, float y) {
        for (HotPointArea area : hotPointAreas) {
            List<PointF> p = area.getPoints();
            boolean inside = false;
            for (int i = 0, j = p.size() - 1; i < p.size(); j = i++) {
                if ((p.get(i).y > y) != (p.get(j).y > y)
                        && x < (p.get(j).x - p.get(i).x) * (y - p.get(i).y) / (p.get(j).y - p.get(i).y) + p.get(i).x) {
                    inside = !inside;
                }
            }
            if (inside) {
                AnnotationTemplate label = null;
                for (AnnotationTemplate template : markViews.keySet()) {
                    if (template.id == area.getLabelId()) label = template;
                }
                showDetail(label, area.getLabelId());
                return;
            }
        }
    }

    private void goThere(AnnotationTemplate template) {
        root.addView(goToThereView.getView(), MATCH_PARENT, MATCH_PARENT);
        goToThereView.show(root, markViews.get(template), template);
    }

    private void closeDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    @Override
    public void onScaleChanged(float scale) {
        showMarks();
        pathOverlay.setScale(scale);
    }

    @Override
    public void onTakeTime(double minutes) {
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
        onItemSelected(0, 0);
    }

    @Override
    public void onItemSelected(int navId, int subId) {
        this.navId = navId;
        this.subId = subId;
        showMarks();
    }

    // search: a row's pick (onTemplateSaved) selects the mark and opens it, unless one of the row's
    // buttons, reported right after it, asks for the way there or the scene instead
    @Override
    public void onTemplateSaved(AnnotationTemplate template) {
        searchWindow.hide();
        View mark = markViews.get(template);
        if (mark != null) {
            selectMark(mark);
            float scale = tileView.getScale();
            tileView.scrollTo((int) (template.x * scale) - tileView.getWidth() / 2, (int) (template.y * scale) - tileView.getHeight() / 2);
            picked = template;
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
        takeTimeView.setVisibility(View.GONE);
    }

    @Override
    public void onClear() {
        searching = true;
    }

    @Override
    public void onSave() {
        searching = false;
    }

    @Override
    public void onCancel() {
    }

    /** The mark detail card's buttons. */
    private final AnnotationView detailView = new AnnotationView() {
        @Override
        public void showEmpty() {
        }

        @Override
        public void showMessage(String phone) {
            ToastUtil.getInstance().show(phone);
        }

        @Override
        public void hideEmpty() {
            root.removeView(markDetailDialog.getView());
        }

        @Override
        public void showTemplate(AnnotationTemplate template) {
            markDetailDialog.dismiss();
            goThere(template);
        }
    };

    /** "Go there?": the way from the mark nearest to the visitor. */
    private final AnnotationView goThereView = new AnnotationView() {
        @Override
        public void showEmpty() {
        }

        @Override
        public void showMessage(String s) {
        }

        @Override
        public void hideEmpty() {
        }

        @Override
        public void showTemplate(AnnotationTemplate template) {
            target = template;
            Location here = null;
            try {
                here = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                Logger.warn("MainActivity", String.valueOf(e));
            }
            if (here == null) {
                ToastUtil.getInstance().show(CommonUtils.translate("gps_tips"));
            } else {
                presenter.fetchNearestMarkPoint(here.getLongitude(), here.getLatitude(), MainActivity.this);
            }
        }
    };

    private final EmptyMarkListener mapData = new EmptyMarkListener() {
        @Override
        public void onUrlSet(String body) {
            for (JsonElement element : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("data")) {
                JsonObject map = element.getAsJsonObject();
                if ("map".equals(map.get("folder").getAsString())) {
                    mapName = map.get("name").getAsString();
                    presenter.checkMapUpdate(MainActivity.this, "map", map.get("version").getAsInt(), mapName);
                }
            }
        }

        @Override
        public void onScaleChanged(float percent) {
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
        public void onMarkCleared() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeDownloadDialog();
                    tileView.setTileDir(new File(getFilesDir(), mapName + (MyApplication.isReady ? "/night" : "/day")));
                }
            });
        }

        @Override
        public void onEditStart() {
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
                    for (AnnotationTemplate template : templates) {
                        if ("special".equals(template.key)) continue; // the exit entry of the search
                        TextView mark = new TextView(MainActivity.this);
                        mark.setText(CommonUtils.isChineseLanguage(MainActivity.this) ? template.name : template.name_en);
                        mark.setTextColor(Color.WHITE);
                        mark.setBackgroundColor(0xcc693200);
                        mark.setCompoundDrawablesWithIntrinsicBounds(0, template.icon_name == null ? 0
                                : getResources().getIdentifier(template.icon_name, "drawable", getPackageName()), 0, 0);
                        mark.setTag(R.id.tileview_marker, template);
                        mark.setOnClickListener(MainActivity.this);
                        tileView.getMarkerLayout().addMarker(mark, template.x, template.y, null, null);
                        markViews.put(template, mark);
                    }
                    showMarks();
                }
            });
        }

        @Override
        public void onMarkDetailLoaded(MarkDetailInfo info) {
            if (markDetailDialog.getView().getParent() == null) {
                root.addView(markDetailDialog.getView(), MATCH_PARENT, MATCH_PARENT);
            }
            markDetailDialog.show(info, detailTemplate);
        }

        @Override
        public void onMarkSelected(MarkPoint nearest) {
            presenter.fetchShortestPath(String.valueOf(nearest.getId()), String.valueOf(target.id), MainActivity.this);
        }

        @Override
        public void onMarksLoaded(List<MarkPoint> path) {
            pathOverlay.clearPath();
            pathOverlay.setPointList(path);
        }
    };
}
