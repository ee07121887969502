package com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool;

/**
 * A named float that layout items read and whoever drives the layout sets.
 */
public class VarFloat {
    /**
     * Volatile, so a value set on one thread is seen by the next read on another. Each read and
     * write is atomic, but a get followed by a set is not.
     */
    private volatile float mValue;

    public VarFloat(float value) {
        mValue = value;
    }

    public float get() {
        return mValue;
    }

    public void set(float value) {
        mValue = value;
    }
}
