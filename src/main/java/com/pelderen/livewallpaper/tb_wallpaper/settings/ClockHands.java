package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;

/**
 * A store pair of clock hands.
 */
public class ClockHands {

    /**
     * A name and a preview only; the entry holds no image URLs of its own.
     */
    @SerializedName("name")
    public String name;

    @SerializedName("preview")
    public String preview;
}
