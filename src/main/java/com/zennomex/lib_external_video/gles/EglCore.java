/*
 * Sets up EGL on the default display with one RGBA 8-bit config that is ES 2 renderable and allows
 * both window and pbuffer surfaces, then creates a single context from it in the constructor. The
 * display and config stay in fields so that createWindowSurface and createOffscreenSurface can
 * reuse them. Both creation methods pass their result through checkSurface, so a failed creation
 * throws instead of returning EGL_NO_SURFACE. release() unbinds the context from the calling
 * thread, destroys it and terminates the display.
 */
package com.zennomex.lib_external_video.gles;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An EGL display and one OpenGL ES 2 context, and the surfaces made on them. Call release() when done.
 */
@TargetApi(18)
public class EglCore {
    private EGLDisplay mEGLDisplay;
    private EGLContext mEGLContext;
    private EGLConfig mEGLConfig;

    public EglCore() {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor version into
        // version[1], given by offsets 0 and 1.
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // Asking for both the window and the pbuffer surface type lets the one chosen config serve
        // both surface creation methods below.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested. A successful call can still report 0 matches, which is
        // treated as failure too.
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("unable to find a suitable EGLConfig");
        }
        mEGLConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Passing EGL_NO_CONTEXT as the share context means no objects are shared with another
        // context. Client version 2 matches the ES 2 bit used in the config.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (mEGLContext == null || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed");
        }
    }

    /** Frees the context and the display. Release the surfaces made on this core first. */
    public void release() {
        // Making no context current first lets eglDestroyContext take effect at once, because EGL
        // defers deleting a context while it is current.
        EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
        EGL14.eglTerminate(mEGLDisplay);
    }

    /** Makes an EGL surface on a Surface or a SurfaceTexture. */
    public EGLSurface createWindowSurface(Object surface) {
        // A window surface needs no size attributes; its size comes from the native window.
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        return checkSurface(EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, surfaceAttribs, 0));
    }

    /** Makes an offscreen (pbuffer) EGL surface of the given size. */
    public EGLSurface createOffscreenSurface(int width, int height) {
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        return checkSurface(EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surfaceAttribs, 0));
    }

    /**
     * Turns both null and EGL_NO_SURFACE into a RuntimeException, so callers never store a failed
     * handle.
     */
    private static EGLSurface checkSurface(EGLSurface eglSurface) {
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("EGL surface creation failed");
        }
        return eglSurface;
    }

    public void releaseSurface(EGLSurface eglSurface) {
        // The caller's handle is left as it is; EglSurfaceBase resets its own field after this
        // call.
        EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
    }
}
