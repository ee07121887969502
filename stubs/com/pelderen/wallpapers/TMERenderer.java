/*
 * Stand-in for the native engine's renderer, which is not rebuilt: it owns an engine from Native
 * and calls its listeners on surface change and, in drawing order, on each frame.
 */
package com.pelderen.wallpapers;

import android.opengl.GLSurfaceView;

import com.pelderen.livewallpaper.Native;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * In this stub nothing is drawn between the phases: onDrawFrame only runs every listener through
 * each phase before the next begins, and onSurfaceCreated does nothing.
 */
public class TMERenderer implements GLSurfaceView.Renderer {
    public interface Listener {
        void onSurfaceChanged(GL10 gl, int width, int height);

        void onBeforeDraw(GL10 gl);

        void onAfterBkgDraw(GL10 gl);

        void onBeforeWaterDraw(GL10 gl);

        void onAfterWaterDraw(GL10 gl);

        void onAfterDraw(GL10 gl);
    }

    private final long mEngineId = Native.engineCreate();
    private final List<Listener> mListeners = new ArrayList<>();

    public long getEngineId() {
        return mEngineId;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void release() {
        Native.engineDelete(mEngineId);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        for (Listener listener : mListeners) {
            listener.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        for (Listener listener : mListeners) {
            listener.onBeforeDraw(gl);
        }
        for (Listener listener : mListeners) {
            listener.onAfterBkgDraw(gl);
        }
        for (Listener listener : mListeners) {
            listener.onBeforeWaterDraw(gl);
        }
        for (Listener listener : mListeners) {
            listener.onAfterWaterDraw(gl);
        }
        for (Listener listener : mListeners) {
            listener.onAfterDraw(gl);
        }
    }
}
