package com.zendetor.ui.ar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The AR screen's GL surface (OpenGL ES 2.0).
 */
public class ArGLView extends GLSurfaceView {

    public ArGLView(Context context) {
        super(context);
    }

    /**
     * A translucent surface gets an alpha channel; depth and stencil are the buffer sizes in bits.
     * Call before setRenderer.
     */
    public void init(boolean translucent, int depth, int stencil) {
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLContextClientVersion(2);
        if (translucent) {
            setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
        } else {
            setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
        }
    }
}
