/*
 * Each test starts from a reset GL record and a fresh engine holding a 480 by 800 surface, and
 * @After withdraws the surface and ends the engine. A test moves the clock and blocks until the GL
 * thread has swapped enough frames. It then checks draw 0, the background, and draw 1, the flag,
 * by index count, texture, lighting and vertices.
 */
package com.valritor.cubewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.valritor.cubewallpaper.stubs.GLSandboxRunner;
import com.valritor.cubewallpaper.stubs.ShadowGLImpl;
import com.valritor.cubewallpaper.stubs.ShadowGLImpl.Draw;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs the wallpaper as the start does: the host's calls on the engine, Robolectric's clock
 * moved while the GL thread draws, and the frames read from the GL stand-in.
 */
@RunWith(GLSandboxRunner.class)
public class CubeWallpaperTest {
    private CubeWallpaperActivity service;
    private WallpaperService.Engine engine;
    private SurfaceHolder holder;

    @Before
    public void startWallpaper() {
        // Texture names restart at 1 and swap counts at 0, which the checks on textures 1, 2 and 3
        // rely on.
        ShadowGLImpl.reset();
        service = Robolectric.setupService(CubeWallpaperActivity.class);
        engine = service.onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        giveSurface();
    }

    @After
    public void stopWallpaper() {
        // After a test that already did this, surfaceDestroyed finds no surface and returns, and
        // the join on the ended thread returns at once.
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
    }

    private void giveSurface() {
        engine.onSurfaceCreated(holder);
        // The size call lets the GL thread make its surface; with onSurfaceCreated alone it keeps
        // waiting.
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
    }

    /** Moves the clock, then returns a frame begun after it. */
    private static List<Draw> frameAfter(long millis) throws InterruptedException {
        int swapped = ShadowGLImpl.framesSwapped();
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        // Two swaps are awaited because the next one may finish a frame begun before the clock
        // moved: with swapped at 5, frame 6 may have started earlier, while frame 7 starts after.
        return ShadowGLImpl.awaitFrames(swapped + 2);
    }

    private SharedPreferences.Editor settings() {
        return service.getSharedPreferences(CubeWallpaperActivity.SHARED_PREFS_NAME,
                Context.MODE_PRIVATE).edit();
    }

    /** Height of the flag's vertex in row 0, column i. */
    private static float height(List<Draw> frame, int i) {
        // get(1) is the flag; vertices hold three floats each, so i*3+2 is the third coordinate of
        // vertex i.
        return frame.get(1).vertices[i * 3 + 2];
    }

    @Test
    public void drawsBackgroundThenWavingFlag() throws InterruptedException {
        List<Draw> frame = frameAfter(20);
        assertEquals(2, frame.size());
        assertEquals(6, frame.get(0).indexCount);
        assertEquals(1, frame.get(0).texture);
        assertEquals(3456, frame.get(1).indexCount);
        assertEquals(2, frame.get(1).texture);
        assertFalse(Arrays.equals(frame.get(1).vertices, frameAfter(20).get(1).vertices));
    }

    @Test
    public void settingsChangeTheNextFrames() throws InterruptedException {
        assertTrue(frameAfter(20).get(1).lighting);
        settings().putString("sign_dets", "10").putInt("shadow_color", 0x005E5966).commit();
        List<Draw> frame = frameAfter(20);
        assertEquals(600, frame.get(1).indexCount);
        assertFalse(frame.get(1).lighting);
    }

    @Test
    public void speedThatIsNoNumberThrowsAndKeepsDetail() throws InterruptedException {
        SharedPreferences.Editor bad = settings().putString("sign_speed", "fast")
                .putString("sign_dets", "10");
        // The commit itself throws, and the detail in the same edit never reaches the drawing.
        assertThrows(NumberFormatException.class, bad::commit);
        assertEquals(3456, frameAfter(20).get(1).indexCount);
    }

    @Test
    public void pageScrollEasesTheParabolaAcross() throws InterruptedException {
        settings().putString("sign_style", "0").commit();
        List<Draw> frame = frameAfter(100);
        assertTrue(height(frame, 0) > height(frame, 24));
        // The shape does not flip at once: one frame later vertex 0 is still higher, and only
        // after ten more 100 ms frames has it eased across.
        engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        frame = frameAfter(100);
        assertTrue(height(frame, 0) > height(frame, 24));
        for (int i = 0; i < 10; i++) {
            frame = frameAfter(100);
        }
        assertTrue(height(frame, 0) < height(frame, 24));
    }

    @Test
    public void dragStirsTheFlagForThreeSeconds() throws InterruptedException {
        settings().putString("sign_style", "0").commit();
        float[] calm = frameAfter(100).get(1).vertices;
        // A down alone leaves the flag calm; the move stirs it, and after 60 frames of 100 ms it
        // is back to exactly the calm vertices.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        assertArrayEquals(calm, frameAfter(100).get(1).vertices, 0f);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertFalse(Arrays.equals(calm, frameAfter(100).get(1).vertices));
        List<Draw> frame = null;
        for (int i = 0; i < 60; i++) {
            frame = frameAfter(100);
        }
        assertArrayEquals(calm, frame.get(1).vertices, 0f);
    }

    @Test
    public void newSurfaceReloadsTheFlagAndDestroyStopsDrawing() throws InterruptedException {
        frameAfter(20);
        engine.onSurfaceDestroyed(holder);
        giveSurface();
        List<Draw> frame = frameAfter(20);
        // The new surface keeps texture 1 for the background but deletes 2 and loads the flag
        // again as 3.
        assertEquals(1, frame.get(0).texture);
        assertEquals(List.of(2), ShadowGLImpl.deletedTextures());
        assertEquals(3, frame.get(1).texture);

        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        int swapped = ShadowGLImpl.framesSwapped();
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        Thread.sleep(50);
        // After onDestroy the thread has ended, so neither clock time nor 50 ms of real time
        // brings a swap.
        assertEquals(swapped, ShadowGLImpl.framesSwapped());
    }

    @Test
    public void windowSurfaceThatNeverComesIsReported() throws InterruptedException {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        Surface released = new Surface();
        released.release();
        RuntimeException[] error = new RuntimeException[1];
        // The call runs on a daemon thread with a five-second join, so a creation that hangs fails
        // at isAlive instead of blocking; the array carries the error out of the lambda.
        Thread creator = new Thread(() -> error[0] = assertThrows(RuntimeException.class,
                () -> new DefaultWindowSurfaceFactory().createWindowSurface(egl, display, null,
                        released)));
        creator.setDaemon(true);
        creator.start();
        creator.join(5000);
        assertFalse(creator.isAlive());
        // A released Surface is not valid, so EGL refuses it with IllegalArgumentException, which
        // must arrive as the cause.
        assertTrue(error[0].getCause() instanceof IllegalArgumentException);
    }
}
