package com.pelderen.livewallpaper.tb_wallpaper;

/**
 * A promoted theme from the remote settings; the JSON keys are the field names.
 */
public class PromotedThemesResponse {
    /**
     * The name is tagged for analytics when the theme is clicked.
     */
    public String theme_name;
    public String theme_icon;
    public String preview_image;
    /**
     * Parsed as a URI and opened with ACTION_VIEW when the theme is clicked.
     */
    public String theme_link;
}
