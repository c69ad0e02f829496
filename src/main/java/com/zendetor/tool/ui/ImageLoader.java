/*
 * Wraps Glide for loading images into ImageViews and for clearing its memory cache, and adds a
 * BitmapFactory helper for resources. The static loaders bind each request to a Context or a
 * Fragment, so Glide ties it to that owner's lifecycle. with() creates an instance only so that
 * release can be called.
 */
package com.zendetor.tool.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载（Glide）
 * The model is a URL, a local file path or a drawable resource id.
 */
public class ImageLoader {

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /**
     * 释放内存中的图片缓存
     */
    public void release() {
        // Glide requires clearMemory to be called on the main thread.
        Glide.get(context).clearMemory();
    }

    public static void loadAvatar(Context context, Object model, ImageView imageView) {
        Glide.with(context).load(model).into(imageView);
    }

    public static void loadAvatar(Fragment fragment, Object model, ImageView imageView) {
        Glide.with(fragment).load(model).into(imageView);
    }

    public static Bitmap decodeBitmap(Context context, int resId, Bitmap.Config config, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        // An inSampleSize of 2 decodes at half the width and height, a quarter of the pixels.
        // Values of 1 or less decode at full size.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
