/*
 * Keeps a tree of textured quads. Each quad is drawn from a named atlas slice and placed by a
 * local position, scale, angle and color relative to its parent. linkAndFinalize resolves the
 * slice by name and rebases the position onto the parent's slice origin, and it must run before
 * update, which dereferences the slice. Setters only raise a dirty flag; update then composes the
 * parent's screen transform with the local one, recurses into the children, and builds a screen
 * bound that covers this quad and its children. addToBatch updates, then emits one quad per node
 * as an origin plus two edge vectors into the batch of its slice's texture, depth first.
 */
package com.pelderen.livewallpaper.tb_wallpaper.utils;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.Native;

import java.util.List;

public class GLHierarchyQuad {
    /**
     * Identity transform: unit scale, zero angle, and both colors built from -1. The quad starts
     * dirty so that the first update computes its screen state.
     */
    public GLHierarchyQuad()
    {
        this.mLocalScale = 1.0f;
        this.mLocalAngle = 0.0f;
        this.mLocalColor = new GLColor(-1);

        this.mScreenColor = new GLColor(-1);
        this.mScreenColorInt = -1;
        this.mScreenScaledXAxis = new Point2(0.0f, 0.0f);
        this.mScreenScaledYAxis = new Point2(0.0f, 0.0f);
        this.mScreenBound = new Bound2();

        this.mDirty = true;
    }

    /**
     * Binds the slice directly, so the search loop in linkAndFinalize finds it already set and
     * stops. The slice name is still stored for the error message and for relinking by name.
     */
    public GLHierarchyQuad(GLSlice slice, float localX, float localY, float localScale, float localAngle)
    {
        this();
        this.mSlice = slice;
        this.mSliceName = slice.mName;
        this.mLocalX = localX;
        this.mLocalY = localY;
        this.mLocalScale = localScale;
        this.mLocalAngle = localAngle;

        this.mName = toString();
    }

    /**
     * Child list hook. A null result makes the node a leaf for update, getChild, getNumChilds and
     * addToBatch, each of which checks for null before iterating.
     */
    protected List<?> getChilds() { return null; }

    public void linkAndFinalize(List<GLSliceTexture> textures)
    {
        // Textures are scanned in list order, so the first texture holding a slice of that name
        // wins.
        for(GLSliceTexture texture : textures)
        {
            // Stop once the slice is resolved
            if (this.mSlice != null)
                break;

            for(GLSlice slice : texture.mSlices)
            {
                if (slice.mName.equals(this.mSliceName) == false)
                    continue;

                this.mSlice = slice;
                break;
            }
        }

        // Rebases the position from atlas pixels to an offset from the parent's slice top-left,
        // e.g. x 120 with a parent slice at mX1 100 becomes 20. The parent must already be linked,
        // and each call subtracts again, so this runs once per node.
        if (this.mParent != null)
        {
            this.mLocalX -= this.mParent.getSlice().mX1;
            this.mLocalY -= this.mParent.getSlice().mY1;
        }

        // The slice stays null on failure. update and addToBatch dereference it, so such a node
        // cannot be updated.
        if (this.mSlice == null)
            Log.e("Layout child", "Unable to find slice "+this.mSliceName+" for child "+this.mName);
    }

    /**
     * Searches only direct children, by exact name. The cast assumes getChilds yields
     * GLHierarchyQuad elements.
     */
    public GLHierarchyQuad getChild(String name)
    {
        if (this.getChilds() == null)
            return null;

        for (GLHierarchyQuad child : (List<GLHierarchyQuad>) this.getChilds())
            if (child.mName.equals(name))
                return child;

        return null;
    }

    public String getName() { return this.mName; }

    public GLSlice getSlice()
    {
        return this.mSlice;
    }

    // Local transforms
    public float getLocalX() { return this.mLocalX; }
    public float getLocalY() { return this.mLocalY; }
    public float getLocalScale() { return this.mLocalScale; }
    public float getLocalAngle() { return this.mLocalAngle; }
    public GLColor getLocalColor() { return this.mLocalColor; }

    /**
     * Setters flag only this node. update later forces every child to recompute, so children need
     * no separate invalidation.
     */
    public void setLocalPos(float x, float y)
    {
        this.mLocalX = x;
        this.mLocalY = y;
        this.mDirty = true;
    }

    public void setLocalScale(float scale)
    {
        this.mLocalScale = scale;
        this.mDirty = true;
    }

    public void setLocalAngle(float angle)
    {
        this.mLocalAngle = angle;
        this.mDirty = true;
    }

    public void setLocalColor(int color) {
        this.mLocalColor.set(color);
        this.mDirty = true;
    }

    public void setLocalColor(float r, float g, float b, float a) {
        this.mLocalColor.set(a, r, g, b);
        this.mDirty = true;
    }

    public void invalidate()
    {
        this.mDirty = true;
    }

