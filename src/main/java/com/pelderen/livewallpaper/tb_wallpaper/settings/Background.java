/*
 * Gson model of one background entry in the remote settings, with fields mapped through
 * @SerializedName. When this background is stored as the chosen one, its hue list replaces the
 * configured hues on the hue step.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store background: its picture, its preview and the hues that suit it.
 */
public class Background {

    @SerializedName("name")
    public String name;

    @SerializedName("preview")
    public String preview;

    @SerializedName("url")
    public String url;

    @SerializedName("hues")
    public List<Hue> hueList;

    public static class Hue {
        @SerializedName("name")
        public String name;
        @SerializedName("preview")
        public String preview;
        /**
         * Taken as given: the test data uses values such as h 320 with s 0.5 and v 0.8.
         */
        @SerializedName("h")
        public float h;
        @SerializedName("s")
        public float s;
        @SerializedName("v")
        public float v;
    }
}
