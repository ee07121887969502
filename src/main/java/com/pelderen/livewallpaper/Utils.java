/*
 * Keeps the wallpaper's chosen background, particle images, hue and touch effects in the default
 * preferences and in files under the app's files directory, and pushes them to Native. A new
 * choice is first converted from a bitmap to an RGBA Texture and sent to the renderer
 * (changeBackground, changeUnifiedParticleImages). The matching save method then persists it, and
 * at start the load methods read the files back. Renderers live in one static map keyed by the
 * object that asked for them, guarded by the two synchronized methods. Texture files hold the
 * width, the height and then the raw bytes.
 */
package com.pelderen.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.TB_MainApp;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Particle;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.wallpapers.TMERenderer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers: preferences, the saved wallpaper choices and their hand-over to the renderer,
 * and one renderer per referrer (a preview view or a wallpaper engine).
 */
public class Utils {
    public static final String TAG = "Utils";
    public static final String PREFERENCE_KEY_BACKGROUND = "current_background";
    public static final String PREFERENCE_KEY_PARTICLE = "current_particle";
    /**
     * How many particle_N files belong to the saved set; loadSavedParticles reads exactly this
     * many.
     */
    public static final String PREFERENCE_KEY_PARTICLE_COUNT = "current_particle_count";
    public static final String PREFERENCE_KEY_HUE = "current_hue";
    public static final String PREFERENCE_KEY_AUTODROP_NR = "autodrop_nr";
    public static final String BACKGROUND_FILE = "background.tex";
    /**
     * Particle files are named by appending the index: particle_0, particle_1 and so on.
     */
    public static final String PARTICLE_FILE_PREFIX = "particle_";

    /**
     * Guarded by the class lock that both synchronized renderer methods take; any other access
     * needs the same lock.
     */
    private static final Map<Object, TMERenderer> sRenderers = new HashMap<>();

