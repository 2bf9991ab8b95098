package com.valritor.cubewallpaper.stubs;

import java.util.ArrayList;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Stand-in for the device's EGL and GL, part 1 of 3: Robolectric's runner with all of
 * javax.microedition.khronos.* and com.google.android.gles_jni.* loaded and instrumented in the
 * sandbox, so that EGL and GL link there, their natives do nothing, and ShadowEGLImpl and
 * ShadowGLImpl (robolectric.properties) answer for the device.
 */
public class GLSandboxRunner extends RobolectricTestRunner {
    private static final String KHRONOS = "javax.microedition.khronos.";

    public GLSandboxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        b.addInstrumentedPackage(KHRONOS);
        b.addInstrumentedPackage("com.google.android.gles_jni.");
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
                new ArrayList<>(b.instrumentedPackages), new ArrayList<>(b.instrumentedClasses),
                b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith(KHRONOS) || super.shouldAcquire(name);
            }
        };
    }
}
