/*
 * Stores a color as four float channels, nominally 0 to 1. It converts to and from packed
 * 0xAARRGGBB ints and multiplies colors channel by channel.
 */
package com.pelderen.livewallpaper.tb_wallpaper.utils;

public class GLColor {

    public float a;
    public float r;
    public float g;
    public float b;

    public GLColor(float a, float r, float g, float b) {
        set(a, r, g, b);
    }

    public GLColor(int color) {
        set(color);
    }

    public void set(GLColor color) {
        set(color.a, color.r, color.g, color.b);
    }

    public void set(float a, float r, float g, float b) {
        this.a = a;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Unpacks each byte and scales it by 1/255; for example, 0x80FF0000 gives a about 0.502, r 1,
     * and g and b 0.
     */
    public void set(int color) {
        final float mul = 1.0f / 255.0f;

        a = ((color >> 24) & 0xFF) * mul;
        r = ((color >> 16) & 0xFF) * mul;
        g = ((color >> 8) & 0xFF) * mul;
        b = (color & 0xFF) * mul;
    }

    /**
     * Truncates each channel without clamping, so it expects values within 0 to 1.
     */
    public int toInt() {
        return (int) (a * 255.0f) << 24 |
                (int) (r * 255.0f) << 16 |
                (int) (g * 255.0f) << 8 |
                (int) (b * 255.0f);
    }

    /**
     * Clamps each channel to 0 to 1 and masks each byte before shifting, so r = 1.5 gives 255 and
     * r = -0.2 gives 0.
     */
    public int toIntSafe() {
        float A = a > 1 ? 1 : a;
        A = A < 0 ? 0 : A;
        float R = r > 1 ? 1 : r;
        R = R < 0 ? 0 : R;
        float G = g > 1 ? 1 : g;
        G = G < 0 ? 0 : G;
        float B = b > 1 ? 1 : b;
        B = B < 0 ? 0 : B;

        return ((int) (A * 255.0f) & 0xFF) << 24 |
                ((int) (R * 255.0f) & 0xFF) << 16 |
                ((int) (G * 255.0f) & 0xFF) << 8 |
                ((int) (B * 255.0f) & 0xFF);
    }

    public void mul(GLColor c) {
        a *= c.a;
        r *= c.r;
        g *= c.g;
        b *= c.b;
    }

}
