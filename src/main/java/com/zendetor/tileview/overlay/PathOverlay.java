/*
 * Draws a walking route as rows of footprint images laid over a tile map, and shows the annotation
 * views that lie near it. showPath or setPointList splits each pair of consecutive route points
 * into evenly spaced footprints, positions them through the tile projection and adds them as
 * children. onMeasure converts each stored position with the current scale, and onLayout places
 * the child there. With animation on, each footprint fades in 30 ms after the one before it, while
 * a 16 ms timer scrolls the TileView forward by the per-footprint steps collected during the
 * build. setScale refreshes annotation visibility and rebuilds footprints when their size factor
 * moves far enough, and locateOnPath trims the footprints behind a given point.
 */
package com.zendetor.tileview.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Scroller;

import com.zendetor.R;
import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.MarkPoint;
import com.zendetor.bean.PathInfo;
import com.zendetor.tileview.TileView;
import com.zendetor.tileview.geometry.MapProjection;
import com.zendetor.tileview.geometry.TileCoords;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.Logger;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.ui.MainActivity;
import com.zendetor.ui.callback.SwitchView;
import com.zendetor.view.listener.TakeTimeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Children must carry OverlayLayoutParams. Their positions are stored unscaled and converted only
 * in onMeasure, so a scale change needs a new layout pass, which setScale requests.
 */
public class PathOverlay extends ViewGroup {
	/**
	 * Current zoom factor. onMeasure converts child positions with it through TileCoords.scale,
	 * and levelForScale and the footprint size factor both read it.
	 */
	private float scale = 1.0F;
	private MapProjection tileProjection; // 瓦片projection

	/**
	 * Supplied by setMarkPointMap. It must be set before setPointList runs, and before setScale
	 * once any template is selected, because both paths read it.
	 */
	private Map<AnnotationTemplate, View> markerViewMap;
	private float baseScale = 0;
	/**
	 * Together with levelFourScale and levelEightScale, these thresholds grow geometrically from
	 * baseScale up to 2. The constructor sets them.
	 */
	private double levelTwoScale  = 0;
	private double levelFourScale = 0;
	private double levelEightScale = 0;

	/**
	 * The list last passed to showPath, kept as the same object. clearPath therefore empties the
	 * caller's list, and setScale redraws from it.
	 */
	private List<MarkPoint> points = new ArrayList<>();
	/**
	 * One PathInfo per segment, each holding its footprint views. setPointList fills it, and
	 * locateOnPath and trimPathPoints read it. Each entry's index orders the segments along the
	 * route.
	 */
	private List<PathInfo> paths = new ArrayList<PathInfo>();
	private boolean searchPathShow = false;
	/**
	 * The size factor at the last rebuild. setScale rebuilds only when the new factor differs from
	 * this by 0.6 or more.
	 */
	private float lastSizeFactor = 1.0F;
	private Context context;

	private Scroller scroller;
	/**
	 * Scanned by the animated branch of collectMarkViews. Each view must carry its
	 * AnnotationTemplate under the R.id.tileview_marker tag.
	 */
	private List<View> zeroLevelMarkViews = new ArrayList<>();
	/**
	 * Every footprint view from the last build, used to reset animations and drawables.
	 */
	private List<ImageView> pointViews = new ArrayList<ImageView>();
	/**
	 * Key prefix for the MainActivity.viewRefs cache of nearby annotation views, joined with "cn"
	 * or "en" by language. Results are stored only when this value is above zero.
	 */
	private int specialPathType = -1;
	/**
	 * The horizontal scroll step for each footprint, consumed one index at a time by stepScroll.
	 * The step is zero while the footprint's projected x is left of mid-screen.
	 */
	private List<Float> distances = new ArrayList<Float>();
	private TileView tileView;

	double totalDistance = 0;// 路径总长度
	private final int typeFirst = 1;
	private final int typeSecond = 2;
	private final int typeThird = 3;
	/**
	 * Segment type of the nearest segment found by locateOnPath: 1 for its start end, 2 for past
	 * its end, 3 for between.
	 */
	private int pathType = 0;
	private SwitchView pathSelectListener;
	/**
	 * Templates whose views updateMarkVisibility controls. A template near several segments is
	 * added once per segment.
	 */
	private List<AnnotationTemplate> selectedTemplates = new ArrayList<>();
	/**
	 * Annotation views near the route, used for the animated display. The fade-in callbacks reveal
	 * them as footprints pass their x.
	 */
	private List<View> visibleMarkViews = new ArrayList<>();
	// 路径动画
	private int pathIndex = 0;
	/**
	 * Divisor applied to each step in stepScroll, so a step of 90 scrolls by 50 on each tick.
	 */
	private float totalDuration = 1.8F;
	/**
	 * Advances by 1/60 per timer tick. pathIndex moves on once it passes 0.03 times the next
	 * index, which happens on every second tick after the first.
	 */
	private float elapsedTime = 0;
	/**
	 * Both the timer and its task are created lazily by startFadeAnimation and scheduled by
	 * showPath. stopTimers cancels and nulls them, so the next animated showPath gets fresh ones;
	 * a cancelled Timer cannot be scheduled again.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	private TakeTimeListener takeTimeListener;
	/**
	 * The view that updateMarkVisibility and collectMarkViews keep visible whatever its level or
	 * distance.
	 */
	private View selectedMarkView; // 当前选中的点位，不可隐藏

