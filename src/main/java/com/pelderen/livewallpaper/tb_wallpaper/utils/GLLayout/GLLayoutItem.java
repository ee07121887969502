/*
 * Positions a top-level layout item either as a fraction of the screen or relative to another item
 * it is anchored to. linkAndFinalize keeps the serialized local position as placement ratios and
 * finds the anchor by name among the layout's items. placeInScreen places the anchor first. It
 * then computes this item's local position from the anchor's screen rectangle and the chosen
 * Location, and finally runs update.
 */
package com.pelderen.livewallpaper.tb_wallpaper.utils.GLLayout;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.utils.GLSlice;
import com.pelderen.livewallpaper.tb_wallpaper.utils.GLSliceTexture;
import com.pelderen.livewallpaper.tb_wallpaper.utils.Point2;
import com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool.VarPool;

import java.util.List;

public class GLLayoutItem extends GLLayoutHierarchyQuad {

    /**
     * Selects the region around the anchor that the item is placed in. The placement ratios pick a
     * point within that region.
     */
    public enum Location {
        @SerializedName("inside")       INSIDE,
        @SerializedName("right")        RIGHT,
        @SerializedName("upRight")      UP_RIGHT,
        @SerializedName("up")           UP,
        @SerializedName("upLeft")       UP_LEFT,
        @SerializedName("left")         LEFT,
        @SerializedName("downLeft")     DOWN_LEFT,
        @SerializedName("down")         DOWN,
        @SerializedName("downRight")    DOWN_RIGHT
    }

    @SerializedName("anchorItem")
    protected String mAnchorName;

    @SerializedName("anchorLocation")
    protected Location mLocation = Location.INSIDE;

    /**
     * Holds the serialized local x and y, because placeInScreen overwrites mLocalX and mLocalY on
     * every pass.
     */
    protected final Point2 mLocRatio = new Point2(0.0f, 0.0f);

    protected GLLayoutItem mAnchor;
    /**
     * Set once the item is placed in the current pass. GLLayout clears it on every item before
     * placing any of them.
     */
    protected boolean mPlaced = false;

    public void invalidatePlacement()
    {
        mPlaced = false;
    }

    public void linkAndFinalize(List<GLSliceTexture> textures, List<GLLayoutItem> layoutItems, VarPool pool)
    {
        // Captured before anything else so that the ratios hold the values read from the layout
        // data.
        mLocRatio.set(mLocalX, mLocalY);
        super.linkAndFinalize(textures, pool);
        if (mAnchorName != null) {
            // The first item with a matching name wins. With no match, an error is logged and the
            // item is later placed against the screen.
            for (GLLayoutItem item : layoutItems) {
                if (item.getName().equals(mAnchorName)) {
                    mAnchor = item;
                    break;
                }
            }
            if (mAnchor == null) {
                Log.e("Layout Item", "Unable to find anchor item " + mAnchorName + " for item " + getName());
            }
        }
    }

    public void placeInScreen(Point2 screen)
    {
        if (mPlaced) {
            return;
        }
        if (mAnchor != null) {
            // Anchors are placed before they are read. The mPlaced check makes a repeated request
            // return at once.
            mAnchor.placeInScreen(screen);
            GLSlice slice = mAnchor.getSlice();
            float anchorScale = mAnchor.getScreenScale();
            float anchorLeft  = mAnchor.getScreenPosX();
            float anchorBot   = mAnchor.getScreenPosY();

            float w = slice.width() * anchorScale;
            float h = slice.height() * anchorScale;
            // xLen is the room from the anchor's far x edge to the screen edge, and yLen is the
            // same along y. Both are used for the regions beyond the anchor.
            float xLen = screen.x - anchorLeft - w;
            float yLen = screen.y - anchorBot - h;

            // Ratios run across the chosen region. With a 1000-wide screen, an anchor at x 200 and
            // w 300, RIGHT with ratio 0.5 gives 200 + 300 + 0.5 * 500 = 750, and LEFT with 0.5
            // gives 100. The UP cases span from 0 to the anchor's y, and the DOWN cases from its
            // far edge to screen.y.
            switch (mLocation) {
                case INSIDE:
                    mLocalX = anchorLeft + w * mLocRatio.x;
                    mLocalY = anchorBot  + h * mLocRatio.y;
                    break;
                case RIGHT:
                    mLocalX = anchorLeft + w + xLen * mLocRatio.x;
                    mLocalY = anchorBot  + h * mLocRatio.y;
                    break;
                case UP_RIGHT:
                    mLocalX = anchorLeft + w + xLen * mLocRatio.x;
                    mLocalY = mLocRatio.y * anchorBot;
                    break;
                case UP:
                    mLocalX = anchorLeft + w * mLocRatio.x;
                    mLocalY = mLocRatio.y * anchorBot;
                    break;
                case UP_LEFT:
                    mLocalX = anchorLeft * mLocRatio.x;
                    mLocalY = mLocRatio.y * anchorBot;
                    break;
                case LEFT:
                    mLocalX = anchorLeft * mLocRatio.x;
                    mLocalY = anchorBot + h * mLocRatio.y;
                    break;
                case DOWN_LEFT:
                    mLocalX = anchorLeft * mLocRatio.x;
                    mLocalY = anchorBot + h + mLocRatio.y * yLen;
                    break;
                case DOWN:
                    mLocalX = anchorLeft + w * mLocRatio.x;
                    mLocalY = anchorBot + h + mLocRatio.y * yLen;
                    break;
                case DOWN_RIGHT:
                    mLocalX = anchorLeft + w + xLen * mLocRatio.x;
                    mLocalY = anchorBot + h + mLocRatio.y * yLen;
                    break;
            }
        } else {
            // Without an anchor, the ratios are fractions of the screen. Ratios 0.5 and 0.25 on a
            // 1080x1920 screen give 540 and 480.
            mLocalX = screen.x * mLocRatio.x;
            mLocalY = screen.y * mLocRatio.y;
        }
        // update can still replace x or y when a ratio variable drives that coordinate.
        mDirty = true;
        update();
        mPlaced = true;
    }

}
