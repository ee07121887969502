/*
 * Prints rather than asserts, so a failure shows up only as a missing or odd line in the output.
 * Its three static builders are also what GLDrawingTest uses to set up its renderers. The
 * dashboard and the notification share one renderer and one fake GL, so each onDrawFrame draws
 * both in the order they were added as listeners.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool.VarPool;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.wallpapers.TMERenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the native engine's part for the dashboard and the notification: a renderer with both as
 * listeners, a surface, a few frames with the hands turning, and touches on and off the
 * notification. Native logs what it is told. Run with: mvn test -Dtest=DashboardExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardExample {

    /** A GL10 that hands out texture names and does nothing else. */
    static GL10 textureNamingGL() {
        // The counter is a one-element array so the lambda can bump it. Names start at 1 because
        // OpenGL never hands out 0 as a texture name.
        final int[] next = {1};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    // Follows glGenTextures(n, textures, offset) by filling n slots from offset.
                    // For example, n=2 and offset=0 on a fresh proxy writes 1 and 2. Every method,
                    // this one included, returns null.
                    if (method.getName().equals("glGenTextures")) {
                        int[] names = (int[]) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            names[(Integer) args[2] + i] = next[0]++;
                        }
                    }
                    return null;
                });
    }

    static Texture solidTexture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills the whole ARGB_8888 bitmap with one colour before bitmapToTexture
        // converts it.
        bitmap.eraseColor(color);
        return Utils.bitmapToTexture(bitmap);
    }

    /** A dashboard with the bundled layout, a background and hands. */
    static GLDashboard newDashboard(TMERenderer renderer, VarPool pool) {
        GLDashboard dashboard = new GLDashboard(renderer, pool);
        dashboard.setLayout(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.dashboard_layout));
        // setBackground and setHands are static, so they hold for every GLDashboard, including
        // ones built later on other renderers.
        GLDashboard.setBackground(solidTexture(512, 512, 0xff1e3a5f), false);
        GLDashboard.setHands(solidTexture(32, 200, 0xffffffff), new PointF(16, 16),
                solidTexture(32, 140, 0xfff8aa00), new PointF(16, 16), true);
        return dashboard;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        GL10 gl = textureNamingGL();

        TMERenderer renderer = new TMERenderer();
        VarPool pool = new VarPool();
        GLDashboard dashboard = newDashboard(renderer, pool);
        GLNotification notification = new GLNotification(renderer);
        notification.setText("A new theme is out\nTap to see it");
        renderer.addListener(dashboard);
        renderer.addListener(notification);

        renderer.onSurfaceChanged(gl, 1080, 1920);
        for (int frame = 0; frame < 4; frame++) {
            // minutes rises by a quarter per frame (0, 0.25, 0.5, 0.75) and hours by a twelfth.
            // getOrCreate returns the same VarFloat the dashboard was given through the pool, so
            // setting it moves the hands on the next frame.
            System.out.println("-- frame " + frame + ": minutes " + 0.25f * frame + ", hours " + frame / 12f);
            pool.getOrCreate("minutes", 0f).set(0.25f * frame);
            pool.getOrCreate("hours", 0f).set(frame / 12f);
            // Spaces the frames in real time, as GLDrawingTest does before it expects the
            // notification to have moved.
            Thread.sleep(50);
            renderer.onDrawFrame(gl);
        }

        System.out.println("-- touch outside the notification");
        // (1079, 1919) is the surface's last pixel, a corner the notification is expected not to
        // cover, so nothing should start.
        notification.onTouch(app, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1079, 1919, 0));
        System.out.println("started: " + shadowOf(app).getNextStartedActivity());
        System.out.println("-- touch on the notification at " + notification.mPosition);
        // mPosition is where the notification currently sits in surface pixels. A touch there is
        // expected to start MainActivity, whose component is printed.
        notification.onTouch(app, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                notification.mPosition.x, notification.mPosition.y, 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + (started == null ? null : started.getComponent()));
    }
}
