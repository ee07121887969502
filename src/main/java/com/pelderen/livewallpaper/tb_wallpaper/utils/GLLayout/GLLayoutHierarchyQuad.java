/*
 * A layout quad whose angle, and optionally its x and y, are interpolated between serialized
 * minimum and maximum values by ratios. linkAndFinalize normalizes the angle range, fetches the
 * ratio variables from a VarPool by name, and links the children recursively with this quad as
 * their parent. update reads each ratio, from its variable when one is linked. It then sets the
 * local angle and position before the base class update runs.
 */
package com.pelderen.livewallpaper.tb_wallpaper.utils.GLLayout;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.utils.Bound2;
import com.pelderen.livewallpaper.tb_wallpaper.utils.GLHierarchyQuad;
import com.pelderen.livewallpaper.tb_wallpaper.utils.GLSliceTexture;
import com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool.VarFloat;
import com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool.VarPool;

import java.util.List;

public class GLLayoutHierarchyQuad extends GLHierarchyQuad {

    @SerializedName("minX")             protected float mMinX;
    @SerializedName("maxX")             protected float mMaxX;
    @SerializedName("minY")             protected float mMinY;
    @SerializedName("maxY")             protected float mMaxY;

    @SerializedName("minAngle")         protected float mMinAngleDeg;
    @SerializedName("maxAngle")         protected float mMaxAngleDeg;

    @SerializedName("clockWise")        protected boolean mClockWise;

    /**
     * When present, its two points override the min and max angles with the directions from the
     * quad's local position to each point.
     */
    @SerializedName("anglePoints")      protected Bound2 mAnglePoints;

    @SerializedName("angleRatio")       protected float mAngleRatio;
    @SerializedName("xRatio")           protected float mXRatio;
    @SerializedName("yRatio")           protected float mYRatio;

    @SerializedName("setAngleRatioFrom") protected String mAngleRatioVarName;
    @SerializedName("setXRatioFrom")     protected String mXRatioVarName;
    @SerializedName("setYRatioFrom")     protected String mYRatioVarName;

    protected VarFloat  mAngleRatioVar;
    protected VarFloat  mXRatioVar;
    protected VarFloat  mYRatioVar;

    @SerializedName("childs")
    protected List<GLLayoutHierarchyQuad>   mChilds;

    @Override
    protected List<?> getChilds()
    {
        return mChilds;
    }

    public void linkAndFinalize(List<GLSliceTexture> textures, VarPool pool)
    {
        if (mAnglePoints != null) {
            float anglePoint1 = (float) Math.atan2(mAnglePoints.min.y - mLocalY, mAnglePoints.min.x - mLocalX);
            float anglePoint2 = (float) Math.atan2(mAnglePoints.max.y - mLocalY, mAnglePoints.max.x - mLocalX);
            // atan2 returns radians in (-pi, pi]. Adding a full turn and taking the remainder maps
            // the result to [0, 2pi), so -pi/2 becomes 3pi/2, which is 270 degrees.
            anglePoint2       = (anglePoint2 + (float) Math.PI * 2.0f) % ((float) Math.PI * 2.0f);
            anglePoint1       = (anglePoint1 + (float) Math.PI * 2.0f) % ((float) Math.PI * 2.0f);
            mMaxAngleDeg = anglePoint2 * 180.0f / (float) Math.PI;
            mMinAngleDeg = anglePoint1 * 180.0f / (float) Math.PI;
        }

        // Equal bounds mean a full turn, so the span becomes 360 degrees in the chosen direction
        // instead of zero; y grows downwards, so a growing angle turns clockwise on screen.
        if (mMinAngleDeg == mMaxAngleDeg) {
            mMaxAngleDeg += mClockWise ? 360.0f : -360.0f;
        } else if (mClockWise) {
            if (mMaxAngleDeg <= mMinAngleDeg) {
                mMaxAngleDeg += 360.0f;
            }
        } else {
            if (mMaxAngleDeg > mMinAngleDeg) {
                mMaxAngleDeg -= 360.0f;
            }
        }

        // The serialized ratio is passed to the pool along with the name. Without a name, the
        // serialized ratio stays fixed.
        if (mAngleRatioVarName != null) {
            mAngleRatioVar = pool.getOrCreate(mAngleRatioVarName, mAngleRatio);
        }

        if (mXRatioVarName != null) {
            mXRatioVar = pool.getOrCreate(mXRatioVarName, mXRatio);
        }

        if (mYRatioVarName != null) {
            mYRatioVar = pool.getOrCreate(mYRatioVarName, mYRatio);
        }

        // Base linking runs after the angle range is settled. Each child gets its parent set
        // before it links itself.
        super.linkAndFinalize(textures);
        if (getChilds() != null) {
            for (GLLayoutHierarchyQuad child : (List<GLLayoutHierarchyQuad>)getChilds()) {
                child.mParent = this;
                child.linkAndFinalize(textures, pool);
            }
        }

    }

    @Override
    public void update()
    {
        float ratio = mAngleRatio;
        if (mAngleRatioVar != null) {
            ratio = mAngleRatioVar.get();
        }
        // Ratio 0 gives the min angle and 1 the max, and the result is converted to radians. Min
        // 0, max 90 and ratio 0.5 give 45 degrees, which is pi/4.
        float angle = (mMinAngleDeg + ratio * (mMaxAngleDeg - mMinAngleDeg)) * (float) Math.PI / 180.0f;
        if (angle != getLocalAngle()) {
            setLocalAngle(angle);
        }

        // Position is driven only when a variable is linked. Otherwise the local position set
        // elsewhere is kept.
        if (mXRatioVar != null) {
            float x = mMinX + mXRatioVar.get() * (mMaxX - mMinX);
            if (x != getLocalX()) {
                setLocalPos(x, getLocalY());
            }
        }

        if (mYRatioVar != null) {
            float y = mMinY + mYRatioVar.get() * (mMaxY - mMinY);
            if (y != getLocalY()) {
                setLocalPos(getLocalX(), y);
            }
        }

        // Runs last so that the base update works on the angle and position set above.
        super.update();
    }

}
