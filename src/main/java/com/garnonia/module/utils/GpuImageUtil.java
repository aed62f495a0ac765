/*
 * Finds the GL_MAX_TEXTURE_SIZE of the device once and caches it. The value is read by building a
 * throwaway EGL context with a 1×1 pbuffer surface and querying GLES10. If there is no usable
 * config, or any error occurs, the query returns 0, and the cached value is then the 2048
 * fallback.
 */
package com.garnonia.module.utils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import android.opengl.GLES10;

/**
 * The largest bitmap side the GPU can draw as one texture.
 */
public class GpuImageUtil {

    /** Used when no GL context can be made. */
    private static final int DEFAULT_MAX_SIZE = 2048;

    /**
     * A value of 0 means the size has not been queried yet; once set, it is never 0 again.
     */
    private static int sMaxSize;

    /**
     * synchronized makes concurrent first callers wait, so the EGL query runs once.
     */
    public static synchronized int getSystemMaxSize() {
        if (sMaxSize == 0) {
            int size = queryMaxTextureSize();
            sMaxSize = size > 0 ? size : DEFAULT_MAX_SIZE;
        }
        return sMaxSize;
    }

    private static int queryMaxTextureSize() {
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The EGL display must be initialised before a config can be chosen.
            egl.eglInitialize(display, new int[2]);
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // An attribute list holding only EGL_NONE accepts any config; the first match is used.
            egl.eglChooseConfig(display, new int[]{EGL10.EGL_NONE}, configs, 1, count);
            if (count[0] == 0) {
                return 0;
            }
            EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
            // glGetIntegerv needs a current context, and a context needs a surface, so a 1×1
            // offscreen pbuffer is enough.
            EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
            egl.eglMakeCurrent(display, surface, surface, context);
            int[] max = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, max, 0);
            // The context is unbound before it is destroyed, and the display is terminated last.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
            return max[0];
        } catch (Throwable e) {
            // Any failure, including errors thrown by the GL layer, falls back to the default
            // size.
            return 0;
        }
    }
}
