/*
 * Puts a TileView over the day tiles from the repository's server data into a Robolectric activity
 * and checks zoom limits, tile-level choice, scroll clamping, marker placement and the projection.
 * Drawing goes to a plain Canvas whose shadow describes each bitmap drawn, so the tests match on
 * tile paths and sizes. The full map is 32768 by 8192 pixels at scale 1. The smallest scale is the
 * display size over 8192, at which the map's height equals the display size.
 */
package com.zendetor.tileview;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zendetor.TestSupport;
import com.zendetor.tileview.geometry.MapProjection;
import com.zendetor.tileview.geometry.TileCoords;
import com.zendetor.tool.DensityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map widget in a test activity, on the map package's tiles (the local server's plain files). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TileViewTest {

    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    private static final File TILES = new File("stubs/server/data/maps/map/guzhen/day");

    private Activity activity;
    private TileView tileView;
    private float minScale;
    private final List<Float> scales = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tileView = new TileView(activity);
        tileView.setTileDir(TILES);
        // Records every scale change, so the zoom test can check which setScale calls changed it.
        tileView.setScaleListener(scales::add);
        activity.setContentView(tileView);
        idle();
        // For example, a display size of 1024 gives 1024 / 8192 = 0.125.
        minScale = DensityUtil.displaySize / 8192f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the view draws, as Robolectric's canvas describes it. */
    private String drawn() {
        Canvas canvas = new Canvas();
        tileView.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    @Test
    public void zoomsBetweenItsLimitsDrawingTheNearestLevelAndPansWithinTheMap() {
        assertEquals(minScale, tileView.getScale(), 1e-6);
        String coarse = drawn();
        // At the minimum scale the coarse level 4 is drawn, with its height scaled by
        // TileCoords.scale, and no level-2 tile is drawn.
        assertTrue(coarse, coarse.contains("day/4/0_0.png at (0,0) with height=" + TileCoords.scale(8192, minScale)));
        assertFalse(coarse, coarse.contains("day/2/"));

        // Scale 0.25 selects level 2, whose tile 0_0 is drawn 2048 wide and 1024 high.
        tileView.setScale(0.25f);
        String fine = drawn();
        assertTrue(fine, fine.contains("day/2/0_0.png at (0,0) with height=1024 and width=2048"));
        assertFalse(fine, fine.contains("day/4/"));

        // Out-of-range requests clamp to 2 and to minScale; the listener sees 0.25, 2 and
        // minScale, one entry per change.
        tileView.setScale(100);
        assertEquals(2f, tileView.getScale(), 0);
        tileView.setScale(0);
        assertEquals(minScale, tileView.getScale(), 0);
        assertEquals(Arrays.asList(0.25f, 2f, minScale), scales);

        tileView.setScale(1);
        // At scale 1 a huge scroll stops at the map size minus the view size, 32768 - width and
        // 8192 - height, and scrolling back stops at 0.
        tileView.scrollBy(1 << 20, 1 << 20);
        assertEquals(32768 - tileView.getWidth(), tileView.getScrollX());
        assertEquals(8192 - tileView.getHeight(), tileView.getScrollY());
        tileView.scrollBy(-(1 << 20), -(1 << 20));
        assertEquals(0, tileView.getScrollX());
        assertEquals(0, tileView.getScrollY());
    }

    @Test
    public void aMarkerStaysOnItsMapPointAcrossZoom() {
        View marker = new View(activity);
        marker.setLayoutParams(new ViewGroup.LayoutParams(20, 40));
        // A 20 by 40 marker at map point (16384, 4096); the asserted position puts its bottom
        // centre on the point, left x - 10 and top y - 40, scaled by minScale.
        tileView.getMarkerLayout().addMarker(marker, 16384, 4096, null, -1f);
        idle();
        assertEquals(TileCoords.scale(16384, minScale) - 10, marker.getLeft());
        assertEquals(TileCoords.scale(4096, minScale) - 40, marker.getTop());

        // At scale 1 map pixels equal view pixels, so the point lands exactly and the marker keeps
        // its 20 by 40 size.
        tileView.setScale(1);
        idle();
        assertEquals(16384 - 10, marker.getLeft());
        assertEquals(4096 - 40, marker.getTop());
        assertEquals(20, marker.getWidth());
        assertEquals(40, marker.getHeight());

        // After moveMarker to (100, 200), left is still x - 10 but top is y - 20, half the
        // marker's height.
        tileView.getMarkerLayout().moveMarker(marker, 100, 200, null, null);
        idle();
        assertEquals(100 - 10, marker.getLeft());
        assertEquals(200 - 20, marker.getTop());
    }

    @Test
    public void projectionAtTheBoundsAndScaling() {
        MapProjection projection = tileView.getProjection();
        // Fractions 0 to 1 of the map become pixels: 1 gives 32768 across and 8192 down, and at
        // scale 0.5 it gives 16384.
        assertEquals(0, projection.translateX(0));
        assertEquals(0, projection.translateY(0));
        assertEquals(32768, projection.translateX(1));
        assertEquals(8192, projection.translateY(1));
        assertEquals(16384, projection.translateAndScaleX(1, 0.5f));
        // TileCoords.scale rounds: 5 × 0.5 = 2.5 becomes 3, and 5 × 0.45 = 2.25 becomes 2.
        assertEquals(3, TileCoords.scale(5, 0.5f));
        assertEquals(2, TileCoords.scale(5, 0.45f));
        assertEquals(0, TileCoords.scale(0, 2f));
    }
}
