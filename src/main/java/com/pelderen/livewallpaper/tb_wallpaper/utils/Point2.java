package com.pelderen.livewallpaper.tb_wallpaper.utils;

/**
 * A 2D point or vector with float coordinates.
 */
public class Point2 {
    /**
     * This instance is shared, and calling set on it changes it for every user.
     */
    public static final Point2 zero = new Point2(0.0f, 0.0f);

    public float x;
    public float y;

    public Point2(float x, float y) {
        set(x, y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
