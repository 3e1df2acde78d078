package com.microblink.hardware.camera;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/**
 * This class encapsulates the camera preview target: the target for rendering
 * ({@link SurfaceHolder} or {@link SurfaceTexture}) and its width and height.
 */
public class PreviewTarget {
    /**
     * Preview target width
     */
    private int width = 0;

    /**
     * Preview target height
     */
    private int height = 0;

    /**
     * Surface holder as rendering target
     */
    private SurfaceHolder surfaceHolder = null;

    /**
     * Surface texture as rendering target
     */
    private SurfaceTexture surfaceTexture = null;

    /**
     * Each instance holds one rendering target; the other stays null, so callers pick whichever
     * getter returns non-null.
     */
    public PreviewTarget(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        this.width  = width;
        this.height = height;
    }

    public PreviewTarget(SurfaceHolder surfaceHolder, int width, int height) {
        this.surfaceHolder = surfaceHolder;
        this.width  = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Usable only with a surface and both sides positive; a zero or negative size from either
     * constructor fails here even when the surface is set.
     */
    public boolean isValid() {
        return (surfaceHolder != null || surfaceTexture != null) && width > 0 && height > 0;
    }
}
