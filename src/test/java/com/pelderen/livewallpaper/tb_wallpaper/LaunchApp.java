/*
 * Runs MainActivity under Robolectric with native graphics and answers its HTTP requests from
 * files under the stubs folder. It then steps the main looper by hand until about seven seconds of
 * app time have passed. Afterwards it walks the window's view tree and renders the decor view into
 * an ARGB bitmap. The server is stopped in finally, so the port is freed even when the launch or
 * the drawing throws.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start: runs the app as Android does, with the settings stand-in pointed at
 * stubs/settings.json and stubs/ served on localhost:8765 for its images, lets the start page run
 * out, prints the texts on screen and saves a picture of the window to target/launch.png.
 * Run with: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // This throws if port 8765 is taken. It runs before the try, so nothing is left to stop. A
        // backlog of 0 makes the JDK use its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            // The path is resolved under stubs relative to the working directory, so the run must
            // start where that folder sits. For example, /images/bg_ocean.png reads
            // stubs/images/bg_ocean.png.
            File file = new File("stubs", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file gives 404. A length of -1 tells HttpServer that no body follows,
            // whereas 0 would mean chunked. An empty file that exists also goes out with -1, under
            // status 200.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Settings are given as a file: URI, so they are read from disk. The server answers only
        // the other requests.
        System.setProperty("tmelib.settings.url", new File("stubs/settings.json").toURI().toString());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the start page counts down 5 s, then the images come in
            for (int i = 0; i < 70; i++) {
                // Seventy 100 ms steps cover 7 s of looper time, past the countdown. The 20 ms
                // real sleep gives work on other threads wall-clock time to finish and post back
                // to the looper.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Texts on screen:");
            printTexts(root);

            // The decor view must already be laid out, because a zero width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File picture = new File("target/launch.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + picture.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with all its children.
     * Non-empty text is printed from any TextView subclass, Button included.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
