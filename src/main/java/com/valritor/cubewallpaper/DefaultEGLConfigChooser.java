package com.valritor.cubewallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first RGB 565 configuration. The renderer disables depth testing, so no depth
 * buffer is asked for.
 */
class DefaultEGLConfigChooser implements EGLConfigChooser {

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // EGL treats these as minimum sizes, so the config returned may have more bits per channel
        // than 5/6/5.
        int[] spec = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for one config only. A false return and zero matches both throw, so this never
        // returns a null config.
        if (!egl.eglChooseConfig(display, spec, configs, 1, count) || count[0] == 0) {
            throw new IllegalArgumentException("No EGL configuration matches");
        }
        return configs[0];
    }
}
