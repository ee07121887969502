/*
 * Stand-in for the native engine's hue, saturation and value triple.
 */
package com.pelderen.livewallpapers.structs;

public class Tuple {
    public float h;
    public float s;
    public float v;

    public Tuple(float h, float s, float v) {
        this.h = h;
        this.s = s;
        this.v = v;
    }

    @Override
    public String toString() {
        return "(" + h + ", " + s + ", " + v + ")";
    }
}
