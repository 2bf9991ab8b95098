package com.valritor.cubewallpaper.stubs;

import android.view.Surface;

import com.google.android.gles_jni.EGLConfigImpl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's EGL, part 2 of 3: a display that initialises, one config, and
 * contexts and window surfaces that EGLImpl's own code wraps, a window surface refused, as on a
 * device, while its Surface is not valid; make-current and swap succeed, and
 * each swap hands the frame to ShadowGLImpl. Everything else does nothing, as GLSandboxRunner
 * leaves it.
 */
@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowEGLImpl {
    private static long handles;

    private static synchronized long newHandle() {
        return ++handles;
    }

    @Implementation
    protected long _eglGetDisplay(Object nativeDisplay) {
        return newHandle();
    }

    @Implementation
    protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        return true;
    }

    /**
     * Ignores attribs and configSize and always yields one config, unlike real EGL, which returns
     * only matching configs and may report none.
     */
    @Implementation
    protected boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs,
            int configSize, int[] count) {
        configs[0] = ReflectionHelpers.callConstructor(EGLConfigImpl.class,
                ClassParameter.from(long.class, newHandle()));
        count[0] = 1;
        return true;
    }

    @Implementation
    protected long _eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share,
            int[] attribs) {
        return newHandle();
    }

    @Implementation
    protected long _eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
            int[] attribs) {
        if (!((Surface) window).isValid()) {
            throw new IllegalArgumentException("the window's Surface is not valid");
        }
        return newHandle();
    }

    @Implementation
    protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
            EGLContext context) {
        return true;
    }

    @Implementation
    protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        ShadowGLImpl.swap();
        return true;
    }
}