    /**
     * The parent's screen fields are read as they stand, so the parent must be current. The child
     * loop below guarantees this for nodes reached from the root.
     */
    public void update()
    {
        if (this.mDirty == false)
            return;

        if (this.mParent != null)
        {
            // Angles add and scales multiply down the tree.
            this.mScreenAngle = this.mParent.mScreenAngle + this.mLocalAngle;
            this.mScreenScale = this.mParent.mScreenScale * this.mLocalScale;

            // These first axes use only the local angle and scale, giving the pivot's offset
            // inside the parent's frame before the parent's own scale and rotation apply.
            float c = (float)Math.cos(this.mLocalAngle)*this.mLocalScale;
            float s =   (float)Math.sin(this.mLocalAngle)*this.mLocalScale;
            this.mScreenScaledXAxis.set(c, s);
            this.mScreenScaledYAxis.set(-s, c);

            // Moves the origin back by the rotated, scaled pivot so the pivot lands on the local
            // position. The next step maps that point through the parent's screen axes, which
            // already carry the parent's full scale and angle.
            float localX = this.mLocalX - this.mSlice.mPivotX*this.mScreenScaledXAxis.x - this.mSlice.mPivotY*this.mScreenScaledYAxis.x;
            float localY = this.mLocalY - this.mSlice.mPivotX*this.mScreenScaledXAxis.y - this.mSlice.mPivotY*this.mScreenScaledYAxis.y;

            this.mScreenPosX = this.mParent.mScreenPosX + this.mParent.mScreenScaledXAxis.x*localX + this.mParent.mScreenScaledYAxis.x*localY;
            this.mScreenPosY = this.mParent.mScreenPosY + this.mParent.mScreenScaledXAxis.y*localX + this.mParent.mScreenScaledYAxis.y*localY;

            // Replaces the temporary axes with the full screen axes, which the bound, addToBatch
            // and the children read.
            c = (float) Math.cos(this.mScreenAngle)*this.mScreenScale;
            s = (float)Math.sin(this.mScreenAngle)*this.mScreenScale;
            this.mScreenScaledXAxis.set(c, s);
            this.mScreenScaledYAxis.set(-s, c);

            // Local color times the parent's screen color, so tints accumulate down the tree.
            this.mScreenColor.set(this.mLocalColor);
            this.mScreenColor.mul(this.mParent.mScreenColor);
        }
        else
        {
            this.mScreenAngle = this.mLocalAngle;
            this.mScreenScale = this.mLocalScale;

            float c = (float)Math.cos(this.mScreenAngle)*this.mScreenScale;
            float s = (float)Math.sin(this.mScreenAngle)*this.mScreenScale;
            this.mScreenScaledXAxis.set(c,  s);
            this.mScreenScaledYAxis.set(-s, c);

            // The screen frame is the local one here. For example, position (100, 50), scale 2,
            // angle 0 and pivot (10, 5) give axes (2, 0) and (0, 2) and origin (80, 40), which
            // puts the pivot at (100, 50).
            this.mScreenPosX = this.mLocalX - this.mSlice.mPivotX*this.mScreenScaledXAxis.x - this.mSlice.mPivotY*this.mScreenScaledYAxis.x;
            this.mScreenPosY = this.mLocalY - this.mSlice.mPivotX*this.mScreenScaledXAxis.y - this.mSlice.mPivotY*this.mScreenScaledYAxis.y;

            this.mScreenColor.set(this.mLocalColor);
        }

        this.mScreenColorInt = this.mScreenColor.toInt();

        // Update children
        if (this.getChilds() != null)
        {
            for (GLHierarchyQuad child : (List<GLHierarchyQuad>) this.getChilds())
            {
                // Children are invalidated unconditionally because this node's transform changed.
                // They run only after this node's screen fields are final, since they read them.
                child.invalidate();
                child.update();
            }
        }

        // The bound takes all four corners: the origin, the far corner at origin + X*w + Y*h, and
        // the ends of both edges. This covers the quad at any rotation.
        this.mScreenBound.reset();
        mTmpP.x = this.mScreenPosX;
        mTmpP.y = this.mScreenPosY;
        this.mScreenBound.add(mTmpP);
        mTmpP.x = this.mScreenPosX + this.mScreenScaledXAxis.x*this.mSlice.width() + this.mScreenScaledYAxis.x*this.mSlice.height();
        mTmpP.y = this.mScreenPosY + this.mScreenScaledXAxis.y*this.mSlice.width() + this.mScreenScaledYAxis.y*this.mSlice.height();
        this.mScreenBound.add(mTmpP);
        mTmpP.x = this.mScreenPosX + this.mScreenScaledXAxis.x*this.mSlice.width();
        mTmpP.y = this.mScreenPosY + this.mScreenScaledXAxis.y*this.mSlice.width();
        this.mScreenBound.add(mTmpP);
        mTmpP.x = this.mScreenPosX + this.mScreenScaledYAxis.x*this.mSlice.height();
        mTmpP.y = this.mScreenPosY + this.mScreenScaledYAxis.y*this.mSlice.height();
        this.mScreenBound.add(mTmpP);

        // Include children bounding boxes
        if (this.getChilds() != null)
        {
            // Child bounds are merged only after the loop above has refreshed them.
            for (GLHierarchyQuad child : (List<GLHierarchyQuad>) this.getChilds())
                this.mScreenBound.add(child.getScreenBound());
        }

        // Cleared last, so a node reads as clean only once it and its children have been
        // recomputed.
        this.mDirty = false;
    }

