/*
 * Checks two app-wide paths from outside the UI. The first test starts MainActivity and takes the
 * RateNotificationService it starts. It cancels that service's timer, runs the timer task by
 * reflection, then follows the posted notification through NotificationClickReceiver to the store.
 * Finally it shows that a second start launches no service. The second test feeds an exception to
 * the default uncaught-exception handler and reads the report activity it opens.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The rate notification and its click, and the crash report.
 */
public class NotificationAndCrashTest extends AppTest {

    @Test
    public void rateNotificationIsPostedOnceAndOpensTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService removes the intent from Robolectric's queue. That is why the null
        // check after the second start sees only what that start asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RateNotificationService.class.getName(), started.getComponent().getClassName());

        // the service's timer task, run now instead of after its two minutes
        RateNotificationService service = Robolectric.buildService(RateNotificationService.class, started).create().get();
        // The reflective lookups depend on the private field being named timer and the inner class
        // rateTask. A rename fails here at run time, not at compile time.
        Field timer = RateNotificationService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(service)).cancel();
        // The task is built with the service as its only constructor argument, the form an inner
        // class's constructor takes for its enclosing instance.
        Constructor<?> task = Class.forName(RateNotificationService.class.getName() + "$rateTask").getDeclaredConstructor(RateNotificationService.class);
        task.setAccessible(true);
        ((TimerTask) task.newInstance(service)).run();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_rate_message), shadowOf(notification).getContentText().toString());

        // its click goes through the receiver to the app's store page
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), click.getComponent().getClassName());
        new NotificationClickReceiver().onReceive(app, click);
        // Only the suffix is checked, so any store scheme passes as long as the link ends with the
        // app's own package id.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("details?id=" + app.getPackageName()));

        // shown once: the next start asks for no notification
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void uncaughtExceptionOpensTheReport() {
        Application app = RuntimeEnvironment.getApplication();
        // The exception is handed to the handler, not thrown, so the test keeps running. If no
        // default handler were installed, this getter would return null and the line would throw
        // NullPointerException.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ExceptionReporterActivity.class.getName(), report.getComponent().getClassName());
        ExceptionReporterActivity activity = Robolectric.buildActivity(ExceptionReporterActivity.class, report).setup().get();
        String text = ((TextView) activity.findViewById(R.id.report_text)).getText().toString();
        // The text is passed as the assertion message so that a failed check prints the whole
        // report. The expected start is the exception's toString: class name, then message.
        assertTrue(text, text.startsWith("java.lang.IllegalStateException: boom"));
    }
}
