/*
 * Starts MainActivity with the sample settings and steps the main looper by hand. Halfway through
 * the countdown the ring shows about half and no pager exists yet. Once the countdown is past, the
 * pager, the step 1 footer, the loaded settings and the rate service have all appeared. The second
 * test reaches the pager with no settings and finds getCustomSettings null.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

/**
 * The app starts with the SDKs set up and the start page counting down to the pager.
 */
public class StartPageTest extends AppTest {

    @Test
    public void startPageCountsDownToThePager() throws Exception {
        useSampleSettings();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the app handed the renderer its hue set
        assertEquals(5, Native.getHueChangerData().color_values.length);

        // no banner comes, so its container is hidden
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.banner_container).getVisibility());
        RingProgressBar ring = (RingProgressBar) activity.findViewById(R.id.progress_bar);
        // 2500 ms of looper time should read 50, which is one point per 50 ms. The delta of 3
        // allows for tick timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(50, ring.getProgress(), 3);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(BaseMainActivity.FRAGMENT_TAG_PAGER));

        // Another 2600 ms brings the total to 5.1 s, so the pager must appear by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(BaseMainActivity.FRAGMENT_TAG_PAGER));
        assertEquals("Step 1: choose a background", ((TextView) activity.findViewById(R.id.footer)).getText().toString());
        assertNotNull(activity.getCustomSettings());
        // The service start is read from the activity's shadow and compared by class name only.
        assertEquals(RateNotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void continueLeavesTheStartPageAtOnce() throws Exception {
        MainActivity activity = startToPager();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(BaseMainActivity.FRAGMENT_TAG_PAGER));
        // no settings: the activity runs as when offline
        assertNull(activity.getCustomSettings());
    }
}
