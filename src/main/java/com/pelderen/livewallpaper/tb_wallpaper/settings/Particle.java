package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store particle pack; typeName is "auto" or "manual", and imageList holds its image URLs.
 */
public class Particle {

    @SerializedName("name")
    public String name;

    @SerializedName("preview")
    public String preview;

    @SerializedName("type")
    public String typeName;

    /**
     * Each URL becomes one particle texture, so a three-image pack gives three textures.
     */
    @SerializedName("images")
    public List<String> imageList;
}
