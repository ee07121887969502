/*
 * Holds a layout read through Gson: a list of slice textures, the name and scale of a screen
 * slice, and a list of top-level layout items. linkAndFinalize must run first. It numbers the
 * textures, resolves the screen slice and links the items. placeInScreen then rescales the items
 * to fit the screen and positions them. addToBatch passes each item a batch array with one slot
 * per texture.
 */
package com.pelderen.livewallpaper.tb_wallpaper.utils.GLLayout;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.utils.Bound2;
import com.pelderen.livewallpaper.tb_wallpaper.utils.GLSlice;
import com.pelderen.livewallpaper.tb_wallpaper.utils.GLSliceTexture;
import com.pelderen.livewallpaper.tb_wallpaper.utils.Point2;
import com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool.VarPool;

import java.util.List;

public class GLLayout {

    @SerializedName("textures")
    protected List<GLSliceTexture> mTextures;

    @SerializedName("screenSlice")
    protected String mScreenSliceName;

    @SerializedName("screenSliceScale")
    protected float mScreenSliceScale = 1.0f;

    @SerializedName("items")
    public List<GLLayoutItem> mItems;

    /**
     * getBound reuses this object, so each call resets and refills it, and a caller that keeps an
     * earlier result will see it change.
     */
    protected final Bound2              mBound = new Bound2();
    protected GLSlice                   mScreenSlice;
    /**
     * Scale applied by the last placeInScreen call. It starts at 1, so the first call multiplies
     * the item scales by the full new value.
     */
    protected float                     mScale = 1.0f;

    public Bound2 getBound()
    {
        mBound.reset();
        if (mItems != null) {
            for (GLLayoutItem item : mItems) {
                mBound.add(item.getScreenBound());
            }
        }
        return mBound;
    }

    public List<GLSliceTexture> getTextures()
    {
        return mTextures;
    }

    public GLSliceTexture getTexture(String name)
    {
        // Linear search that returns the first texture whose name matches, or null if none does.
        for (GLSliceTexture gls: mTextures) {
            if (name.equals(gls.mName)) {
                return gls;
            }
        }
        return null;
    }

    public GLSlice getSlice(String name)
    {
        // The first texture in list order that holds a slice of this name decides the result.
        for (GLSliceTexture gls: mTextures) {
            GLSlice slice = gls.getSlice(name);
            if (slice != null) {
                return slice;
            }
        }
        return null;
    }

    public int getNumDrawQuads(GLSliceTexture texture)
    {
        int numLayout = 0;
        if (mItems != null) {
            for (GLLayoutItem item : mItems) {
                // Adds one per item on top of what getNumChilds reports for this texture.
                numLayout += item.getNumChilds(texture) + 1;
            }
        }
        return numLayout;
    }

    public void linkAndFinalize(VarPool varPool)
    {
        if (mTextures != null) {
            int i = 0;
            for (GLSliceTexture texture: mTextures) {
                // Each texture gets its position in the list as its index, which must match the
                // slot order of the batch array in addToBatch.
                texture.linkAndFinalize(i);
                // Only the first slice named mScreenSliceName is kept, searching textures and then
                // slices in order. A null name matches nothing, and then placeInScreen skips
                // scaling.
                if (mScreenSlice == null) {
                    for (GLSlice slice : texture.mSlices) {
                        if (slice.mName.equals(mScreenSliceName)) {
                            mScreenSlice = slice;
                            break;
                        }
                    }
                }
                i++;
            }

            // Items are linked only when textures exist, and only after every texture has its
            // index.
            if (mItems != null) {
                for (GLLayoutItem item : mItems) {
                    item.linkAndFinalize(mTextures, mItems, varPool);
                }
            }
        }
    }

    public void placeInScreen(Point2 screen)
    {
        if (mScreenSlice != null && mItems != null) {
            // Dividing by the old scale makes diff the ratio of the new scale to the old one.
            // After any number of calls, each item's local scale is therefore its first value
            // times the current mScale, unless something else changed it. Example: a 1080x1920
            // portrait screen and a 540-wide screen slice with scale 1 give mScale 2, which
            // doubles the item scales on the first call.
            float oldScale = 1.0f / mScale;
            if (screen.y < screen.x) {
                mScale = (screen.y / mScreenSlice.height()) * mScreenSliceScale;
            } else {
                mScale = (screen.x / mScreenSlice.width()) * mScreenSliceScale;
            }
            float diff = mScale * oldScale;
            for (GLLayoutItem item : mItems) {
                float scale = item.getLocalScale();
                item.setLocalScale(scale * diff);
            }
        }
        // Every flag is cleared before any item is placed. An anchored item places its anchor on
        // demand, and the flag stops an item from being placed twice in one pass.
        if (mItems != null) {
            for (GLLayoutItem item : mItems) {
                item.invalidatePlacement();
            }
            for (GLLayoutItem item : mItems) {
                item.placeInScreen(screen);
            }
        }
    }

    public void invalidate()
    {
        for (GLLayoutItem item : mItems) {
            item.invalidate();
        }
    }

    public void addToBatch(long[] batches, Point2 globalOffset, Point2 globalScale)
    {
        // Batch slot i belongs to the texture with index i.
        assert(batches.length == mTextures.size());
        if (mItems != null) {
            for (GLLayoutItem item : mItems) {
                item.addToBatch(batches, globalOffset, globalScale);
            }
        }
    }

}
