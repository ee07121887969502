/*
 * Keeps a single boolean in the app's shared preferences. The setter only ever writes true and
 * nothing here clears it, so once it is set the flag stays on.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;

import com.pelderen.livewallpaper.Utils;

/**
 * Remembers whether the rate notification was shown.
 */
public class UiUtils {
    public static final String PREFERENCE_KEY_RATE_NOTIFICATION_SHOWN = "rate_notification_shown";

    public static void setShowRateNotification(Context context) {
        Utils.getSharedPrefs(context).edit().putBoolean(PREFERENCE_KEY_RATE_NOTIFICATION_SHOWN, true).apply();
    }

    public static boolean isRateNotificationShown(Context context) {
        // Reads false when the key was never written, as on a fresh install.
        return Utils.getSharedPrefs(context).getBoolean(PREFERENCE_KEY_RATE_NOTIFICATION_SHOWN, false);
    }
}
