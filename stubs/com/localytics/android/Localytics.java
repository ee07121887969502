/*
 * Stand-in for the Localytics analytics SDK, which no registry serves: it logs each event with
 * its attributes.
 */
package com.localytics.android;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class Localytics {
    private static final String TAG = "Localytics";

    /**
     * Only logs; the SDK also sets up session tracking.
     */
    public static void autoIntegrate(Application application) {
        Log.i(TAG, "integrated with " + application.getPackageName());
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Log.i(TAG, "event " + eventName + " " + attributes);
    }
}
