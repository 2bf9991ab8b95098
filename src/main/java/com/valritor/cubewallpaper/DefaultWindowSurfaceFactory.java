package com.valritor.cubewallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Retries every 10 ms, swallowing any Throwable and ignoring interrupts, until a surface is
 * created. It never returns null.
 */
class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;

        boolean keeptrying=true;
        while(keeptrying){
        try { 
            result = egl.eglCreateWindowSurface(display, config, nativeWindow,
                    null);
        } catch (Throwable t) {
        }
        if(result==null)
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {

        }
        else keeptrying=false;
        }
        return result;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