	/**
	 * Builds the level thresholds. With a baseScale of 0.25, 2/baseScale is 8 and its cube root is
	 * 2, which gives 0.5, 1 and 2 for levels two, four and eight. levelEightScale always works out
	 * to 2.
	 */
	public PathOverlay(Context context, MapProjection projection, TileView tileView) {
		super(context);
		baseScale = (DensityUtil.displaySize * 1.0F / TileView.BASE_HEIGHT);
		double pow = Math.pow(2.0F / baseScale, 0.3333333333333333);
		levelTwoScale = Math.pow(baseScale * pow, 1.0);
		levelFourScale = baseScale * Math.pow(pow, 2.0);
		levelEightScale = baseScale * Math.pow(pow, 3.0);
		this.context = context;
		scroller = new Scroller(context);
		this.tileView = tileView;
		// Lets children draw outside their own bounds.
		this.setClipChildren(false);
		tileProjection = projection;
	}
	/**
	 * 根据scale计算等级值
	 */
	public int levelForScale(float scale) {
		int result = 8;
		if (scale <= (baseScale + 0.1F) ) {
			result = 1;
		} else if (scale <= (levelTwoScale + 0.05f)) {
			result = 2;
		} else if (scale <= (levelFourScale + 0.05f)) {
			result =4;
		} else if (scale <= (levelEightScale + 0.05)) {
			result = 8;
		}
		return result;
	}
	/**
	 * Packs x into the upper 16 bits and y into the lower 16 bits, so x 3 and y 5 give 196613. The
	 * two halves stay apart only while y lies in 0 to 65535.
	 */
	private int packCoords(int x, int y) {
		return (x << 16) | y;
	}

