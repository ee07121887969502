/*
 * Tracks an axis-aligned 2D bounding box that grows to enclose each point or box added to it.
 */
package com.pelderen.livewallpaper.tb_wallpaper.utils;

import com.google.gson.annotations.SerializedName;

public class Bound2 {
    @SerializedName("min")
    public Point2 min;
    @SerializedName("max")
    public Point2 max;

    /**
     * Starts inverted, with min at the largest float and max at its negative, so the first point
     * added sets both corners.
     */
    public Bound2() {
        min = new Point2(Float.MAX_VALUE, Float.MAX_VALUE);
        max = new Point2(-Float.MAX_VALUE, -Float.MAX_VALUE);
    }

    public void add(Point2 p){
        if (p.x > max.x) max.x = p.x;
        if (p.x < min.x) min.x = p.x;

        if (p.y > max.y) max.y = p.y;
        if (p.y < min.y) min.y = p.y;
    }

    public void add(Bound2 b){
        add(b.min);
        add(b.max);
    }

    public void reset(){
        min.x = min.y = Float.MAX_VALUE;
        max.x = max.y = -Float.MAX_VALUE;
    }
}
