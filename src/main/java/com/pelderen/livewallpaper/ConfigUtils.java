package com.pelderen.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.Texture;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The bundled configuration, and the hand-over of the saved choices to the renderer at start.
 */
public class ConfigUtils {
    /**
     * Process-wide flag, read and set only inside the synchronized initializeOnce.
     */
    private static boolean sInitialized = false;

    /**
     * The bundled hue set: one h, s, v colour per entry of list_hue_entries.
     */
    public static HueChangerData loadHueChangerData(Context context) {
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.hue_config), "UTF-8")) {
            // Gson returns null when the resource holds no JSON, so the caller can get null here.
            return new Gson().fromJson(reader, HueChangerData.class);
        } catch (IOException e) {
            // There is no fallback hue set: an unreadable bundled config fails the caller with an
            // unchecked exception.
            throw new IllegalStateException("hue config", e);
        }
    }

    /**
     * Runs once per process: the hue set, then the saved background, particles, hue and touch
     * effects go to the renderer.
     */
    public static synchronized void initializeOnce(Context context) {
        if (sInitialized) {
            return;
        }
        // The flag is set before any work, so a call that throws partway is not retried on a later
        // call in this process.
        sInitialized = true;

        Native.addHueChangerData(loadHueChangerData(context));

        // A missing background file or particle set skips its call, so the renderer gets nothing
        // for it.
        Texture background = Utils.loadSavedBackground(context);
        if (background != null) {
            Native.setBackgroundTexture(background);
        }
        Texture[] particles = Utils.loadSavedParticles(context);
        if (particles != null) {
            Native.setParticleTextures(particles);
        }

        // Every hue and touch value is read from preferences, with the resource default when
        // unset.
        SharedPreferences preferences = Utils.getSharedPrefs(context);
        Utils.sendHueToNative(preferences, context);
        Utils.sendToggleWaterToNative(preferences, context);
        Utils.sendToggleAutodropToNative(preferences, context);
        Utils.sendAutodropNrToNative(preferences, context);
        Utils.sendTouchToggleToNative(preferences, context);
        Utils.sendHPotterToNative(preferences, context);
    }
}
