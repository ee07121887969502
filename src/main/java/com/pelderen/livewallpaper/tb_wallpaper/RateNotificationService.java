/*
 * A started service that waits two minutes on a Timer thread, then posts a notification inviting
 * the user to rate the app, and then stops itself. Tapping the notification sends a broadcast to
 * NotificationClickReceiver. The broadcast carries an analytics name and a PendingIntent that
 * opens the app's store page. The timer is scheduled in onCreate, which runs once per service
 * instance, so repeated start requests do not add timers.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelderen.livewallpaper.analytics.Analytics;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RateNotificationService extends Service {

    private static final String NOTIFICATION_ANALYTICS_NAME = "Rate";
    /**
     * 1000 × 60 × 2 = 120000 ms, which is two minutes.
     */
    public static final long DELAY_MILLIS = 1000L * 60L * 2L;

    private Context context = null;
    private Timer timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, and onCreate then
        // schedules a fresh two-minute timer.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        startService();
    }

    private void startService() {
        timer = new Timer();
        timer.schedule(new rateTask(), DELAY_MILLIS);
    }

    /**
     * Called from the timer thread after the notification is shown. Cancelling the timer ends that
     * thread's scheduled work before the service stops itself.
     */
    public void stopService() {
        timer.purge();
        timer.cancel();
        stopSelf();
    }

    private int getNotificationIcon() {
        // On Lollipop and later, ic_thumb_up is the small icon; earlier versions use the app icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_thumb_up : R.mipmap.icon;
    }

    private PendingIntent buildMarketIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // If no activity handles the market scheme, the store's web page is used instead.
        if (list == null || list.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        }
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code, so the
        // newest intent is the one delivered.
        return PendingIntent.getActivity(context, R.drawable.notification_rate, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private class rateTask extends TimerTask {

        @Override
        public void run() {
            showRateNotification();
            stopService();
        }

        private void showRateNotification() {

            // create intent
            Intent intent = new Intent(context, NotificationClickReceiver.class);
            intent.putExtra("notification-name", NOTIFICATION_ANALYTICS_NAME);
            intent.putExtra("pending-intent", buildMarketIntent()); // will create the pending intent

            // pending intent wraps intent
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_rate_message))
                    .setContentIntent(pendingIntent).setAutoCancel(true);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_rate);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));

            // show
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The resource id doubles as the notification id, so a later notification replaces
            // this one instead of stacking.
            notificationManager.notify(R.drawable.notification_rate, builder.build());

            // analytics
            Analytics.tagEvent(Analytics.Event.SHOW_NOTIFICATION, new Analytics.ParamValue(Analytics.Param.NAME, NOTIFICATION_ANALYTICS_NAME));

            UiUtils.setShowRateNotification(context);
        }
    }
}
