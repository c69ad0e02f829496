package com.zendetor.tileview.geometry;

/**
 * Pixel arithmetic of the tile map.
 */
public class TileCoords {

	/**
	 * A base (scale 1) pixel value at the given scale, rounded to the nearest pixel.
	 */
	public static int scale(int base, float multiplier) {
		return (int) (base * multiplier + 0.5);
	}
}
