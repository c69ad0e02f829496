/*
 * Stand-in for the PictureSelector 2.x library (com.luck.picture.lib.PictureSelector): the
 * picker is the system's (gallery or camera, for the media kind asked), the picked files come
 * back as LocalMedia, and the previews open the system viewer.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    /** Copies picked content into the app's cache so that its path is a file the app can send. */
    static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    /** The files the picker returned: every item of the result's clip data, else its data. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (PictureSelectionModel.captured != null && PictureSelectionModel.captured.length() > 0) {
            String path = PictureSelectionModel.captured.getPath();
            result.add(new LocalMedia(path, PictureSelectionModel.capturedType, durationOf(path, PictureSelectionModel.capturedType)));
            PictureSelectionModel.captured = null;
        }
        for (Uri uri : uris) {
            String path = toFilePath(uri);
            if (path != null && result.size() < PictureSelectionModel.maxSelected) {
                String type = mimeTypeOf(uri, path);
                result.add(new LocalMedia(path, type, durationOf(path, type)));
            }
        }
        return result;
    }

    /** A video's or a sound's length in milliseconds, 0 for a picture or when it can't be read. */
    private static long durationOf(String path, String type) {
        if (!type.startsWith("video") && !type.startsWith("audio")) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // nothing to free
            }
        }
    }

    private static String mimeTypeOf(Uri uri, String path) {
        String type = appContext == null ? null : appContext.getContentResolver().getType(uri);
        if (type == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        }
        return type == null ? "image/jpeg" : type;
    }

    private static String toFilePath(Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment() == null ? "picked" : new File(uri.getLastPathSegment()).getName();
        File copy = new File(appContext.getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return copy.getAbsolutePath();
    }

    /** A file of the app as a content address others may read (the app's FileProvider). */
    static Uri uriFor(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    /** Shows the item at position: a LocalMedia or a picture's address. */
    public void externalPicturePreview(int position, List<?> media) {
        if (position < 0 || position >= media.size()) {
            return;
        }
        Object item = media.get(position);
        view(item instanceof LocalMedia ? ((LocalMedia) item).getPath() : String.valueOf(item), "image/*");
    }

    private void view(String path, String type) {
        Uri uri = path.contains("://") ? Uri.parse(path) : uriFor(activity, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
