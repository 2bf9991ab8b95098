package com.valritor.cubewallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Retries every 10 ms, up to MAX_TRIES attempts, until a surface is created. When every attempt
 * fails, or an interrupt comes while it waits, it throws with the last error as the cause and
 * keeps the interrupt. It never returns null.
 */
class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

    // About a second of retries.
    private static final int MAX_TRIES = 100;

    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;
        Throwable error = null;
        int tries = 0;

        boolean keeptrying=true;
        while(keeptrying){
        try { 
            result = egl.eglCreateWindowSurface(display, config, nativeWindow,
                    null);
        } catch (Throwable t) {
            error = t;
        }
        if(result==null)
        try {
          if(++tries>=MAX_TRIES) keeptrying=false;
          else Thread.sleep(10);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          keeptrying=false;
        }
        else keeptrying=false;
        }
        if(result==null) throw new RuntimeException("eglCreateWindowSurface failed", error);
        return result;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
