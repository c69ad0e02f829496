/*
 * Stand-in for the PictureSelector 2.x library's media kinds (com.luck.picture.lib.config):
 * 0 all, 1 image, 2 video, 3 audio, and the kind of a MIME type.
 */
package com.luck.picture.lib.config;

public class PictureMimeType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    /** The kind of a MIME type: 2 video, 3 audio, else 1 image. */
    public static int isPictureType(String mimeType) {
        if (mimeType == null) {
            return ofImage();
        }
        if (mimeType.startsWith("video")) {
            return ofVideo();
        }
        if (mimeType.startsWith("audio")) {
            return ofAudio();
        }
        return ofImage();
    }

    public static int pictureToVideo(String mimeType) {
        return isPictureType(mimeType);
    }
}
