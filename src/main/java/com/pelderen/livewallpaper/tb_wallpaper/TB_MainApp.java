/*
 * Sets up the process at startup: keeps the application context in a static field and installs a
 * crash handler that opens a report screen. It then configures TmeLib with the custom settings
 * class, extra request parameters and test devices. Finally it installs the Picasso singleton,
 * config data, Localytics and an ad events listener. The crash handler is installed first, so
 * failures during the later setup steps are reported too.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.localytics.android.Localytics;
import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.TmeLib;
import com.timmystudios.tmelib.TmeLocalyticsAdapter;
import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

public class TB_MainApp extends Application {
  /**
   * Null until onCreate runs, so getContext must not be used before the application is created.
   */
  @SuppressLint("StaticFieldLeak")
  protected static Context sContext;

  public static Context getContext() {
    return sContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    sContext = this;

    // Wraps the existing default handler so the system's normal crash handling still runs after
    // the report screen is started.
    Thread.setDefaultUncaughtExceptionHandler(new CrashListener(Thread.getDefaultUncaughtExceptionHandler()));

    Native.staticInit();

    // The additional settings parameters are sent as the strings "0" and "1".
    TmeLib.initialize(this, new TmeLib.ConfigBuilder()
        //custom settings class
        .setCustomSettingsClass(CustomSettings.class)
        //your application export id
        .setExportId(13055)
        //your application theme id
        .setThemeId(5327)
        //Customer Store name
        .setStore("googleplay")
        //platform name
        .setPlatform("timmy")
        //clock settings
        .putAdditionalSettingsRequestParameter("clock", Integer.toString(0))
        //uni setting
        .putAdditionalSettingsRequestParameter("uni", Integer.toString(1))
        //fish setting
        .putAdditionalSettingsRequestParameter("fish", Integer.toString(0))
        //do not force ads to always load
        .setDebugAlwaysLoadAds(false)
        //admob test device
        .addAdMobTestDevice("998E203F725D04B2F3E08DB8313E5974")
        //facebook test device for debug
        .addFacebookTestDevice("4af8924fd01284582ae1ac516f9b957d")
        //build
        .build()
    );

    // Picasso accepts a custom singleton only before its default one is first created, so this is
    // set in onCreate, before any screen loads images.
    Picasso.setSingletonInstance(new Picasso.Builder(this).build());

    //initialize configs
    ConfigUtils.initializeOnce(this);

    //initialize analytics
    Localytics.autoIntegrate(this);

    //advertising events listener
    TmeLib.addAdvertisingEventsListener(new TmeLocalyticsAdapter());

  }

  private class CrashListener implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    public CrashListener(Thread.UncaughtExceptionHandler exceptionHandler) {
      mPreviousHandler = exceptionHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
      Intent intent = new Intent(TB_MainApp.this, ExceptionReporterActivity.class);
      // NEW_TASK is required to start an activity from the application context; the Throwable
      // travels as a serializable extra.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("exception", e);
      startActivity(intent);
      // Hands the crash on afterwards so the previous handler can still end the process as usual.
      if (mPreviousHandler != null) {
        mPreviousHandler.uncaughtException(t, e);
      }
    }
  }
}
