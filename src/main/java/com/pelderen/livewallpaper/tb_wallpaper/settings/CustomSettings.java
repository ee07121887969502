/*
 * Holds remote settings that Gson fills from JSON by the serialized key names. It adds a
 * designer-fragment flag, store lists and promoted themes to the base TmeCustomSettings.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;

import java.util.List;

public class CustomSettings extends TmeCustomSettings {

    @SerializedName("show_designer_fragment")
    public boolean showDesignerFragment;

    @SerializedName("store-data")
    public StoreData storeData;

    @SerializedName("promoted-themes")
    public List<PromotedThemesResponse> promotedThemes;


    /**
     * Groups the store lists found under the "store-data" key.
     */
    public static class StoreData {
        @SerializedName("background")
        public List<Background> bgList;
        @SerializedName("clock_hands")
        public List<ClockHands> handsList;
        @SerializedName("particles")
        public List<Particle> particleList;
    }
}