    // Screen transforms
    public float getScreenPosX() { return this.mScreenPosX; }
    public float getScreenPosY() { return this.mScreenPosY; }

    public float getScreenScale() { return this.mScreenScale; }

    public GLColor getScreenColor() { return this.mScreenColor; }

    /**
     * Slice size in pixels, unscaled. The scaled extent comes from the screen axes.
     */
    public float getScreenWidth() { return this.mSlice.width(); }
    public float getScreenHeight() { return this.mSlice.height(); }
    public Point2 getScreenScaledXAxis () { return this.mScreenScaledXAxis; }
    public Point2 getScreenScaledYAxis() { return this.mScreenScaledYAxis; }
    public Bound2 getScreenBound() { return this.mScreenBound; }

    /**
     * Counts descendants, not this node, whose slice belongs to the texture, compared by
     * reference. For example, two matching children, one with a matching grandchild, give 3.
     */
    public int getNumChilds(GLSliceTexture texture)
    {
        int count = 0;
        if (this.getChilds() != null)
        {
            for (GLHierarchyQuad child : (List<GLHierarchyQuad>) this.getChilds())
            {
                if (child.mSlice.mTexture == texture)
                    count ++;
                count += child.getNumChilds(texture);
            }
        }
        return count;
    }

    /**
     * Updates first so the screen fields are current, then adds this node's quad before its
     * children's.
     */
    public void addToBatch(long[] batches, Point2 globalOffset, Point2 globalScale)
    {
        this.update();

        // The texture's index, set by GLSliceTexture.linkAndFinalize, selects this quad's batch
        // handle.
        final long batch = batches[this.mSlice.mTexture.mIndex];
        final Point2 invDim = this.mSlice.mTexture.mOOSize;

        final float sliceWidth = this.mSlice.width();
        final float sliceHeight = this.mSlice.height();

        // Positions are shifted by globalOffset, then scaled per axis. Edge vectors are the screen
        // axes stretched to the slice size, e.g. a 32-pixel-wide slice with X axis (2, 0) and
        // globalScale.x 0.5 gives aXx 32.
        float x = (this.mScreenPosX - globalOffset.x)*globalScale.x;
        float y = (this.mScreenPosY - globalOffset.y)*globalScale.y;
        float aXx = sliceWidth * this.mScreenScaledXAxis.x * globalScale.x;
        float aXy = sliceWidth * this.mScreenScaledXAxis.y * globalScale.y;
        float aYx = sliceHeight * this.mScreenScaledYAxis.x * globalScale.x;
        float aYy = sliceHeight * this.mScreenScaledYAxis.y * globalScale.y;

        // UVs are atlas pixel coordinates times the inverse texture size, e.g. mX1 64 in a
        // 256-wide texture gives u1 0.25.
        float u1 = this.mSlice.mX1 * invDim.x;
        float v1 = this.mSlice.mY1 * invDim.y;
        float u2 = this.mSlice.mX2 * invDim.x;
        float v2 = this.mSlice.mY2 * invDim.y;

        Native.addAxisQuad(batch, x, y,
                aXx, aXy, aYx, aYy,
                u1, v1, u2, v2,
                1.0f,
                this.mScreenColorInt);

        // Add children
        if (this.getChilds() != null)
        {
            for (GLHierarchyQuad child : (List<GLHierarchyQuad>) this.getChilds())
                child.addToBatch(batches, globalOffset, globalScale);
        }
    }

    /**
     * Static scratch point shared by every instance and overwritten for each corner in update.
     */
    protected static final Point2 mTmpP = new Point2(0, 0);

    // Linking
    protected GLHierarchyQuad mParent;

    @SerializedName("name")
    protected String mName;
    /**
     * Slice name from the layout data, which linkAndFinalize resolves to mSlice.
     */
    @SerializedName("slice")
    protected String mSliceName;
    protected GLSlice mSlice;

    // Local
    @SerializedName("x")
    protected float mLocalX;
    @SerializedName("y")
    protected float mLocalY;
    @SerializedName("scale")
    protected float mLocalScale;
    /**
     * Radians, since update passes it to Math.cos and Math.sin.
     */
    protected float mLocalAngle;
    protected final GLColor mLocalColor;

    // Screen
    protected float mScreenPosX;
    protected float mScreenPosY;

    protected float mScreenScale;
    protected float mScreenAngle;
    protected final GLColor mScreenColor;
    protected int mScreenColorInt;

    /**
     * Screen edge directions, with the screen scale as their length. Y is X turned a quarter turn,
     * as (-s, c) against (c, s).
     */
    protected final Point2 mScreenScaledXAxis;
    protected final Point2 mScreenScaledYAxis;

    protected final Bound2 mScreenBound;

    /**
     * Set by the setters and invalidate, and cleared at the end of update.
     */
    protected boolean mDirty;
}
