/*
 * One Robolectric test takes WindowSurface through three cases: an offscreen surface created and
 * released, a Surface-backed window released and recreated on a new core, and a
 * SurfaceTexture-backed window whose recreate is expected to throw.
 */
package com.zennomex.lib_external_video.gles;

import static android.opengl.EGL14.EGL_NO_SURFACE;
import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's example, on Robolectric's EGL14. */
@RunWith(RobolectricTestRunner.class)
public class WindowSurfaceTest {

    @Test
    public void surfacesAreCreatedReleasedAndRecreatedOnNewCoreButNotFromSurfaceTexture() {
        EglCore core = new EglCore();
        WindowSurface offscreen = new WindowSurface(core, 640, 480);
        assertNotSame(EGL_NO_SURFACE, offscreen.mEGLSurface);
        offscreen.release();
        // release() is expected to reset the handle to EGL_NO_SURFACE.
        assertSame(EGL_NO_SURFACE, offscreen.mEGLSurface);

        Surface surface = new Surface(new SurfaceTexture(0));
        WindowSurface window = new WindowSurface(core, surface);
        window.releaseEglSurface();
        EglCore newCore = new EglCore();
        window.recreate(newCore);
        // recreate is expected to switch the surface to the new core and build a new EGL surface
        // on it.
        assertSame(newCore, window.mEglCore);
        assertNotSame(EGL_NO_SURFACE, window.mEGLSurface);
        window.release();
        // Releasing the window surface is expected to leave its Surface invalid.
        assertFalse(surface.isValid());

        WindowSurface texture = new WindowSurface(core, new SurfaceTexture(0));
        assertNotSame(EGL_NO_SURFACE, texture.mEGLSurface);
        texture.releaseEglSurface();
        // For a surface built from a SurfaceTexture, recreate is expected to throw a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> texture.recreate(newCore));
    }
}