	/**
	 * 渐入动画
	 */
	private int startFadeAnimation(final List<MarkPoint> pathPoints, int stepPoint, final int pathCount, final float transX, final View childView,
			final int lineSegOrder, final int stepID) {
		// Called once per footprint. The shared Timer and scroll task are made on the first call
		// only, and showPath schedules them once all footprints exist.
		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the UI thread.
					stepScroll();
				}
			};
		}
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(30);
		// 设置动画执行监听
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When a footprint finishes fading, annotation views whose x is at or behind the
				// footprint's x are shown. Views further ahead stay hidden unless they are already
				// shown.
				for (int i = 0; i < visibleMarkViews.size(); i++) {
					View v = visibleMarkViews.get(i);
					AnnotationTemplate annotation = (AnnotationTemplate) v
							.getTag(R.id.tileview_marker);
					if (v != null && annotation != null) {
						if (transX >= annotation.x) {
							v.setVisibility(View.VISIBLE);
						} else {
							// This holds only for the last footprint of the last segment, which
							// reveals every remaining view.
							if (lineSegOrder == pathPoints.size() - 2 && stepID == pathCount - 1) {
								v.setVisibility(View.VISIBLE);
							} else {
								if (v.getVisibility() != View.VISIBLE)
									v.setVisibility(View.GONE);
							}
						}
					}
				}

			}
		});

		// 动画要延迟操作
		stepPoint = stepPoint + 1;
		// The counter runs across segments, so the nth footprint starts n times 30 ms after the
		// call. Counters 0 and 1 give offsets of 30 and 60 ms, and the returned value feeds the
		// next call.
		animation.setStartOffset(stepPoint * 30);
		// Keeps the footprint opaque after the fade ends. clearPathAnimations clears this.
		animation.setFillAfter(true);
		childView.startAnimation(animation);
		return stepPoint;
	}

	private void trimPathPoints(float x, int pathType, PathInfo result) {
		if (paths == null || paths.size() < 1 || result == null) {
			return;
		}
		int c = paths.size() - 1;
		// Walks backwards so that removing an entry does not shift the entries still to visit.
		// Segments before the nearest one are dropped. For the nearest one, type 1 keeps it, type
		// 2 drops it and type 3 drops only the footprints lying closer to point0 than x.
		for (int i = c; i >= 0; i--) {
			PathInfo info = paths.get(i);
			if (info.index < result.index) {
				removePath(i);
			} else if (info.index == result.index) {
				if (pathType == 1) {
					// 不处理
				} else if (pathType == 2) {
					// 删除
					removePath(i);
				} else if (pathType == 3) {
					// 删除部分
					float startX = info.point0.getPic_x();
					List<View> footprints = info.pointList;
					for (int j = footprints.size() - 1; j >= 0; j--) {
						View footprint = footprints.get(j);
						// 计算x和footprint距离point0的x轴的距离
						float prevWidth = Math.abs(footprint.getX() / scale - startX);
						float nextWidth = Math.abs(x - startX);
						if (prevWidth < nextWidth) {
							points.remove(footprint);
							footprints.remove(footprint);
							removeView(footprint);
							footprint.setBackgroundResource(0);
						} else {
							// A kept footprint becomes the segment's new start. Because the loop
							// runs backwards, the last value written is the kept footprint nearest
							// point0. The y value uses the view's bottom edge, since pivotY -1
							// puts a footprint's bottom on the route point.
							info.point0.setPic_x(footprint.getX() / scale);
							info.point0.setPic_y((footprint.getY() + footprint.getHeight()) / scale);
						}
					}
				}
			}
		}
	}

	/**
	 * Detaches every footprint of segment i and then drops the segment. trimPathPoints passes
	 * indexes from a backward walk, so the indexes still to visit stay valid.
	 */
	private void removePath(int i) {
		PathInfo prevInfo = paths.get(i);
		List<View> pointList = prevInfo.pointList;
		for (int j = 0; j < pointList.size(); j++) {
			View footprint = pointList.get(j);
			points.remove(footprint);
			removeView(footprint);
			footprint.setBackgroundResource(0);
		}
		paths.remove(prevInfo);
	}
	/**
	 * Adds the distance between the two points' GIS coordinates to totalDistance. setPointList
	 * resets the total before its loop.
	 */
	private void accumulateDistance(MarkPoint point1, MarkPoint nextPoint) {
		Logger.debug(" calculateTotolDistance   point1.getGis_x()="+point1.getGis_x()+"    point1.getGis_y()="+
				point1.getGis_y()+
				"\npoint2.getGis_x()="+nextPoint.getGis_x()+"   point2.getGis_y()="+nextPoint.getGis_y());
		double distance = CommonUtils
				.distance(point1.getGis_x(),point1.getGis_y(),
						nextPoint.getGis_x(),nextPoint.getGis_y());
		Logger.debug(" calculateTotolDistance   distance ="
				+ distance + "米");
		// A single hop over 1000 is counted as 20, so one jump of 1500 adds 20.
		if (distance > 1000) {
			distance = 20;
		}
		totalDistance = totalDistance + distance;
		Logger.debug(" calculateTotolDistance   distance ="+distance
				+"米    totalDisTance="+totalDistance+"米");
	}

	/**
	 * 生成路径点
	 * @param lineSegmentList 预生成的路径段
	 * @param canAnimate 渐入动画标识
	 * @param markWidth 标注图片宽
	 * @param markHeight 标注图片高
	 * @param sizeFactor 大小比例因含
	 * @param countHistoryNum 总的预添加个数，动画用到
	 * @param outLineStartPoint 起始点
     */
	private void addPathPoints(List<MarkPoint> lineSegmentList,
			boolean canAnimate, float markWidth,
			float markHeight, float sizeFactor,
			int countHistoryNum, float outLineStartPoint) {
		// Each segment gets max(wCount, hCount) footprints. For a horizontal run of 100 with ratio
		// 2, sizeFactor 4.5 and markWidth 30, 100×2×4.5/30 is 30, and adding one gives 31
		// footprints.
		int count = lineSegmentList.size();
		for (int i = 0; i < count - 1; i++) {
			MarkPoint point1 = lineSegmentList.get(i);
			MarkPoint point2 = lineSegmentList.get(i + 1);
			PathInfo info = new PathInfo();
			info.point0 = point1;
			info.point1 = point2;
			float ratio = (float) (DensityUtil.displaySize) / TileView.BASE_HEIGHT;
			float x0 = point1.getPic_x();
			float y0 = point1.getPic_y();
			float x1 = point2.getPic_x();
			float y1 = point2.getPic_y();
			int wCount = (int) (Math.abs(x0 - x1) * ratio * sizeFactor / markWidth + 1);
			int hCount = (int) (Math.abs(y0 - y1) * ratio * sizeFactor / markHeight + 1);
			int pointCount = Math.max(wCount, hCount);
			for (int j = 0; j < pointCount; j++) {
				// Footprint j sits at fraction j/pointCount of the segment, so a segment's end
				// point gets no footprint. The next segment's first footprint covers it, and the
				// route's final point stays bare.
				float transXLocation = x0 + (x1 - x0) / pointCount * j;
				float transYLcation = y0 + (y1 - y0) / pointCount * j;
				ImageView pointView = new ImageView(context);
				info.pointList.add(pointView);
				// 计算距离插入的点的间距
				float transX = tileProjection.translateAndScaleX(transXLocation
						/ TileView.BASE_WIDTH, getScale());
				// outLineStartPoint holds the previous footprint's x, so this is the projected gap
				// from that footprint, which stepScroll later scrolls by.
				float segmentTransX = tileProjection.translateAndScaleX((transXLocation - outLineStartPoint) / TileView.BASE_WIDTH, getScale());
				// Footprints left of mid-screen add a zero step, so the map does not move. Past
				// that point, the route's very first footprint adds no step at all.
				if (transX < DensityUtil.displayWidth / 2) {
					distances.add(0f);
				} else {
					if (!(i == 0 && j == 0)) {
						distances.add(segmentTransX);
					}
				}
				pointViews.add(pointView);
				// 添加渐变动画
				if (canAnimate) {
					countHistoryNum = startFadeAnimation(
							lineSegmentList, countHistoryNum, pointCount, transXLocation,
							pointView, i, j);
				}
				pointView.setBackgroundResource(R.drawable.footprint);
				// Pivots 0 and -1 put the footprint's left edge and bottom edge on the route
				// point.
				addMarkView(
						pointView,
						tileProjection.translateX(transXLocation
								/ TileView.BASE_WIDTH),
						tileProjection
								.translateY(transYLcation
										/ TileView.BASE_HEIGHT),
						0.0F, -1f);
				outLineStartPoint = transXLocation;
			}
		}
	}

	/**
	 * Only selectedTemplates are touched, and templates without an entry in markerViewMap are
	 * skipped.
	 */
	private void updateMarkVisibility() {
		if (selectedTemplates == null || selectedTemplates.size() < 1) {
			return;
		}
		for (int i = 0, c = selectedTemplates.size(); i < c; i++) {
			AnnotationTemplate annotation = selectedTemplates.get(i);
			if (markerViewMap.containsKey(annotation)) {
				View view = markerViewMap.get(annotation);
				// At scale level 4, a template of level 2 shows and one of level 8 is hidden.
				if (annotation.level <= levelForScale(scale)) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
				if (selectedMarkView == view) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 路径滚动
     */
	private void stepScroll() {
		// Called every 16 ms by the timer task. The step for the current index, divided by 1.8, is
		// rounded half up for positive values by the truncation below.
		final float offset = distances.get(pathIndex) / totalDuration;
		if (elapsedTime > 0.03f * (pathIndex + 1)) {
			pathIndex++;
		}
		// The scroll is posted to the UI thread because this method runs on the timer thread.
		UiHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				tileView.scrollBy((int) (offset + 0.5), 0);
			}
		});
		elapsedTime += 1f / 60f;
		// Once every step is consumed, the walk-ended callback runs, still on the timer thread,
		// and the timers stop so no further tick reads past the list.
		if (pathIndex == distances.size()) {
			if (pathSelectListener != null) {
				pathSelectListener.onWalkEnded();
			}
			stopTimers();
		}
	}

	/**
	 * Also runs from the timer thread itself, through stepScroll. Both references are nulled so
	 * that startFadeAnimation rebuilds them.
	 */
	private void stopTimers() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Default pivots for children whose pivotX or pivotY is null. Both stay 0 in this class.
	 */
	private float anchorX;
	private float anchorY;
	private void setSearchPathShow(boolean show) {
		searchPathShow = show;
	}

	/**
	 * 计算两个向量的夹角
	 */
	public double angleBetween(float vec1X, float vec1Y, float vec2X,
			float vec2Y) {
		// Returns the angle in radians, from 0 to π, as the arccosine of the dot product over the
		// product of the lengths. (1,0) and (0,1) give π/2, and a zero-length vector gives 0/0,
		// which is NaN.
		return Math.acos((vec1X * vec2X + vec1Y * vec2Y)
				/ (Math.sqrt(Math.pow(vec1X, 2) + Math.pow(vec1Y, 2)) *
                        Math.sqrt(Math.pow(vec2X, 2) + Math.pow(vec2Y, 2))));
	}

	/**
	 * 计算截距
	 */
	public float yIntercept(float slope, float p1X, float p1Y) {
		// From y = slope·x + b it follows that b = y − slope·x, so slope 2 through (1,5) gives 3.
		return p1Y - slope * p1X;
	}

	/**
	 * Existing params keep their width and height; otherwise the child wraps its content. The
	 * child's plain tag is replaced by the packed coordinates, which is separate from keyed tags
	 * such as R.id.tileview_marker.
	 */
	public View addMarkView(View child, int x, int y, Float pivotX, Float pivotY) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		OverlayLayoutParams overlayLayoutParams;
		if (params != null) {
			overlayLayoutParams = toOverlayParams(params);
		} else {
			overlayLayoutParams = createDefaultParams();
		}
		overlayLayoutParams.posX = x;
		overlayLayoutParams.posY = y;
		overlayLayoutParams.pivotX = pivotX;
		overlayLayoutParams.pivotY = pivotY;
		child.setTag(packCoords(x, y));
		return attachView(child, overlayLayoutParams);
	}

	public View attachView(View v, OverlayLayoutParams params) {
		super.addView(v, params);
		return v;
	}

	protected OverlayLayoutParams toOverlayParams(ViewGroup.LayoutParams layoutParams) {
		// The copy keeps only width and height, so posX and posY start at 0 and the pivots start
		// as null.
		return new OverlayLayoutParams(layoutParams);
	}

	/**
	 * 显示路径附近的点位
     */
	public void showMarkViews() {
		// Reveals every collected nearby annotation view at once, skipping any view without a
		// template tag.
		for (int i = 0; i < visibleMarkViews.size(); i++) {
			View v = visibleMarkViews.get(i);
			AnnotationTemplate annotation = (AnnotationTemplate) v.getTag(R.id.tileview_marker);
			if (v != null && annotation != null) {
				v.setVisibility(VISIBLE);
			}
		}
	}

	public void locateOnPath(float x, float y) {
		// Projects (x, y) onto every segment and keeps the nearest one; on a tie the first segment
		// wins. The projected x and that segment's type then go to trimPathPoints.
		if (paths == null || paths.size() < 1) {
			return;
		}
		PathInfo result = null;
		double minDist = 0;
		float minX = 0;
		for (int i = 0, c = paths.size(); i < c; i++) {
			MarkPoint point0 = paths.get(i).point0;
			MarkPoint point1 = paths.get(i).point1;
			PointProjector projector = new PointProjector(x, y, point0, point1).project();
			double distance = projector.getDistance();
			int pathType = projector.getSegmentType();
			float closestX = projector.getProjectedX();
			float closestY = projector.getProjectedY();
			if (i == 0 || minDist > distance) {
				result = paths.get(i);
				minDist = distance;
				minX = closestX;
				this.pathType = pathType;
			}
		}
		// pathType here is the field set in the loop, not the loop's local variable.
		trimPathPoints(minX, pathType, result);
	}

	/**
     * 路径段附近的点位
	 * @param startPoint 起始点
	 * @param endPoint 终点
	 * @param isAnim 是否动画
     */
	public void collectMarkViews(MarkPoint startPoint, MarkPoint endPoint, boolean isAnim) {
		// The animated branch adds every zero-level view within 320 of the segment. showPath calls
		// it once per segment, so a view near two segments is added twice.
		if (isAnim) {
			double distance;
			for (int i = 0, c = zeroLevelMarkViews.size(); i < c; i++) {
				View v = zeroLevelMarkViews.get(i);
				AnnotationTemplate annotation = (AnnotationTemplate) v
						.getTag(R.id.tileview_marker);
				float markX = annotation.x;
				float markY = annotation.y;
				PointProjector projector = new PointProjector(markX, markY,
						startPoint, endPoint).project();
				distance = projector.getDistance();
				// 获取距离路径段320以内的annotation
				if(distance <= 20*16){
					visibleMarkViews.add(v);
				}
			}
			// Caches a copy under the type and language key, so later showPath calls with the same
			// key reuse it instead of projecting again.
			if (specialPathType > 0 && visibleMarkViews.size() > 0) {
				MainActivity.viewRefs.put(specialPathType + (CommonUtils.isChineseLanguage(context) ? "cn" : "en"),
								new ArrayList<>(visibleMarkViews));
			}
		} else {
			for(AnnotationTemplate annotationTemplate : markerViewMap.keySet()) {
				View v = markerViewMap.get(annotationTemplate);
				// The selected view's template is always kept, whatever its distance.
				if(selectedMarkView == v){
					selectedTemplates.add(annotationTemplate);
					continue;
				}
				boolean hasIcon = annotationTemplate.icon_name != null && annotationTemplate.icon_name.length() > 0;
				float markX = annotationTemplate.x;
				float markY = annotationTemplate.y;
				double distance = new PointProjector(markX, markY,
						startPoint, endPoint).project().getDistance();
				// Only templates with no icon name that lie within 320 of the segment are added.
				// Templates with an icon keep their current visibility.
				if(!hasIcon && distance <= 20*16){
						selectedTemplates.add(annotationTemplate);;
				}
			}
			updateMarkVisibility();
		}
	}

	/**
	 * 显示路径的对外方法
	 */
	public void showPath(List<MarkPoint> lineSegmentList, boolean canAnimate) {
		// The walk stops and the overlay empties before the null check, so an empty list just
		// clears the path display.
		stopTimers();
		pathIndex = 0;
		elapsedTime = 0;
		removeAllViews();
		distances.clear();
		if (lineSegmentList == null || lineSegmentList.size() == 0) {
			return;
		}
		selectedTemplates.clear();
		visibleMarkViews.clear();
		int count = lineSegmentList.size();
		// Nearby views come from the cache when this type and language were collected before;
		// otherwise every segment is scanned.
		if (!MainActivity.viewRefs.containsKey(specialPathType +
				(CommonUtils.isChineseLanguage(context) ? "cn" : "en"))) {
			for (int i = 0; i < count - 1; i++) {
				MarkPoint startPoint = lineSegmentList.get(i);
				MarkPoint endPoint = lineSegmentList.get(i + 1);
				// 获取startPoint到endPoint的annotation
				collectMarkViews(startPoint, endPoint, true);
			}
		} else {
			visibleMarkViews.addAll(MainActivity.viewRefs.get(specialPathType +
					(CommonUtils.isChineseLanguage(context) ? "cn" : "en")));
		}
		setSearchPathShow(true);
		points = lineSegmentList;
		float defaultZoom = 1f;
		// The footprint size factor grows with zoom: scale 1 gives 4.5, which MarkerSizer maps to
		// 13 dp footprints.
		float sizeFactor = defaultZoom + 7f * scale / 2;
		MarkerSizer sizer = new MarkerSizer(sizeFactor).compute();
		float markWidth = sizer.getWidth();
		float markHeight = sizer.getHeight();
		pointViews.clear();
		paths.clear();
		addPathPoints(lineSegmentList, canAnimate, markWidth, markHeight, sizeFactor, 0, 0);
		// The timer exists only if startFadeAnimation ran, so scrolling starts only for animated
		// paths with at least one segment. It then ticks every 16 ms with no delay.
		if (timer != null && timerTask != null)
			timer.schedule(timerTask, 0, 16);
	}

	/**
	 * Finds the distance from a point to the segment between two MarkPoints in picture
	 * coordinates, along with the nearest point on it and which part that point lies on. project
	 * must run before the getters.
	 */
	private class PointProjector {
		private MarkPoint startPoint;
		private MarkPoint endPoint;
		private float pointX;
		private float pointY;

		private int segmentType;
		private double distance;
		private float projectedX;
		private float projectedY;

		public PointProjector(float x, float y, MarkPoint point1,
				MarkPoint point2) {
			pointX = x;
			pointY = y;
			startPoint = point1;
			endPoint = point2;
		}

		public int getSegmentType() {
			return segmentType;
		}

		public double getDistance() {
			return distance;
		}

		public float getProjectedX() {
			return projectedX;
		}

		public float getProjectedY() {
			return projectedY;
		}

		public PointProjector project() {
			float segmentX = endPoint.getPic_x() - startPoint.getPic_x();
			float segmentY = endPoint.getPic_y() - startPoint.getPic_y();
			float fromStartX = pointX - startPoint.getPic_x();
			float fromStartY = pointY - startPoint.getPic_y();
			double startAngle = angleBetween(segmentX, segmentY,
					fromStartX, fromStartY);
			float fromEndX = pointX - endPoint.getPic_x();
			float fromEndY = pointY - endPoint.getPic_y();
			double endAngle = angleBetween(-segmentX, -segmentY,
					fromEndX, fromEndY);
			distance = 0.0f;
			projectedX = 0.0f;
			projectedY = 0.0f;
			// The foot of the perpendicular lands on the segment only when both end angles are
			// under 90°; otherwise the nearer end is used. A zero-length segment, or a point
			// sitting on an end, makes an angle NaN, so the test fails and the end branch handles
			// it.
			if (!(startAngle < Math.PI * 0.5f && endAngle < Math.PI * 0.5)) {
				double endDistance = Math
						.sqrt(Math.pow(pointX - endPoint.getPic_x(), 2)
								+ Math.pow(pointY - endPoint.getPic_y(), 2));
				double startDistance = Math.sqrt(Math.pow(
						pointX - startPoint.getPic_x(), 2)
						+ Math.pow(pointY - startPoint.getPic_y(), 2));
				// 取最短距离判断离那个点近
				if (endDistance < startDistance) {
					distance = endDistance;
					projectedX = endPoint.getPic_x();
					projectedY = endPoint.getPic_y();
					segmentType = 2;
				} else {
					distance = startDistance;
					projectedX = startPoint.getPic_x();
					projectedY = startPoint.getPic_y();
					segmentType = 1;
				}
			} else {
				// Foot of the perpendicular: the start plus the share t of the segment that the
				// point's vector covers along it. For the segment (0,0)-(2,2), the point (2,0) has
				// t = 0.5 and projects to (1,1) at distance √2; a vertical segment works the same.
				float t = (fromStartX * segmentX + fromStartY * segmentY) / (segmentX * segmentX + segmentY * segmentY);
				projectedX = startPoint.getPic_x() + t * segmentX;
				projectedY = startPoint.getPic_y() + t * segmentY;
				distance = Math.sqrt(Math.pow(pointX - projectedX, 2)
						+ Math.pow(pointY - projectedY, 2));
				segmentType = 3;
			}
			return this;
		}
	}


	/**
	 * 根据缩放系数计算路径上折点图表大小
	 */
	private class MarkerSizer {
		private float markerWidth;
		private float markerHeight;
		private float sizeBase;

		public MarkerSizer(float baseSize) {
			sizeBase = baseSize;
		}

		public float getWidth() {
			return markerWidth;
		}

		public float getHeight() {
			return markerHeight;
		}

		/**
		 * Maps the size factor to a square footprint: up to 1 gives 13 dp, above 1 up to 2 gives
		 * 15 dp, above 2 up to 8 gives 13 dp, and above 8 gives 10 dp.
		 */
		public MarkerSizer compute() {
			if (sizeBase <= 1.0f) {
				markerWidth = markerHeight = DensityUtil.dpToPx(13);
			} else if (sizeBase <= 2.0f && sizeBase > 1.0f) {
				markerWidth = markerHeight = DensityUtil.dpToPx(15);
			} else if (sizeBase <= 3.0f && sizeBase > 2.0f) {
				markerWidth = markerHeight = DensityUtil.dpToPx(13);
			} else if (sizeBase <= 4.0f && sizeBase > 3.0f) {
				markerWidth = markerHeight = DensityUtil.dpToPx(13);
			} else if (sizeBase <= 6.0f && sizeBase > 4.0f) {
				markerWidth = markerHeight = DensityUtil.dpToPx(13);
			} else if (sizeBase <= 8.0f && sizeBase > 6.0f) {
				markerWidth = markerHeight = DensityUtil.dpToPx(13);
			} else {
				markerWidth = markerHeight = DensityUtil.dpToPx(10);
			}
			return this;
		}
	}

	/**
	 * This keys the cache used by showPath and collectMarkViews, so set it before showPath.
	 */
	public void setSpecialPathType(int specialPathType) {
		this.specialPathType = specialPathType;
	}

	/**
	 * The list is kept by reference.
	 */
	public void setZeroLevelMarkList(List<View> markViewList) {
		zeroLevelMarkViews = markViewList;
	}

	/**
	 * posX and posY are unscaled positions, and the pivots are fractions of the child's size that
	 * shift it. onMeasure fills left through bottom, and onLayout reads them.
	 */
	public static class OverlayLayoutParams extends ViewGroup.LayoutParams {
		public int posX = 0;
		public int posY = 0;
		public Float pivotX = null;
		public Float pivotY = null;

		private int left;
		private int top;
		private int right;
		private int bottom;

		public OverlayLayoutParams(int width, int height, int x, int y) {
			super(width, height);
			posX = x;
			posY = y;
		}

		public OverlayLayoutParams(ViewGroup.LayoutParams params) {
			super(params);
		}
	}

	public float slopeOf(float dx, float dy) {
		// Returns dy/dx, or Float.MAX_VALUE for a vertical run; dx 2 and dy 6 give 3.
		return dx != 0 ? dy / dx : Float.MAX_VALUE;
	}

	/**
	 * 清除路径动画
     */
	public void clearPathAnimations() {
		// Cancels the scroll timer and returns every footprint to full opacity without its fade,
		// so footprints still waiting to fade show at once.
		stopTimers();
		if (pointViews != null) {
			for (int i = 0; i < pointViews.size(); i++) {
				View v = pointViews.get(i);
				v.setAlpha(1);
				// 清除动画
				v.clearAnimation();
			}
		}
	}

	/**
	 * 清除路径
     */
	public void clearPath() {
		// Removes all children and their footprint drawables. Clearing points also empties the
		// list last handed to showPath.
		setSearchPathShow(false);
		removeAllViews();
		for (int i = 0; i < pointViews.size(); i++) {
			View view = pointViews.get(i);
			view.setBackgroundResource(0);
		}
		selectedTemplates.clear();
		points.clear();
		paths.clear();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Returning false for other params makes ViewGroup.addView convert them through
		// generateLayoutParams, so the casts in onMeasure and onLayout hold.
		return p instanceof OverlayLayoutParams;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the scroller runs, the parent is scrolled to its current position. invalidate on
		// every pass schedules another draw, and so another call.
		if (scroller.computeScrollOffset()) {
			((View) getParent()).scrollTo(scroller.getCurrX(),
					scroller.getCurrY());
		}
		invalidate();
	}

	protected OverlayLayoutParams createDefaultParams() {
		return new OverlayLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultParams();
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
		return toOverlayParams(layoutParams);
	}

	public float getScale() {
		return scale;
	}

	public boolean getSearchPathShow() {
		return searchPathShow;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the bounds that onMeasure computed. GONE children are skipped in both methods.
		for (int i = 0, c = getChildCount(); i < c; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				OverlayLayoutParams lp = (OverlayLayoutParams) child.getLayoutParams();
				child.layout(lp.left, lp.top, lp.right, lp.bottom);
			}
		}
	}

	@Override
	protected void onMeasure(int w, int h) {
		// Children are measured first so that their sizes are known for the pivot shift.
		measureChildren(w, h);
		float pivotX;
		float pivotY;
		for (int i = 0, c = getChildCount(); i < c; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				OverlayLayoutParams params = (OverlayLayoutParams) child.getLayoutParams();
				pivotX = params.pivotX == null ? anchorX : params.pivotX;
				pivotY = params.pivotY == null ? anchorY : params.pivotY;
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				int childLeft = TileCoords.scale(params.posX, scale);
				int childTop = TileCoords.scale(params.posY, scale);
				// With a scaled position of (200, 400), a 20 by 30 child and pivots 0 and -1, the
				// bounds are left 200, top 370, right 220 and bottom 400.
				params.left = (int) (childLeft + pivotX * childWidth);
				params.top = (int) (childTop + pivotY * childHeight);
				params.right = params.left + childWidth;
				params.bottom = params.top + childHeight;
			}
		}
		// The overlay takes the full size its parent offers.
		setMeasuredDimension(MeasureSpec.getSize(w), MeasureSpec.getSize(h));
	}

	public void setMarkPointMap(Map<AnnotationTemplate, View> markerMap) {
		this.markerViewMap = markerMap;
	}

	public void setOnNotifyTakeTime(TakeTimeListener takeTimeListener) {
		this.takeTimeListener = takeTimeListener;
	}

	public void setOnPathSelectChanged(SwitchView pathListener) {
		this.pathSelectListener = pathListener;
	}
	/*
	 * 按点逻辑
	 */
	public void setPointList(List<MarkPoint> pointList) {
		// Builds the segments, collects nearby annotations and totals the distance, then draws
		// footprints without animation.
		if (pointList == null || pointList.size() == 0) {
			return;
		}
		totalDistance = 0;
		setSearchPathShow(true);
		selectedTemplates.clear();
		int count = pointList.size();
		for (int i = 0; i < count - 1; i++) {
			MarkPoint sPoint = pointList.get(i);
			MarkPoint nPoint = pointList.get(i + 1);
			PathInfo info = new PathInfo();
			// The index orders segments for trimPathPoints.
			info.index = i;
			info.point0 = sPoint;
			info.point1 = nPoint;
			paths.add(info);
			collectMarkViews(sPoint, nPoint, false);
			accumulateDistance(sPoint, nPoint);
		}
		buildPathPoints(paths);

		if (takeTimeListener != null) {
			// Reports ceil(totalDistance / 1000 / 3 × 60), so a total of 1500 gives 30.
			double time = Math.ceil(totalDistance / 1000 / 3 * 60);
			takeTimeListener.onTakeTime(time);
		}
	}

	/**
	 * Uses the same footprint count and spacing as addPathPoints, but adds no animation and no
	 * scroll steps. Each segment's pointList is refilled, and existing children are not removed
	 * first.
	 */
	private void buildPathPoints(List<PathInfo> paths) {
		pointViews.clear();
		if (paths != null && paths.size() >= 0) {
			this.paths = paths;
			float defaultZoom = 1f;
			float sizeFactor = defaultZoom + 7f * scale / 2;
			MarkerSizer sizer = new MarkerSizer(sizeFactor).compute();
			float markWidth = sizer.getWidth();
			float markHeight = sizer.getHeight();
			int c = paths.size();
			for (int i = 0; i < c; i++) {
				PathInfo info = paths.get(i);
				MarkPoint point1 = info.point0;
				MarkPoint point2 = info.point1;
				float ratio = (float) (DensityUtil.displaySize) / TileView.BASE_HEIGHT;
				float x0 = point1.getPic_x();
				float y0 = point1.getPic_y();
				float x1 = point2.getPic_x();
				float y1 = point2.getPic_y();
				int wCount = (int) (Math.abs(x0 - x1) * ratio * sizeFactor / markWidth + 1);
				int hCount = (int) (Math.abs(y0 - y1) * ratio * sizeFactor / markHeight + 1);
				int pointCount = Math.max(wCount, hCount);
				info.pointList.clear();
				for (int j = 0; j < pointCount; j++) {
					float transXLocation = x0 + (x1 - x0) / pointCount * j;
					float transYLcation = y0 + (y1 - y0) / pointCount * j;
					ImageView pointView = new ImageView(context);
					info.pointList.add(pointView);
					pointViews.add(pointView);
					pointView.setBackgroundResource(R.drawable.footprint);
					addMarkView(pointView, tileProjection.translateX(transXLocation / TileView.BASE_WIDTH),
							tileProjection.translateY(transYLcation / TileView.BASE_HEIGHT), 0.0F, -1f);
				}
			}
		}
	}

	/**
	 * The initial lastSizeFactor of 1 matches scale 0. Moving to scale 0.2 gives 1.7, a change of
	 * 0.7, so footprints are rebuilt; going from 1.0 to 1.1 changes it by 0.35, so only visibility
	 * and layout update.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		float defaultZoom = 1f;
		float sizeFactor = defaultZoom + 7f * scale / 2;
		updateMarkVisibility();
		if (Math.abs(sizeFactor - lastSizeFactor) >= 0.6) {
			lastSizeFactor = sizeFactor;
			showPath(points, false);
			// After showPath, buildPathPoints runs over whatever the paths list then holds.
			buildPathPoints(paths);
		}
		requestLayout();
	}

	public void setSeletedMarkView(View markerView) {
		selectedMarkView = markerView;
	}
}
