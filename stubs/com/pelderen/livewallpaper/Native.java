/*
 * Stand-in for the bridge to the native wallpaper engine, which is not rebuilt. It keeps what it
 * is handed and logs each call with its values, so that a run can see what the renderer was told.
 */
package com.pelderen.livewallpaper;

import android.util.Log;

import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.Texture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Native {
    private static final String TAG = "Native";

    private static long sNextId = 1;
    private static final Map<Long, Map<String, Boolean>> sEngines = new HashMap<>();
    private static final Map<Long, List<float[]>> sBatchQuads = new HashMap<>();
    private static final Map<Long, List<float[]>> sDrawnQuads = new HashMap<>();

    private static HueChangerData sHueChangerData;
    private static int sHue;
    private static Texture sBackground;
    private static Texture[] sParticles;
    private static final Map<String, Object> sSwitches = new HashMap<>();

    public static void staticInit() {
        Log.i(TAG, "staticInit");
    }

    // region engines and previews

    public static synchronized long engineCreate() {
        long engine = sNextId++;
        sEngines.put(engine, new HashMap<String, Boolean>());
        Log.i(TAG, "engineCreate -> " + engine);
        return engine;
    }

    public static synchronized void engineDelete(long engine) {
        sEngines.remove(engine);
        Log.i(TAG, "engineDelete " + engine);
    }

    public static synchronized boolean isEngineAlive(long engine) {
        return sEngines.containsKey(engine);
    }

    private static synchronized void setPreviewFlag(long engine, String flag, boolean value) {
        Map<String, Boolean> flags = sEngines.get(engine);
        if (flags != null) {
            flags.put(flag, value);
        }
        Log.i(TAG, flag + " engine " + engine + " = " + value);
    }

    public static synchronized Boolean getPreviewFlag(long engine, String flag) {
        Map<String, Boolean> flags = sEngines.get(engine);
        return flags == null ? null : flags.get(flag);
    }

    public static void previewFakeTouch(long engine, boolean enabled) {
        setPreviewFlag(engine, "previewFakeTouch", enabled);
    }

    public static void previewWaterTouch(long engine, boolean enabled) {
        setPreviewFlag(engine, "previewWaterTouch", enabled);
    }

    public static void previewRandomWaterDrops(long engine, boolean enabled) {
        setPreviewFlag(engine, "previewRandomWaterDrops", enabled);
    }

    public static void previewHPotter(long engine, boolean enabled) {
        setPreviewFlag(engine, "previewHPotter", enabled);
    }

    public static void touch(long engine, float x, float y) {
        Log.i(TAG, "touch engine " + engine + " at " + x + ", " + y);
    }

    // endregion

    // region wallpaper settings

    public static synchronized void addHueChangerData(HueChangerData data) {
        sHueChangerData = data;
        Log.i(TAG, "addHueChangerData " + Arrays.toString(data.color_values));
    }

    public static synchronized HueChangerData getHueChangerData() {
        return sHueChangerData;
    }

    public static synchronized void setHue(int hue) {
        sHue = hue;
        Log.i(TAG, "setHue " + hue);
    }

    public static synchronized int getHue() {
        return sHue;
    }

    public static synchronized void setBackgroundTexture(Texture texture) {
        sBackground = texture;
        Log.i(TAG, "setBackgroundTexture " + texture.w + "x" + texture.h);
    }

    public static synchronized Texture getBackgroundTexture() {
        return sBackground;
    }

    public static synchronized void setParticleTextures(Texture[] textures) {
        sParticles = textures;
        StringBuilder sizes = new StringBuilder();
        for (Texture texture : textures) {
            sizes.append(' ').append(texture.w).append('x').append(texture.h);
        }
        Log.i(TAG, "setParticleTextures" + sizes);
    }

    public static synchronized Texture[] getParticleTextures() {
        return sParticles;
    }

    private static synchronized void setSwitch(String name, Object value) {
        sSwitches.put(name, value);
        Log.i(TAG, name + " " + value);
    }

    public static synchronized Object getSwitch(String name) {
        return sSwitches.get(name);
    }

    public static void setWaterEnabled(boolean enabled) {
        setSwitch("setWaterEnabled", enabled);
    }

    public static void setAutodropEnabled(boolean enabled) {
        setSwitch("setAutodropEnabled", enabled);
    }

    public static void setAutodropCount(int count) {
        setSwitch("setAutodropCount", count);
    }

    public static void setTouchEnabled(boolean enabled) {
        setSwitch("setTouchEnabled", enabled);
    }

    public static void setHPotterEnabled(boolean enabled) {
        setSwitch("setHPotterEnabled", enabled);
    }

    // endregion

    // region batches

    public static synchronized long batchNew(long engineId, int vertices, int indices) {
        long batch = sNextId++;
        sBatchQuads.put(batch, new ArrayList<float[]>());
        Log.i(TAG, "batchNew engine " + engineId + " vertices " + vertices + " indices " + indices + " -> " + batch);
        return batch;
    }

    public static synchronized void batchDelete(long batch) {
        sBatchQuads.remove(batch);
        sDrawnQuads.remove(batch);
        Log.i(TAG, "batchDelete " + batch);
    }

    /** A screen-aligned quad from corner (x1, y1) to (x2, y2), the whole texture, one colour. */
    public static void addQuad(long batch, float x1, float y1, float x2, float y2, int color) {
        addQuad(batch, x1, y1, x2, y2, 0f, 0f, 1f, 1f, color);
    }

    public static void addQuad(long batch, float x1, float y1, float x2, float y2,
                               float u1, float v1, float u2, float v2, int color) {
        add(batch, new float[]{x1, y1, x2, y1, x2, y2, x1, y2, u1, v1, u2, v2, color});
    }

    /** A quad at (x, y) spanned by the axes (aXx, aXy) and (aYx, aYy). */
    public static void addAxisQuad(long batch, float x, float y, float aXx, float aXy, float aYx, float aYy,
                                   float u1, float v1, float u2, float v2, float depth, int color) {
        add(batch, new float[]{x, y, x + aXx, y + aXy, x + aXx + aYx, y + aXy + aYy, x + aYx, y + aYy,
                u1, v1, u2, v2, color});
    }

    private static synchronized void add(long batch, float[] quad) {
        List<float[]> quads = sBatchQuads.get(batch);
        if (quads != null) {
            quads.add(quad);
        }
    }

    public static synchronized void batchDraw(long batch, int texture, boolean blend) {
        List<float[]> quads = sBatchQuads.get(batch);
        if (quads == null) {
            return;
        }
        StringBuilder corners = new StringBuilder();
        for (float[] quad : quads) {
            corners.append(String.format(" [(%.3f, %.3f) (%.3f, %.3f) (%.3f, %.3f) (%.3f, %.3f)]",
                    quad[0], quad[1], quad[2], quad[3], quad[4], quad[5], quad[6], quad[7]));
        }
        Log.i(TAG, "batchDraw batch " + batch + " texture " + texture + " quads " + quads.size() + corners);
        sDrawnQuads.put(batch, new ArrayList<>(quads));
        quads.clear();
    }

    /** The quads of the batch's last draw, each as four corners x, y, then u1, v1, u2, v2, colour. */
    public static synchronized List<float[]> getDrawnQuads(long batch) {
        return sDrawnQuads.get(batch);
    }

    // endregion
}
