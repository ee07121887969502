/*
 * Describes a rectangle of an atlas texture in pixels, caching its far corner in mX2 and mY2 and
 * storing its pivot relative to the top-left corner. Slices built by the constructor are complete
 * at once. Slices filled from layout data are usable only after linkAndFinalize derives those
 * fields and attaches the texture.
 */
package com.pelderen.livewallpaper.tb_wallpaper.utils;

import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.Native;

public class GLSlice {

    public GLSlice(float x, float y, float width, float height, float pivotX, float pivotY)
    {
        this.mX1 = x;
        this.mY1 = y;
        this.mW = width;
        this.mH = height;

        this.mX2 = this.mX1 + this.mW;
        this.mY2 = this.mY1 + this.mH;

        // The pivot arrives in atlas pixels and is kept relative to the slice, e.g. x 64 and
        // pivotX 80 give mPivotX 16.
        this.mPivotX = pivotX - x;
        this.mPivotY = pivotY - y;

        this.mName = toString();
    }

    public void set(float x, float y, float width, float height, float pivotX, float pivotY)
    {
        this.mX1 = x;
        this.mY1 = y;
        this.mW = width;
        this.mH = height;

        this.mX2 = this.mX1 + this.mW;
        this.mY2 = this.mY1 + this.mH;

        this.mPivotX = pivotX - x;
        this.mPivotY = pivotY - y;
    }

    public float width() { return this.mX2 - this.mX1; }
    public float height() { return this.mY2 - this.mY1; }

    /**
     * Call once per slice, because each call subtracts the origin from the pivot again.
     */
    public void linkAndFinalize(GLSliceTexture texture)
    {
        this.mTexture = texture;

        this.mX2 = this.mX1 + this.mW;
        this.mY2 = this.mY1 + this.mH;

        this.mPivotX -= this.mX1;
        this.mPivotY -= this.mY1;
    }

    /**
     * Scales both position and size, applies no offset, and takes UVs from the pixel corners times
     * invDim.
     */
    public void addToBatch(long batch, float x, float y,
                           PointF scale,
                           PointF invDim, int color)
    {
        x *= scale.x;
        y *= scale.y;

        Native.addQuad(batch, x, y,
                x + this.width()*scale.x, y + this.height()*scale.y,
                this.mX1 * invDim.x, this.mY1 * invDim.y,
                this.mX2 * invDim.x, this.mY2 * invDim.y,
                color);
    }

    @SerializedName("name")
    public String mName;
    @SerializedName("x")
    public float mX1;

    @SerializedName("y")
    public float mY1;

    @SerializedName("w")
    protected float mW;
    @SerializedName("h")
    protected float mH;
    /**
     * Derived from mX1 + mW. width() and height() read these, so they are valid only once derived.
     */
    public float mX2;
    public float mY2;

    @SerializedName("pivotX")
    public float mPivotX;
    @SerializedName("pivotY")
    public float mPivotY;

    public GLSliceTexture mTexture;
}
