package com.zendetor.ui.ar;

/**
 * A target the tracker has found. The screen keeps a list of them for its renderer.
 */
public class TrackableItem {
}
