/*
 * Receives the list of image strings a view should show.
 */
package com.zendetor.ui.callback;

import java.util.ArrayList;

/**
 * 有图片的View
 */
public interface ImagesView {
    void showImages(ArrayList<String> imgs);
}
