/*
 * Stand-in for the PictureSelector 2.x library's picker options (com.luck.picture.lib): the
 * options the system picker has (media kind, one or several files, camera) are kept; crop,
 * compress and the look of the library's own screens have no counterpart there and are taken
 * as given.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

public class PictureSelectionModel {

    /** The file the camera was last asked to write and its type, for obtainMultipleResult. */
    static File captured;
    static String capturedType;
    /** The most files the last picker may hand back (the system picker has no limit of its own). */
    static int maxSelected = 9;

    private final Activity activity;
    private final int mimeType;
    private final boolean camera;
    private int selectionMode = 2;
    private int maxSelectNum = 9;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    /**
     * This setter and the others here whose body only returns this ignore their argument in this
     * stub, whereas the library applies each option to its own picker screen.
     */
    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    /** 1 one file, 2 several. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int quality) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean enable) {
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel isGif(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean enable) {
        return this;
    }

    /** Opens the system's gallery or camera for the media kind; the answer comes to onActivityResult. */
    public void forResult(int requestCode) {
        // The library opens its own picker activity, but this stub starts the system camera or the
        // system document picker. Only the media kind, the selection mode and the count take
        // effect.
        Intent intent;
        if (camera) {
            boolean video = mimeType == PictureMimeType.ofVideo();
            File file = new File(activity.getCacheDir(), System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
            intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, PictureSelector.uriFor(activity, file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captured = file;
            capturedType = video ? "video/mp4" : "image/jpeg";
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
            if (mimeType == PictureMimeType.ofImage()) {
                intent.setType("image/*");
            } else if (mimeType == PictureMimeType.ofVideo()) {
                intent.setType("video/*");
            } else if (mimeType == PictureMimeType.ofAudio()) {
                intent.setType("audio/*");
            } else {
                intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == 2 && maxSelectNum > 1);
        }
        // The library enforces maxSelectNum inside its picker. Here the count is applied only
        // afterwards, when obtainMultipleResult trims the list the system picker returned.
        maxSelected = selectionMode == 2 ? maxSelectNum : 1;
        activity.startActivityForResult(intent, requestCode);
    }
}
