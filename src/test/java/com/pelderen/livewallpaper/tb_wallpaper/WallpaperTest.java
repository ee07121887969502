/*
 * Tests the first step's background cards and holds helpers that other tests import. cards goes
 * from the pager through the preview fragment to the card strip, text reads a card's label, and
 * firstPixel packs a texture's first three bytes into one int, so a test can tell which picture
 * Native holds. The tests click cards and check what reaches Native and Utils, and reset
 * ConfigUtils to replay startup. They also check that a failed download still hides the progress
 * bar.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpapers.structs.Texture;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/**
 * The background step's cards, applied, saved for the next start, and its store.
 */
public class WallpaperTest extends AppTest {

    static CustomizeFragment cards(MainActivity activity) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag(BaseMainActivity.FRAGMENT_TAG_PAGER);
        Fragment preview = pager.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_PREVIEW");
        // Returns null when the pager holds no preview fragment. A missing pager fragment makes
        // this throw NullPointerException instead.
        return preview == null ? null : (CustomizeFragment) preview.getChildFragmentManager().findFragmentById(R.id.fragment_customize_card_container);
    }

    static String text(View card) {
        return ((TextView) card.findViewById(R.id.card_text)).getText().toString();
    }

    /** The colour of a texture's first pixel, as 0xRRGGBB; -1 for none. */
    static int firstPixel(Texture texture) {
        // Masking with 0xff makes each signed byte unsigned before the shift. For example, 0x1f,
        // 0x8a, 0x9e give 0x1f8a9e; without the mask, 0x8a would sign-extend and set the high
        // bits.
        return texture == null ? -1 : (texture.data[0] & 0xff) << 16 | (texture.data[1] & 0xff) << 8 | (texture.data[2] & 0xff);
    }

    @Test
    public void backgroundsApplyAndStaySaved() throws Exception {
        useSampleSettings();
        final MainActivity activity = startToPager();
        final CustomizeFragment strip = cards(activity);
        assertEquals(3, strip.mElements.size());
        assertEquals("TB Wallpaper", text(card(strip, 0)));
        assertEquals("Ocean", text(card(strip, 1)));
        assertEquals("Sunset", text(card(strip, 2)));

        card(strip, 0).performClick();
        // The first card applies synchronously and records no background object. Ocean, below, is
        // awaited and then recorded.
        assertEquals(0x1e3a5f, firstPixel(Native.getBackgroundTexture()));
        assertNull(Utils.getCurrentBackgroundObject());

        // A hue of 3 is sent first, so the later check of 0 shows that picking Ocean reset the
        // hue.
        Utils.sendHueToNative(3, Utils.getSharedPrefs(activity), activity);
        card(strip, 1).performClick();
        waitUntil(() -> firstPixel(Native.getBackgroundTexture()) == 0x1f8a9e);
        assertEquals(0, Native.getHue());
        assertEquals("Ocean", Utils.getCurrentBackgroundObject().name);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        // the next start hands the saved background to the renderer again
        card(strip, 0).performClick();
        // Ocean is picked again after card 0, so it is the last choice saved before the restart is
        // replayed.
        card(strip, 1).performClick();
        waitUntil(() -> firstPixel(Native.getBackgroundTexture()) == 0x1f8a9e);
        // A 1x1 blank texture replaces the background, so the next check passes only if
        // initializeOnce reapplies the saved Ocean.
        Native.setBackgroundTexture(new Texture(new byte[4], 1, 1));
        // The flag is cleared by reflection so that initializeOnce runs its setup again in this
        // process.
        setStatic(ConfigUtils.class, "sInitialized", false);
        ConfigUtils.initializeOnce(activity);
        assertEquals(0x1f8a9e, firstPixel(Native.getBackgroundTexture()));

        activity.findViewById(R.id.btn_more).performClick();
        idle();
        Fragment store = activity.getSupportFragmentManager().findFragmentByTag(BaseMainActivity.FRAGMENT_TAG_STORE);
        assertNotNull(store);
        // The store opened from step 1 receives StoreType 1 in its arguments.
        assertEquals(1, store.getArguments().getInt("StoreType"));
    }

    @Test
    public void aFailedDownloadEndsTheLoading() throws Exception {
        final MainActivity activity = startToPager();
        Background missing = new Background();
        missing.name = "Missing";
        // A file: URI to a path that does not exist makes the load fail with no network involved.
        missing.url = "file:/nonexistent/background.png";
        missing.preview = missing.url;
        EventBus.getDefault().post(new ItemSelectedEvent(Uri.parse(missing.preview), missing.name, missing));
        // The bar shows as soon as the event is posted. It must return to GONE once the load
        // fails.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        waitUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The failed background still becomes a card, at index 1.
        assertEquals("Missing", text(card(cards(activity), 1)));
    }
}
