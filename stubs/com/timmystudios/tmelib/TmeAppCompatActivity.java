/*
 * Stand-in for the TmeLib SDK's activity base. Settings: the JSON at the URL in the system
 * property "tmelib.settings.url" (a file: URL or one on this machine), mapped by Gson onto the
 * class given to setCustomSettingsClass and handed to the callback on the main thread; null when
 * there is no property or nothing readable, as when offline. Ads never come: a banner reports an
 * error, an interstitial closes at once, and native ads report no fill.
 */
package com.timmystudios.tmelib;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.ads.NativeAdsManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class TmeAppCompatActivity extends AppCompatActivity {
    public static final String SETTINGS_URL_PROPERTY = "tmelib.settings.url";
    private static final int NATIVE_ADS_COUNT = 10;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void getCustomSettings(final TmeResultCallback<TmeCustomSettings> callback) {
        final TmeCustomSettings settings = loadCustomSettings();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(settings);
            }
        });
    }

    private static TmeCustomSettings loadCustomSettings() {
        String url = System.getProperty(SETTINGS_URL_PROPERTY);
        TmeLib.Config config = TmeLib.getConfig();
        if (url == null || config == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            return new Gson().fromJson(reader, config.mCustomSettingsClass);
        } catch (IOException | JsonParseException e) {
            Log.w(TmeLib.TAG, "no settings from " + url, e);
            return null;
        }
    }

    public void loadBanner(final TmeBannerConfig config) {
        Log.i(TmeLib.TAG, "banner asked for at " + config.mLocation + ": none");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (config.mCallback != null) {
                    config.mCallback.onError();
                }
            }
        });
    }

    public void showInterstitial(String location, TmeInterstitialCallback callback) {
        Log.i(TmeLib.TAG, "interstitial asked for at " + location + ": none");
        callback.onClosed();
    }

    public void getFacebookNativeManager(String location, TmeResultCallback<NativeAdsManager> callback) {
        callback.onResult(new NativeAdsManager(this, location, NATIVE_ADS_COUNT));
    }
}
