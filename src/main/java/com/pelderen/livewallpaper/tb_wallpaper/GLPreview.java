/*
 * Displays the wallpaper in a GLSurfaceView, using a renderer that Utils keeps with this view as
 * key. Touches and preview toggles go to Native under that renderer's engine id, so they affect
 * only this preview.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.wallpapers.TMERenderer;

/**
 * A live preview of the wallpaper, drawn by a renderer of its own that Utils keeps for it.
 */
public class GLPreview extends GLSurfaceView {
    private final TMERenderer mRenderer;
    private boolean mTouchEnabled = true;

    public GLPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fetched before setRenderer, which GLSurfaceView accepts only once per view.
        mRenderer = Utils.getRendererByReferrer(this);
        setRenderer(mRenderer);
    }

    public void setFakeTouch(boolean enabled) {
        Native.previewFakeTouch(mRenderer.getEngineId(), enabled);
    }

    public void previewWaterTouch(boolean enabled) {
        Native.previewWaterTouch(mRenderer.getEngineId(), enabled);
    }

    public void previewRandomWaterDrops(boolean enabled) {
        Native.previewRandomWaterDrops(mRenderer.getEngineId(), enabled);
    }

    public void enableHPotter(boolean enabled) {
        Native.previewHPotter(mRenderer.getEngineId(), enabled);
    }

    /**
     * Whether touches on this view reach the renderer.
     */
    public void enableTouch(boolean enabled) {
        mTouchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            // Returning false lets the touch go on to parent views; when enabled, every event,
            // moves included, is sent as a touch at its coordinates.
            return false;
        }
        Native.touch(mRenderer.getEngineId(), event.getX(), event.getY());
        return true;
    }
}
