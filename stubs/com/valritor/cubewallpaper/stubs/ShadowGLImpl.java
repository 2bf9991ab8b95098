package com.valritor.cubewallpaper.stubs;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's GL ES 1.0, part 3 of 3: every call does nothing and glGetError
 * reports GL_NO_ERROR (GLSandboxRunner leaves GLImpl's natives returning 0), but texture names
 * are handed out as 1, 2, 3, ..., and what each frame drew is kept at its swap, so that the
 * start and the tests can read it back.
 */
@Implements(className = "com.google.android.gles_jni.GLImpl", isInAndroidSdk = false)
public class ShadowGLImpl {

    /**
     * One glDrawElements: its index count, the bound texture, lighting, and the vertices given.
     */
    public static final class Draw {
        public final int indexCount;
        public final int texture;
        public final boolean lighting;
        public final float[] vertices;

        Draw(int indexCount, int texture, boolean lighting, float[] vertices) {
            this.indexCount = indexCount;
            this.texture = texture;
            this.lighting = lighting;
            this.vertices = vertices;
        }
    }

    private static int nextTexture = 1;
    private static int boundTexture;
    private static boolean lighting;
    private static Buffer vertexPointer;
    private static List<Integer> deletedTextures = new ArrayList<>();
    private static List<Draw> drawing = new ArrayList<>();
    private static List<Draw> lastFrame = new ArrayList<>();
    private static int framesSwapped;

    /**
     * Forgets all: a new device for the next test.
     */
    public static synchronized void reset() {
        nextTexture = 1;
        boundTexture = 0;
        lighting = false;
        vertexPointer = null;
        deletedTextures = new ArrayList<>();
        drawing = new ArrayList<>();
        lastFrame = new ArrayList<>();
        framesSwapped = 0;
    }

    @Implementation
    protected void glGenTextures(int n, int[] textures, int offset) {
        synchronized (ShadowGLImpl.class) {
            for (int i = 0; i < n; i++) {
                // Names only grow and deleted names are never reused, unlike GL, which may hand
                // out a deleted name again.
                textures[offset + i] = nextTexture++;
            }
        }
    }

    @Implementation
    protected void glDeleteTextures(int n, int[] textures, int offset) {
        synchronized (ShadowGLImpl.class) {
            for (int i = 0; i < n; i++) {
                deletedTextures.add(textures[offset + i]);
            }
        }
    }

    @Implementation
    protected void glBindTexture(int target, int texture) {
        synchronized (ShadowGLImpl.class) {
            boundTexture = texture;
        }
    }

    @Implementation
    protected void glEnable(int cap) {
        setLighting(cap, true);
    }

    @Implementation
    protected void glDisable(int cap) {
        setLighting(cap, false);
    }

    private static synchronized void setLighting(int cap, boolean on) {
        if (cap == GL10.GL_LIGHTING) {
            lighting = on;
        }
    }

    @Implementation
    protected void glVertexPointer(int size, int type, int stride, Buffer pointer) {
        synchronized (ShadowGLImpl.class) {
            vertexPointer = pointer;
        }
    }

    @Implementation
    protected void glDrawElements(int mode, int count, int type, Buffer indices) {
        synchronized (ShadowGLImpl.class) {
            // Ignores mode, indices and stride and copies the whole vertex buffer from its
            // position. A pointer that is not a FloatBuffer throws here, though GLImpl takes any
            // Buffer.
            FloatBuffer given = ((FloatBuffer) vertexPointer).duplicate();
            float[] vertices = new float[given.remaining()];
            given.get(vertices);
            drawing.add(new Draw(count, boundTexture, lighting, vertices));
        }
    }

    static synchronized void swap() {
        lastFrame = drawing;
        drawing = new ArrayList<>();
        framesSwapped++;
        ShadowGLImpl.class.notifyAll();
    }

    public static synchronized int framesSwapped() {
        return framesSwapped;
    }

    public static synchronized List<Draw> lastFrame() {
        return lastFrame;
    }

    public static synchronized List<Integer> deletedTextures() {
        return new ArrayList<>(deletedTextures);
    }

    /**
     * Waits, at most five seconds, until count frames have been swapped in all, and returns the
     * last.
     */
    public static synchronized List<Draw> awaitFrames(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (framesSwapped < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("no frame " + count + " within 5 s");
            }
            ShadowGLImpl.class.wait(left);
        }
        return lastFrame;
    }
}