    public static <T> T castOrNull(Object object, Class<T> cls) {
        // A null object fails isInstance and also yields null.
        return cls.isInstance(object) ? cls.cast(object) : null;
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // region renderers

    public static synchronized TMERenderer getRendererByReferrer(Object referrer) {
        // A second call with the same referrer returns the renderer made on the first, so callers
        // may fetch it repeatedly without creating more.
        TMERenderer renderer = sRenderers.get(referrer);
        if (renderer == null) {
            renderer = new TMERenderer();
            sRenderers.put(referrer, renderer);
        }
        return renderer;
    }

    public static synchronized void destroyRendererByReferrer(Object referrer) {
        // Removing before releasing means a later getRendererByReferrer with this referrer builds
        // a fresh renderer; an unknown referrer does nothing.
        TMERenderer renderer = sRenderers.remove(referrer);
        if (renderer != null) {
            renderer.release();
        }
    }

    // endregion

    // region background and particles

    /**
     * The store background saved last, or null when a built-in one is in use.
     */
    public static Background getCurrentBackgroundObject() {
        // Stored as JSON by saveBackground; the key is absent after a built-in background was
        // saved, which gives null here.
        String json = getSharedPrefs(TB_MainApp.getContext()).getString(PREFERENCE_KEY_BACKGROUND, null);
        return json == null ? null : new Gson().fromJson(json, Background.class);
    }

    public static Texture changeBackground(Context context, BitmapDrawable drawable) {
        // Sent to the renderer at once; nothing is stored until the caller passes the returned
        // texture to saveBackground.
        Texture texture = bitmapToTexture(drawable.getBitmap());
        Native.setBackgroundTexture(texture);
        return texture;
    }

    public static void saveBackground(Context context, Object tag, Texture texture) {
        Background background = castOrNull(tag, Background.class);
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        // Any tag that is not a Background, null included, counts as a built-in choice and clears
        // the stored store item.
        if (background == null) {
            editor.remove(PREFERENCE_KEY_BACKGROUND);
        } else {
            editor.putString(PREFERENCE_KEY_BACKGROUND, new Gson().toJson(background));
        }
        editor.apply();
        // The texture file is written in both cases, so a built-in background also comes back at
        // the next start through loadSavedBackground.
        writeTexture(new File(context.getFilesDir(), BACKGROUND_FILE), texture);
    }

    public static Texture[] changeUnifiedParticleImages(BitmapDrawable[] drawables) {
        // Each drawable becomes one texture, in order; the array length is the particle count the
        // renderer gets.
        Texture[] textures = new Texture[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            textures[i] = bitmapToTexture(drawables[i].getBitmap());
        }
        Native.setParticleTextures(textures);
        return textures;
    }

    public static void saveUnifiedParticles(Context context, Particle particle, Texture[] textures) {
        // Files go from particle_0 up to particle_(n-1); files left by an earlier, larger set stay
        // on disk but are not read, since the stored count limits loadSavedParticles.
        for (int i = 0; i < textures.length; i++) {
            writeTexture(new File(context.getFilesDir(), PARTICLE_FILE_PREFIX + i), textures[i]);
        }
        getSharedPrefs(context).edit()
                .putString(PREFERENCE_KEY_PARTICLE, new Gson().toJson(particle))
                .putInt(PREFERENCE_KEY_PARTICLE_COUNT, textures.length)
                .apply();
    }

    /**
     * Goes back to the built-in particle image, also for the next start.
     */
    public static void restoreUnifiedParticleImages(Context context) {
        // The built-in star is a single image, so the renderer gets a one-element array.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.auto_res_star_1_file);
        Native.setParticleTextures(new Texture[]{bitmapToTexture(bitmap)});
        // With the count removed it reads as 0, so loadSavedParticles returns null and no particle
        // textures are sent at start; the old particle files remain but are ignored.
        getSharedPrefs(context).edit()
                .remove(PREFERENCE_KEY_PARTICLE)
                .remove(PREFERENCE_KEY_PARTICLE_COUNT)
                .apply();
    }

    /**
     * The saved background texture, or null when none was saved.
     */
    public static Texture loadSavedBackground(Context context) {
        return readTexture(new File(context.getFilesDir(), BACKGROUND_FILE));
    }

    /**
     * The saved particle textures, or null when the built-in image is in use.
     */
    public static Texture[] loadSavedParticles(Context context) {
        // A count that was never saved, or was cleared by restoreUnifiedParticleImages, gives 0,
        // an empty array and finally null.
        int count = getSharedPrefs(context).getInt(PREFERENCE_KEY_PARTICLE_COUNT, 0);
        Texture[] textures = new Texture[count];
        for (int i = 0; i < count; i++) {
            textures[i] = readTexture(new File(context.getFilesDir(), PARTICLE_FILE_PREFIX + i));
            // One missing or unreadable file discards the whole set, so a partial set of particles
            // is never returned.
            if (textures[i] == null) {
                return null;
            }
        }
        return count == 0 ? null : textures;
    }

    // endregion

    // region hue and touch effects

    public static void sendHueToNative(SharedPreferences sharedPreferences, Context context) {
        // The default is stored as a string resource and parsed here; a value that is not a
        // decimal integer throws NumberFormatException.
        int defaultHue = Integer.valueOf(context.getResources().getString(R.string.hue_default));
        Native.setHue(sharedPreferences.getInt(PREFERENCE_KEY_HUE, defaultHue));
    }

    public static void sendHueToNative(int hue, SharedPreferences sharedPreferences, Context context) {
        // Stored before sending, so the next start through ConfigUtils.initializeOnce sends the
        // same hue.
        sharedPreferences.edit().putInt(PREFERENCE_KEY_HUE, hue).apply();
        Native.setHue(hue);
    }

    public static boolean isWaterEnabled(SharedPreferences sharedPreferences, Context context) {
        // The preference key and its default both come from resources; each toggle reads the key
        // named there and falls back to its bool resource when unset.
        return sharedPreferences.getBoolean(context.getString(R.string.key_water),
                context.getResources().getBoolean(R.bool.default_water));
    }

    public static boolean isAutodropEnabled(SharedPreferences sharedPreferences, Context context) {
        return sharedPreferences.getBoolean(context.getString(R.string.key_autodrop),
                context.getResources().getBoolean(R.bool.default_autodrop));
    }

    public static boolean isTouchEnabled(SharedPreferences sharedPreferences, Context context) {
        return sharedPreferences.getBoolean(context.getString(R.string.key_touch),
                context.getResources().getBoolean(R.bool.default_touch));
    }

    public static boolean isHPotterEnabled(SharedPreferences sharedPreferences, Context context) {
        return sharedPreferences.getBoolean(context.getString(R.string.key_hpotter),
                context.getResources().getBoolean(R.bool.default_hpotter));
    }

    public static void sendToggleWaterToNative(SharedPreferences sharedPreferences, Context context) {
        Native.setWaterEnabled(isWaterEnabled(sharedPreferences, context));
    }

    public static void sendToggleAutodropToNative(SharedPreferences sharedPreferences, Context context) {
        Native.setAutodropEnabled(isAutodropEnabled(sharedPreferences, context));
    }

    public static void sendAutodropNrToNative(SharedPreferences sharedPreferences, Context context) {
        // The count is read from a fixed key, with an integer resource as the default when nothing
        // was stored.
        Native.setAutodropCount(sharedPreferences.getInt(PREFERENCE_KEY_AUTODROP_NR,
                context.getResources().getInteger(R.integer.default_autodrop_nr)));
    }

    public static void sendTouchToggleToNative(SharedPreferences sharedPreferences, Context context) {
        Native.setTouchEnabled(isTouchEnabled(sharedPreferences, context));
    }

    public static void sendHPotterToNative(SharedPreferences sharedPreferences, Context context) {
        Native.setHPotterEnabled(isHPotterEnabled(sharedPreferences, context));
    }

    // endregion

    // region bitmaps and textures

    /**
     * With reuse, a BitmapDrawable hands its own bitmap; otherwise the drawable is drawn into a
     * bitmap of the caller's own.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, boolean reuse) {
        // Only with reuse and a BitmapDrawable is the drawable's own bitmap returned, so later
        // changes to it also show in the drawable.
        if (reuse && drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without one, such as a plain colour; clamping to 1
        // keeps createBitmap from failing and gives a 1 by 1 bitmap in that case.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the whole bitmap so the drawable fills it; the drawable keeps
        // these bounds afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Texture bitmapToTexture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills packed ARGB ints row by row, with the stride equal to the width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            // Reorders ARGB into RGBA bytes, each cast keeping the low eight bits: 0x80FF2010
            // becomes 0xFF, 0x20, 0x10, 0x80.
            data[4 * i] = (byte) (pixels[i] >> 16);
            data[4 * i + 1] = (byte) (pixels[i] >> 8);
            data[4 * i + 2] = (byte) pixels[i];
            data[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        return new Texture(data, width, height);
    }

    /**
     * Turns the texture upside down in place, swapping its rows.
     */
    public static void flipTexture(Texture texture) {
        int stride = texture.w * 4;
        byte[] row = new byte[stride];
        // Rows meet in the middle: for h = 5, rows 0 and 4 swap, then 1 and 3, and row 2 stays;
        // data must hold at least w*h*4 bytes.
        for (int top = 0, bottom = texture.h - 1; top < bottom; top++, bottom--) {
            // The spare buffer holds the top row while the bottom row is copied over it.
            System.arraycopy(texture.data, top * stride, row, 0, stride);
            System.arraycopy(texture.data, bottom * stride, texture.data, top * stride, stride);
            System.arraycopy(row, 0, texture.data, bottom * stride, stride);
        }
    }

    public static int getDrawableIdByName(Context context, String name) {
        // getIdentifier returns 0 when this package has no drawable of that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static void writeTexture(File file, Texture texture) {
        // Layout: width and height as big-endian ints, then the RGBA bytes; readTexture expects
        // exactly this order.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(texture.w);
            out.writeInt(texture.h);
            out.write(texture.data);
        } catch (IOException e) {
            // Failures are only logged; a partly written file later makes readTexture return null.
            Log.e(TAG, "save texture " + file, e);
        }
    }

    private static Texture readTexture(File file) {
        // A missing file is the normal nothing-saved case and gives null without logging.
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int width = in.readInt();
            int height = in.readInt();
            // The buffer size comes from the header: a 100 by 50 texture reads 100*50*4 = 20000
            // bytes; a shorter file ends in EOFException, an IOException, and gives null.
            byte[] data = new byte[width * height * 4];
            in.readFully(data);
            return new Texture(data, width, height);
        } catch (IOException e) {
            Log.e(TAG, "load texture " + file, e);
            return null;
        }
    }

    // endregion
}
