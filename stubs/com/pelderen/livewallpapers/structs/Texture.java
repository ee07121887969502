/*
 * Stand-in for the native engine's texture struct: RGBA bytes, row after row, w by h pixels.
 */
package com.pelderen.livewallpapers.structs;

public class Texture {
    public byte[] data;
    public int w;
    public int h;

    public Texture(byte[] data, int w, int h) {
        this.data = data;
        this.w = w;
        this.h = h;
    }
}
