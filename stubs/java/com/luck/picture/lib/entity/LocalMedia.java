/*
 * Stand-in for the PictureSelector 2.x library's picked file (com.luck.picture.lib.entity):
 * its path, MIME type and duration. The system picker neither crops nor compresses.
 */
package com.luck.picture.lib.entity;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private final String path;
    private final String pictureType;
    private final long duration;

    public LocalMedia(String path, String pictureType, long duration) {
        this.path = path;
        this.pictureType = pictureType;
        this.duration = duration;
    }

    public String getPictureType() {
        return pictureType;
    }

    /** The kind (PictureMimeType: 1 image, 2 video, 3 audio). */
    public int getMimeType() {
        return PictureMimeType.isPictureType(pictureType);
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return null;
    }

    public String getCompressPath() {
        return null;
    }

    public boolean isCut() {
        return false;
    }

    public boolean isCompressed() {
        return false;
    }

    public long getDuration() {
        return duration;
    }
}
