package com.zendetor.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.zendetor.tileview.geometry.MapProjection;
import com.zendetor.tileview.geometry.TileCoords;
import com.zendetor.tool.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A pannable, zoomable tile map over a base image of 32768 x 8192 map ("pic") pixels, with the
 * relative bounds 0..1 on both axes (getProjection()).
 * <p>
 * Tiles: setTileDir(dir) shows one tile set laid out as {@code dir/<z>/<col>_<row>.png}. Folder
 * {@code <z>} (0, 1, 2, ...) is the detail level for scale 1/2^z; its tiles form a grid over the
 * whole map, as many columns and rows as the file names give (highest col + 1, highest row + 1),
 * so each tile covers 32768/cols x 8192/rows map pixels and its image, of any pixel size, is
 * stretched over it (256 px tiles at the level's scale make 128/2^z x 32/2^z tiles). The level
 * drawn is the one whose scale is nearest (by ratio) the current scale; a missing tile stays blank.
 * The map package (MapDataPresenter, unzipped to {@code <filesDir>/<mapName>/}) holds two tile
 * sets in this layout: {@code <mapName>/day/} and {@code <mapName>/night/} (the dark map).
 * <p>
 * The scale runs from DensityUtil.displaySize / 8192 (the map's height fills the screen's longer
 * side) to 2; drag pans, pinch and double tap zoom, and every change goes to the ScaleListener.
 * Views added with addView (PathOverlay) and the marker layout cover the whole scaled map; a
 * position in them is a map pixel times the scale. Scrolling is kept within the map.
 */
public class TileView extends ViewGroup {

	public static final int BASE_WIDTH = 32768;
	public static final int BASE_HEIGHT = 8192;
	private static final float MAX_SCALE = 2f;

	public interface ScaleListener {
		void onScaleChanged(float scale);
	}

	private final MapProjection projection = new MapProjection(BASE_WIDTH, BASE_HEIGHT, 0, 0, 1, 1);
	private final MarkerLayout markerLayout;
	private final float minScale;
	private float scale;
	private ScaleListener scaleListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;

	private File tileDir;
	private final List<Integer> levels = new ArrayList<>();
	private int level = -1; // z of the level drawn
	private int cols, rows; // its grid
	private final LruCache<String, Bitmap> bitmaps = new LruCache<>(64);
	private final Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect tileRect = new Rect();

	public TileView(Context context) {
		super(context);
		setWillNotDraw(false);
		minScale = DensityUtil.displaySize / (float) BASE_HEIGHT;
		scale = minScale;
		markerLayout = new MarkerLayout(context);
		addView(markerLayout);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!scaleGestureDetector.isInProgress())
					scrollBy((int) dx, (int) dy);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setScale(scale * 2, (int) e.getX(), (int) e.getY());
				return true;
			}
		});
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setScale(scale * detector.getScaleFactor(), (int) detector.getFocusX(), (int) detector.getFocusY());
				return true;
			}
		});
	}

	public MapProjection getProjection() {
		return projection;
	}

	public MarkerLayout getMarkerLayout() {
		return markerLayout;
	}

	public void setScaleListener(ScaleListener listener) {
		scaleListener = listener;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Zooms about the view's centre, within the scale limits.
	 */
	public void setScale(float scale) {
		setScale(scale, getWidth() / 2, getHeight() / 2);
	}

	/**
	 * Zooms keeping the map point under (focusX, focusY), in view pixels, in place.
	 */
	private void setScale(float newScale, int focusX, int focusY) {
		newScale = Math.max(minScale, Math.min(MAX_SCALE, newScale));
		if (newScale == scale) {
			return;
		}
		float ratio = newScale / scale;
		int x = (int) ((getScrollX() + focusX) * ratio - focusX);
		int y = (int) ((getScrollY() + focusY) * ratio - focusY);
		scale = newScale;
		updateLevel();
		scrollTo(x, y);
		requestLayout();
		invalidate();
		if (scaleListener != null) {
			scaleListener.onScaleChanged(scale);
		}
	}

	/**
	 * Shows the tile set in dir (layout in the class comment).
	 */
	public void setTileDir(File dir) {
		tileDir = dir;
		levels.clear();
		String[] names = dir.list();
		if (names != null) {
			for (String name : names) {
				if (name.matches("\\d+")) {
					levels.add(Integer.valueOf(name));
				}
			}
		}
		Collections.sort(levels); // between two levels the finer one wins
		bitmaps.evictAll();
		level = -1;
		updateLevel();
		invalidate();
	}

	private void updateLevel() {
		double z = -Math.log(scale) / Math.log(2);
		int best = -1;
		for (int candidate : levels) {
			if (best < 0 || Math.abs(candidate - z) < Math.abs(best - z)) {
				best = candidate;
			}
		}
		if (best == level) {
			return;
		}
		level = best;
		cols = rows = 0;
		String[] names = new File(tileDir, String.valueOf(level)).list();
		if (names == null) {
			return;
		}
		for (String name : names) {
			String[] colRow = name.replace(".png", "").split("_");
			if (colRow.length == 2 && colRow[0].matches("\\d+") && colRow[1].matches("\\d+")) {
				cols = Math.max(cols, Integer.parseInt(colRow[0]) + 1);
				rows = Math.max(rows, Integer.parseInt(colRow[1]) + 1);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cols == 0 || rows == 0) {
			return;
		}
		float tileWidth = BASE_WIDTH * scale / cols;
		float tileHeight = BASE_HEIGHT * scale / rows;
		int lastCol = Math.min(cols - 1, (int) ((getScrollX() + getWidth()) / tileWidth));
		int lastRow = Math.min(rows - 1, (int) ((getScrollY() + getHeight()) / tileHeight));
		for (int row = (int) (getScrollY() / tileHeight); row <= lastRow; row++) {
			for (int col = (int) (getScrollX() / tileWidth); col <= lastCol; col++) {
				Bitmap bitmap = tile(col, row);
				if (bitmap != null) {
					tileRect.set((int) (col * tileWidth), (int) (row * tileHeight),
							(int) ((col + 1) * tileWidth), (int) ((row + 1) * tileHeight));
					canvas.drawBitmap(bitmap, null, tileRect, tilePaint);
				}
			}
		}
	}

	private Bitmap tile(int col, int row) {
		String name = level + "/" + col + "_" + row + ".png";
		Bitmap bitmap = bitmaps.get(name);
		if (bitmap == null) {
			File file = new File(tileDir, name);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
			if (bitmap != null) {
				bitmaps.put(name, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, TileCoords.scale(BASE_WIDTH, scale) - getWidth())),
				Math.max(0, Math.min(y, TileCoords.scale(BASE_HEIGHT, scale) - getHeight())));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scrollTo(getScrollX(), getScrollY());
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// marks stay above overlays such as the path's footprints
		if (child != markerLayout && markerLayout != null) {
			markerLayout.bringToFront();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = MeasureSpec.makeMeasureSpec(TileCoords.scale(BASE_WIDTH, scale), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(TileCoords.scale(BASE_HEIGHT, scale), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	/**
	 * Markers placed at map pixels; each keeps its own width and height, and is offset by its
	 * anchors times its size (null anchors: -0.5, -0.5, centred on the point).
	 */
	public class MarkerLayout extends ViewGroup {

		MarkerLayout(Context context) {
			super(context);
			setClipChildren(false);
		}

		public View addMarker(View view, int x, int y, Float anchorX, Float anchorY) {
			MarkerParams params = view.getLayoutParams() == null
					? new MarkerParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
					: new MarkerParams(view.getLayoutParams());
			place(params, x, y, anchorX, anchorY);
			addView(view, params);
			return view;
		}

		public void moveMarker(View view, int x, int y, Float anchorX, Float anchorY) {
			if (view.getLayoutParams() instanceof MarkerParams) {
				place((MarkerParams) view.getLayoutParams(), x, y, anchorX, anchorY);
				requestLayout();
			}
		}

		private void place(MarkerParams params, int x, int y, Float anchorX, Float anchorY) {
			params.x = x;
			params.y = y;
			params.anchorX = anchorX == null ? -0.5f : anchorX;
			params.anchorY = anchorY == null ? -0.5f : anchorY;
		}

		@Override
		protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
			return p instanceof MarkerParams;
		}

		@Override
		protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
			return new MarkerParams(p);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			measureChildren(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				MarkerParams params = (MarkerParams) child.getLayoutParams();
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				int left = TileCoords.scale(params.x, scale) + (int) (params.anchorX * width);
				int top = TileCoords.scale(params.y, scale) + (int) (params.anchorY * height);
				child.layout(left, top, left + width, top + height);
			}
		}
	}

	static class MarkerParams extends ViewGroup.LayoutParams {
		int x, y;
		float anchorX, anchorY;

		MarkerParams(int width, int height) {
			super(width, height);
		}

		MarkerParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
