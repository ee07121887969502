/*
 * Tags the click before anything else, so it is counted even when no pending intent came along or
 * that intent was already cancelled. Whoever builds the notification's intent must put the extras
 * under the keys "notification-name" and "pending-intent".
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelderen.livewallpaper.analytics.Analytics;

/**
 * A notification's click: tagged for analytics with the notification's name, then the pending
 * intent it carries is sent.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Analytics.tagEvent(Analytics.Event.CLICK_NOTIFICATION,
                new Analytics.ParamValue(Analytics.Param.NAME, intent.getStringExtra("notification-name")));

        PendingIntent pendingIntent = intent.getParcelableExtra("pending-intent");
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled intent is only logged, and the receiver returns normally without
                // opening anything.
                Log.e("NotificationClick", "pending intent cancelled", e);
            }
        }
    }
}
