package com.zennomex.lib_external_video.gles;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Recordable EGL window surface.
 * <p>
 * It's good practice to explicitly release() the surface, preferably from a "finally" block.
 */
@TargetApi(18)
public class WindowSurface extends EglSurfaceBase {
    private Surface mSurface;

    /**
     * Associates an EGL surface with the native window surface.
     * <p>
     * The Surface is released when release() is called.
     */
    public WindowSurface(EglCore eglCore, Surface surface) {
        super(eglCore);
        createWindowSurface(surface);
        // Only this constructor keeps a Surface. release() and recreate() depend on it, and the
        // other constructors leave it null.
        mSurface = surface;
    }

    /**
     * Associates an EGL surface with the SurfaceTexture.
     */
    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    /**
     * Create a WindowSurface for offscreen rendering
     */
    public WindowSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }

    /**
     * Releases any resources associated with the EGL surface (and with the Surface as well,
     * if one was given).
     * <p>
     * Does not require that the surface's EGL context be current.
     */
    public void release() {
        releaseEglSurface();
        if (mSurface != null) {
            // The Surface passed to the constructor is released too, so the caller must not reuse
            // it afterwards.
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * Recreate the EGLSurface, using the new EglCore.  The caller should have already
     * freed the old EGLSurface with releaseEglSurface().
     * <p>
     * This is useful when we want to update the EGLSurface associated with a Surface.
     */
    public void recreate(EglCore eglCore) {
        // Without a stored Surface there is nothing to rebind. Surfaces built from a
        // SurfaceTexture or for offscreen rendering cannot be recreated.
        if (mSurface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        // The core is swapped first so the new EGL surface is created for the new context.
        mEglCore = eglCore;                         // switch to new context
        createWindowSurface(mSurface);   // create new surface
    }
}
