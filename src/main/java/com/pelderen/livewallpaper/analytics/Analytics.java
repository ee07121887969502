/*
 * Sends app events to Localytics. Each is reported under its enum constant's name, with optional
 * string attributes keyed by Param names, so renaming a constant changes the name that is
 * reported.
 */
package com.pelderen.livewallpaper.analytics;

import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

/**
 * App events, sent through Localytics under their enum names.
 */
public class Analytics {

    public enum Event {
        REACHED_STEP_1,
        REACHED_STEP_2,
        REACHED_STEP_3,
        REACHED_STEP_4,
        REACHED_STEP_5,
        REACHED_STEP_6,
        VIEW_MORE_BACKGROUNDS,
        VIEW_MORE_CLOCK_HANDS,
        CLICK_BACKGROUND,
        CLICK_HUE,
        CLICK_INTERACTION,
        DOWNLOAD_BACKGROUND,
        DOWNLOAD_CLOCK_HANDS,
        CLICK_PROMOTED_THEME,
        SHOW_NOTIFICATION,
        CLICK_NOTIFICATION
    }

    public enum Param {
        NAME,
        LOCATION
    }

    public static class ParamValue {
        public final Param param;
        public final String value;

        public ParamValue(Param param, String value) {
            this.param = param;
            this.value = value;
        }
    }

    public static void tagEvent(Event event) {
        // Sends the event with an empty attribute map.
        tagEvent(event, new ParamValue[0]);
    }

    public static void tagEvent(Event event, ParamValue... values) {
        Map<String, String> attributes = new HashMap<>();
        for (ParamValue value : values) {
            // If a Param appears twice, the later value replaces the earlier one.
            attributes.put(value.param.name(), value.value);
        }
        Localytics.tagEvent(event.name(), attributes);
    }
}
