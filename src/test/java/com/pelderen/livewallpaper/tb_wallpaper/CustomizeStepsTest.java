/*
 * Walks the customize pager to steps 2, 3 and 4 and checks what each step lists and what a click
 * changes. That covers the particle step's downloads and native textures, the hue step's source
 * and stored index, and the touch-effect switches' prefs and native flags. Every test goes through
 * startToPager and reads cards by index from mElements, so the tests depend on the pager's step
 * order and on card order.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelderen.livewallpaper.tb_wallpaper.WallpaperTest.cards;
import static com.pelderen.livewallpaper.tb_wallpaper.WallpaperTest.text;

import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Particle;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.Collections;

/**
 * The particle, hue and touch effect steps.
 */
public class CustomizeStepsTest extends AppTest {

    @Test
    public void particlePacksDownloadWholeAndTheBuiltInComesBack() throws Exception {
        // The sample settings supply the two store packs, Snow and Leaves, which follow the
        // built-in card at index 0.
        useSampleSettings();
        final MainActivity activity = startToPager();
        CustomizeFragment strip = goToStep(activity, 2);
        assertEquals(3, strip.mElements.size());
        assertEquals("Snow", text(card(strip, 1)));
        assertEquals("Leaves", text(card(strip, 2)));

        // a pack whose image can't be had ends its load, and the next click loads again
        Particle missing = new Particle();
        missing.name = "Missing";
        missing.preview = "file:/nonexistent/particle.png";
        missing.imageList = Collections.singletonList(missing.preview);
        // Posting the selection event directly skips the cards, so a pack that is not in the
        // settings can be tried. Its only image is a file that does not exist.
        EventBus.getDefault().post(new ItemSelectedEvent(Uri.parse(missing.preview), missing.name, missing));
        // waitUntil is used rather than idle because the failed load finishes off the main thread.
        waitUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        card(strip, 2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        waitUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // All three images of the Leaves pack become native textures, and the same three are saved
        // for the next start.
        assertEquals(3, Native.getParticleTextures().length);
        // leaf_3.png, the pack's third image, is the smaller one
        assertEquals(24, Native.getParticleTextures()[2].w);
        assertEquals(3, Utils.loadSavedParticles(activity).length);

        card(strip, 0).performClick();
        // Choosing the built-in card replaces the pack with one 32-pixel-wide texture. It also
        // clears the saved list to null, not to an empty array.
        assertEquals(1, Native.getParticleTextures().length);
        assertEquals(32, Native.getParticleTextures()[0].w);
        assertNull(Utils.loadSavedParticles(activity));
    }

    @Test
    public void huesComeFromTheConfigAndAClickSendsOne() {
        MainActivity activity = startToPager();
        CustomizeFragment strip = goToStep(activity, 3);
        assertEquals(5, strip.mElements.size());
        assertEquals("Gold", text(card(strip, 4)));
        assertEquals(View.GONE, activity.findViewById(R.id.card_view4).getVisibility());

        card(strip, 2).performClick();
        // What is sent and saved is the clicked card's index, so card 2 gives 2, not a colour
        // value.
        assertEquals(2, Native.getHue());
        assertEquals(2, Utils.getSharedPrefs(activity).getInt(Utils.PREFERENCE_KEY_HUE, -1));
    }

    @Test
    public void huesComeFromTheStoreBackground() {
        MainActivity activity = startToPager();
        Utils.getSharedPrefs(activity).edit().putString(Utils.PREFERENCE_KEY_BACKGROUND,
                "{\"name\":\"Sunset\",\"url\":\"u\",\"preview\":\"p\",\"hues\":["
                        + "{\"name\":\"Ember\",\"h\":10,\"s\":0.9,\"v\":1},{\"name\":\"Dusk\",\"h\":320,\"s\":0.5,\"v\":0.8}]}")
                .commit();
        CustomizeFragment strip = goToStep(activity, 3);
        // A stored background that has its own hues overrides the configured list. Two hues give
        // two cards, and the second hue's h of 320 reaches the native hue changer unchanged.
        assertEquals(2, strip.mElements.size());
        assertEquals("Dusk", text(card(strip, 1)));
        assertEquals(320f, Native.getHueChangerData().color_values[1].h, 0f);
    }

    @Test
    public void touchEffectsAreSavedAndSent() {
        MainActivity activity = startToPager();
        CustomizeFragment strip = goToStep(activity, 4);
        assertEquals("Lightning", text(card(strip, 3)));
        SwitchCompat rain = (SwitchCompat) card(strip, 1).findViewById(R.id.switch_btn);
        assertFalse(rain.isChecked());

        rain.performClick();
        idle();
        assertTrue(Utils.isAutodropEnabled(Utils.getSharedPrefs(activity), activity));
        assertEquals(true, Native.getSwitch("setAutodropEnabled"));

        // a tap on the card's image flips its switch
        card(strip, 3).findViewById(R.id.static_preview).performClick();
        idle();
        assertTrue(((SwitchCompat) card(strip, 3).findViewById(R.id.switch_btn)).isChecked());
        assertEquals(true, Native.getSwitch("setHPotterEnabled"));
        // The card's own preview renderer gets the flag as well; the renderer is found through the
        // preview view that owns it.
        long engine = Utils.getRendererByReferrer(card(strip, 3).findViewById(R.id.card_preview)).getEngineId();
        assertEquals(true, Native.getPreviewFlag(engine, "previewHPotter"));
    }
}
