/*
 * Stand-in for the native engine's hue set: the colours it may tint with, and their speeds.
 */
package com.pelderen.livewallpapers.structs;

public class HueChangerData {
    public float[] speeds;
    public Tuple[] color_values;
}
