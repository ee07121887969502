/*
 * Checks the dashboard and the notification by what they hand to Native rather than by pixels.
 * After each onDrawFrame the tests read the quads recorded for a batch id and compare coordinates,
 * taking the first eight floats as four x,y corners in 0..1. The dashboard test relies on static
 * state, such as the background, carrying over from one renderer to another.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelderen.livewallpaper.tb_wallpaper.DashboardExample.newDashboard;
import static com.pelderen.livewallpaper.tb_wallpaper.DashboardExample.solidTexture;
import static com.pelderen.livewallpaper.tb_wallpaper.DashboardExample.textureNamingGL;

import android.app.Application;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool.VarPool;
import com.pelderen.wallpapers.TMERenderer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The dashboard and the notification, drawn through the renderer's batches.
 */
public class GLDrawingTest extends AppTest {

    @Test
    public void dashboardDrawsABatchPerTextureAndTurnsTheHands() {
        GL10 gl = textureNamingGL();
        TMERenderer renderer = new TMERenderer();
        VarPool pool = new VarPool();
        GLDashboard dashboard = newDashboard(renderer, pool);
        renderer.addListener(dashboard);
        renderer.onSurfaceChanged(gl, 1080, 1920);

        renderer.onDrawFrame(gl);
        // Every batch draws exactly one quad per frame; index 1 is the big hand and index 2 the
        // small one.
        for (long batch : dashboard.mBatches) {
            assertEquals(1, Native.getDrawnQuads(batch).size());
        }
        float[] bigHand = Native.getDrawnQuads(dashboard.mBatches[1]).get(0);
        float[] smallHand = Native.getDrawnQuads(dashboard.mBatches[2]).get(0);
        // at ratio 0 the big hand stands upright over the centre
        assertEquals(bigHand[0], bigHand[6], 1e-4f);

        pool.getOrCreate("minutes", 0f).set(0.25f);
        renderer.onDrawFrame(gl);
        float[] turned = Native.getDrawnQuads(dashboard.mBatches[1]).get(0);
        // a quarter turn lays it flat, clockwise: from pointing down to pointing left
        assertEquals(turned[1], turned[7], 1e-4f);
        assertTrue(turned[6] < turned[0]);
        // Setting minutes to 0.25 turns only the big hand, so the small hand's float 4 stays where
        // the first frame put it.
        assertEquals(smallHand[4], Native.getDrawnQuads(dashboard.mBatches[2]).get(0)[4], 1e-4f);

        // a second renderer, as a preview beside the live wallpaper, takes a new background too
        TMERenderer previewRenderer = new TMERenderer();
        // The preview shares the same VarPool, so it reads the same minutes value as the main
        // dashboard.
        GLDashboard preview = new GLDashboard(previewRenderer, pool);
        previewRenderer.addListener(preview);
        previewRenderer.onSurfaceChanged(gl, 1080, 1920);
        previewRenderer.onDrawFrame(gl);
        // The background changes after the preview has uploaded its textures, and the main
        // renderer draws a frame in between. The preview must still pick up the change on its own
        // next frame, so one dashboard drawing first does not use the change up for the others.
        GLDashboard.setBackground(solidTexture(512, 512, 0xff2e7d32), false);
        renderer.onDrawFrame(gl);
        // A copy is taken, so a later in-place change to mGLTextures still shows up as a
        // difference.
        int[] uploaded = preview.mGLTextures.clone();
        previewRenderer.onDrawFrame(gl);
        assertFalse(Arrays.equals(uploaded, preview.mGLTextures));
    }

    @Test
    public void notificationBouncesInsideTheScreenAndOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GL10 gl = textureNamingGL();
        TMERenderer renderer = new TMERenderer();
        GLNotification notification = new GLNotification(renderer);
        notification.setText("A new theme is out\nTap to see it");
        renderer.addListener(notification);
        renderer.onSurfaceChanged(gl, 1080, 1920);

        // Frames in which Native recorded no quads for the batch are skipped; the check after the
        // loop demands that at least one frame drew.
        float[] previous = null;
        for (int frame = 0; frame < 4; frame++) {
            Thread.sleep(40);
            renderer.onDrawFrame(gl);
            List<float[]> quads = Native.getDrawnQuads(notification.mBatch);
            if (quads == null) {
                continue;
            }
            float[] quad = quads.get(0);
            for (int corner = 0; corner < 8; corner++) {
                // Every corner coordinate stays within 0..1, meaning the notification never leaves
                // the screen while it moves.
                assertTrue(quad[corner] >= 0f && quad[corner] <= 1f);
            }
            if (previous != null) {
                // The first corner must move between consecutive drawn frames, which the 40 ms
                // sleeps give it time to do.
                assertFalse(previous[0] == quad[0] && previous[1] == quad[1]);
            }
            previous = quad;
        }
        assertTrue(previous != null);

        // A tap at (1000, 1800), which the test expects to miss the notification, starts nothing,
        // while a tap at mPosition starts MainActivity.
        notification.onTouch(app, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 1800, 0));
        assertNull(shadowOf(app).getNextStartedActivity());
        notification.onTouch(app, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, notification.mPosition.x, notification.mPosition.y, 0));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a longer text gets a bitmap of its own size
        int height = notification.mBitmap.getHeight();
        notification.setText("A new theme is out\nTap to see it\nor swipe it away");
        Thread.sleep(40);
        renderer.onDrawFrame(gl);
        assertTrue(notification.mBitmap.getHeight() > height);
    }
}
