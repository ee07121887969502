/*
 * Holds an atlas texture's size, the reciprocal of that size in mOOSize for turning pixel
 * coordinates into UVs, and the slices cut from it.
 */
package com.pelderen.livewallpaper.tb_wallpaper.utils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GLSliceTexture {
    public void set(int w, int h)
    {
        this.mWidth = w;
        this.mHeight = h;
        this.mOOSize.set(1.0f/this.mWidth, 1.0f/this.mHeight);
    }

    /**
     * The index selects this texture's batch in GLHierarchyQuad.addToBatch. Each slice is then
     * finalized against this texture. A zero width or height makes the reciprocal infinite.
     */
    public void linkAndFinalize(int index)
    {
        this.mIndex = index;

        this.mOOSize.set(1.0f/this.mWidth, 1.0f/this.mHeight);

        for(GLSlice slice : this.mSlices)
            slice.linkAndFinalize(this);
    }

    /**
     * Linear search by exact name; returns null when no slice matches.
     */
    public GLSlice getSlice(String name) {
        for (GLSlice slice : this.mSlices)
            if (name.equals(slice.mName))
                return slice;
        return null;
    }

    @SerializedName("name")
    public String mName;
    @SerializedName("width")
    public float mWidth;

    @SerializedName("height")
    public float mHeight;

    public final Point2 mOOSize = new Point2(1.0f, 1.0f);

    public int mIndex;

    @SerializedName("slices")
    public List<GLSlice> mSlices;
}
