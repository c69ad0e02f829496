package com.zendetor.tileview.geometry;

/**
 * Turns relative map coordinates (between the bounds, 0..1 on the map of TileView) into base
 * pixels (scale 1) of a map of the given size.
 */
public class MapProjection {

	private int width;
	private int height;
	private double left;
	private double top;
	private double right;
	private double bottom;

	public MapProjection(int width, int height, double left, double top, double right, double bottom) {
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int translateX(double x) {
		return (int) (width * (x - left) / (right - left) + 0.5);
	}

	public int translateY(double y) {
		return (int) (height * (y - top) / (bottom - top) + 0.5);
	}

	/**
	 * translateX at the given scale, in pixels of the scaled map.
	 */
	public int translateAndScaleX(double x, float scale) {
		return TileCoords.scale(translateX(x), scale);
	}
}
