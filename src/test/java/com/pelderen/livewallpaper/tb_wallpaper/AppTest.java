package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;
import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.TmeAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: settings made for a test, images from stubs/images, and the statics
 * that outlive a test in the same sandbox reset after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    protected void useSettings(String json) throws Exception {
        File file = mFolder.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The activity loads its settings from this URL, and a file URI keeps the test off the
        // network.
        System.setProperty(TmeAppCompatActivity.SETTINGS_URL_PROPERTY, file.toURI().toString());
    }

    /** stubs/settings.json, its images read from stubs/images. */
    protected void useSampleSettings() throws Exception {
        String json = new String(Files.readAllBytes(new File("stubs/settings.json").toPath()), StandardCharsets.UTF_8);
        // The image URLs are rewritten to file URIs under stubs, so the images load from disk.
        useSettings(json.replace("http://localhost:8765/", new File("stubs").getAbsoluteFile().toURI().toString()));
    }

    /** MainActivity past its start page, on the pager's first step. */
    protected MainActivity startToPager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only queues the pager transaction, and idle runs it.
        activity.findViewById(R.id.btn_cont).performClick();
        idle();
        return activity;
    }

    /** Goes "next" to the step, and hands its cards when it has some. */
    protected static CustomizeFragment goToStep(MainActivity activity, int step) {
        // The pager opens on step 1, so step 3 takes two clicks.
        for (int i = 1; i < step; i++) {
            activity.findViewById(R.id.btn_next).performClick();
            idle();
        }
        return WallpaperTest.cards(activity);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while background loads go on; the clock
     * moves too, since Picasso delivers its results in delayed batches.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 50 ms looper time, 25 s in all. The real sleep between rounds
        // gives the background threads time to work.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    protected static View card(CustomizeFragment fragment, int index) {
        return fragment.mElements.get(index);
    }

    @After
    public void resetStatics() throws Exception {
        System.clearProperty(TmeAppCompatActivity.SETTINGS_URL_PROPERTY);
        setStatic(Picasso.class, "singleton", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // The page indices are static, so without this the next test would start past step 1.
        setStatic(BasePagerFragment.class, "mCurrentPageIdx", 0);
        setStatic(BasePagerFragment.class, "mMaxPageIdx", 0);
        setStatic(StartPageFragment.class, "mCountDownTimer", null);
        setStatic(ConfigUtils.class, "sInitialized", false);
        // A handler left set by one test would otherwise catch the next test's crashes.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        // The value must box to the field's type, such as 0 for an int field and false for a
        // boolean one.
        field.setAccessible(true);
        field.set(null, value);
    }
}
