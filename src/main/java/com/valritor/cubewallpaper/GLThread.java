/*
 * Runs EGL setup and the draw loop on its own thread, while the engine's callbacks on the host's
 * thread only change the fields guarded by this and notify. The loop copies those fields under the
 * lock, then makes the surface, calls the renderer and swaps outside it. surfaceDestroyed and
 * requestExitAndWait block until the loop lets go of the surface or ends.
 */
package com.valritor.cubewallpaper;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Owns one EGL context for the engine's life and draws with the renderer. Each window surface
 * the host gives gets an EGL surface of its own, released before surfaceDestroyed returns.
 */
class GLThread extends Thread {
    private final GLWallpaperService.Renderer renderer;
    private final EGLConfigChooser configChooser;
    private final EGLContextFactory contextFactory;
    private final EGLWindowSurfaceFactory surfaceFactory;

    // Guarded by this. hasSurface is true from the moment the thread sets out to make an EGL
    // surface for holder until it has destroyed it.
    private int renderMode = 1;
    private SurfaceHolder holder;
    private int width;
    private int height;
    /**
     * Set by surfaceChanged; cleared by the loop when it takes the size, and by surfaceDestroyed.
     */
    private boolean sizeChanged;
    private boolean hasSurface;
    private boolean done;

    GLThread(GLWallpaperService.Renderer renderer, EGLConfigChooser configChooser,
            EGLContextFactory contextFactory, EGLWindowSurfaceFactory surfaceFactory) {
        super("GLThread");
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
    }

    @Override
    public void run() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        EGLConfig config = configChooser.chooseConfig(egl, display);
        EGLContext context = contextFactory.createContext(egl, display, config);
        GL10 gl = (GL10) context.getGL();
        EGLSurface surface = null;
        try {
            while (true) {
                boolean create;
                boolean resized;
                int w;
                int h;
                SurfaceHolder target;
                synchronized (this) {
                    // Waits while no holder is offered, or while no new size is pending and either
                    // no surface exists or the mode draws only on resize. For example, with holder
                    // set, hasSurface false and sizeChanged false, it waits until surfaceChanged.
                    while (!done && (holder == null
                            || !sizeChanged && (!hasSurface || renderMode != 1))) {
                        // Releasing here, with the lock held, lets surfaceDestroyed's wait end
                        // through releaseSurface's notifyAll.
                        if (holder == null && hasSurface) {
                            releaseSurface(egl, display, surface);
                            surface = null;
                        }
                        wait();
                    }
                    if (done) {
                        return;
                    }
                    // hasSurface goes true before the surface is made, so a surfaceDestroyed that
                    // arrives during creation waits for it.
                    create = !hasSurface;
                    hasSurface = true;
                    resized = sizeChanged;
                    sizeChanged = false;
                    w = width;
                    h = height;
                    target = holder;
                }
                // create being true implies sizeChanged was set, so on a new surface
                // onSurfaceChanged follows onSurfaceCreated in the same pass.
                if (create) {
                    surface = surfaceFactory.createWindowSurface(egl, display, config, target);
                    egl.eglMakeCurrent(display, surface, surface, context);
                    renderer.onSurfaceCreated(gl, config);
                }
                if (resized) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                renderer.onDrawFrame(gl);
                egl.eglSwapBuffers(display, surface);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the thread.
        } finally {
            // Runs on exit, on interrupt or on any exception inside the loop, so a waiting
            // surfaceDestroyed is woken in each of these cases.
            synchronized (this) {
                if (surface != null) {
                    releaseSurface(egl, display, surface);
                }
                hasSurface = false;
                notifyAll();
            }
            contextFactory.destroyContext(egl, display, context);
            egl.eglTerminate(display);
        }
    }

    /**
     * Callers hold the lock; the context is unbound first so the destroyed surface is not current.
     */
    private void releaseSurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
        surfaceFactory.destroySurface(egl, display, surface);
        hasSurface = false;
        notifyAll();
    }

    synchronized void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        notifyAll();
    }

    synchronized void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        notifyAll();
    }

    /**
     * In a mode other than 1 this yields one frame; calls made before the loop wakes merge into
     * one.
     */
    synchronized void surfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
        sizeChanged = true;
        notifyAll();
    }

    /**
     * Waits until the thread no longer draws on the surface that goes away.
     */
    synchronized void surfaceDestroyed() {
        holder = null;
        // Cleared so that a later holder is not drawn on until its own surfaceChanged arrives.
        sizeChanged = false;
        notifyAll();
        while (hasSurface) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The loop sees done at its next check and returns through finally, which releases the surface
     * and context before join returns.
     */
    void requestExitAndWait() {
        synchronized (this) {
            done = true;
            notifyAll();
        }
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
