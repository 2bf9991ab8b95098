package com.valritor.cubewallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper service whose engines draw with OpenGL ES on a GL thread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService {

    /**
     * Draws on the GL thread with the context current: onSurfaceCreated for each new window
     * surface, then onSurfaceChanged with its size, then onDrawFrame for each frame.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);
        void onSurfaceChanged(GL10 gl, int width, int height);
        void onDrawFrame(GL10 gl);
    }

    /**
     * Hands the host's surface callbacks to the GL thread that setRenderer starts.
     */
    public class GLEngine extends Engine {
        private GLThread glThread;

        /**
         * Call once, before any surface callback; every other method uses glThread, which is null
         * until then.
         */
        public void setRenderer(Renderer renderer) {
            glThread = new GLThread(renderer, new DefaultEGLConfigChooser(),
                    new DefaultEGLContextFactory(), new DefaultWindowSurfaceFactory());
            glThread.start();
        }

        /**
         * 1 draws frame after frame; any other mode draws once for each new surface size.
         */
        public void setRenderMode(int renderMode) {
            glThread.setRenderMode(renderMode);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The thread waits for the size from onSurfaceChanged before making its EGL surface.
            glThread.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            glThread.surfaceChanged(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The GL thread lets go of the surface first, so it is not drawn on after the host
            // tears it down.
            glThread.surfaceDestroyed();
            super.onSurfaceDestroyed(holder);
        }

        /**
         * Returns once the GL thread has drawn its last frame and ended.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            // Blocks the host thread until the GL thread has ended.
            glThread.requestExitAndWait();
        }
    }
}
