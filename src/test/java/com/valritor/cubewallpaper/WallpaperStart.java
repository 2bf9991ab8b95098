package com.valritor.cubewallpaper;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.valritor.cubewallpaper.stubs.GLSandboxRunner;
import com.valritor.cubewallpaper.stubs.ShadowGLImpl;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start: runs the wallpaper in Robolectric as Android's wallpaper host would, lets about two
 * seconds pass while it draws, and prints what it drew. The README's start command runs it; the
 * test command leaves it out.
 */
@RunWith(GLSandboxRunner.class)
public class WallpaperStart {

    @Test
    public void run() throws InterruptedException {
        CubeWallpaperActivity service = Robolectric.setupService(CubeWallpaperActivity.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
        // 100 steps of 20 ms move the clock 2 s. Each step waits for one more swap first, so every
        // step draws at least one frame.
        for (int millis = 0; millis < 2000; millis += 20) {
            ShadowGLImpl.awaitFrames(ShadowGLImpl.framesSwapped() + 1);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
        System.out.println("Frames swapped: " + ShadowGLImpl.framesSwapped());
        for (ShadowGLImpl.Draw draw : ShadowGLImpl.lastFrame()) {
            System.out.println("Last frame draws " + draw.indexCount + " indices with texture "
                    + draw.texture);
        }
        // Ends the GL thread before the runner tears down the sandbox.
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
    }
}
