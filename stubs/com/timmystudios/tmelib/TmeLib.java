/*
 * Stand-in for the TmeLib ad and remote-settings SDK, which no registry serves. It keeps the
 * configuration, and answers settings requests from the JSON at the URL in the system property
 * "tmelib.settings.url" (see TmeAppCompatActivity). Ads are not rebuilt.
 */
package com.timmystudios.tmelib;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the last Config given to initialize is kept, and until then settings load as null. The
 * advertising listener, ad flags and test devices are only logged or dropped, because ads are not
 * rebuilt in this stub.
 */
public class TmeLib {
    static final String TAG = "TmeLib";

    private static Config sConfig;

    public static void initialize(Application application, Config config) {
        sConfig = config;
        Log.i(TAG, "initialized: export " + config.mExportId + ", theme " + config.mThemeId + ", store "
                + config.mStore + ", platform " + config.mPlatform + ", parameters " + config.mParameters);
    }

    static Config getConfig() {
        return sConfig;
    }

    public static void addAdvertisingEventsListener(TmeLocalyticsAdapter listener) {
        Log.i(TAG, "advertising events listener added: " + listener);
    }

    public static class Config {
        Class<? extends TmeCustomSettings> mCustomSettingsClass = TmeCustomSettings.class;
        int mExportId;
        int mThemeId;
        String mStore;
        String mPlatform;
        final Map<String, String> mParameters = new HashMap<>();
    }

    public static class ConfigBuilder {
        private final Config mConfig = new Config();

        public ConfigBuilder setCustomSettingsClass(Class<? extends TmeCustomSettings> settingsClass) {
            mConfig.mCustomSettingsClass = settingsClass;
            return this;
        }

        public ConfigBuilder setExportId(int exportId) {
            mConfig.mExportId = exportId;
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            mConfig.mThemeId = themeId;
            return this;
        }

        public ConfigBuilder setStore(String store) {
            mConfig.mStore = store;
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            mConfig.mPlatform = platform;
            return this;
        }

        public ConfigBuilder putAdditionalSettingsRequestParameter(String key, String value) {
            mConfig.mParameters.put(key, value);
            return this;
        }

        /** Ads never come from this stand-in, so the ad settings below change nothing. */
        public ConfigBuilder setDebugAlwaysLoadAds(boolean alwaysLoadAds) {
            return this;
        }

        public ConfigBuilder addAdMobTestDevice(String deviceId) {
            return this;
        }

        public ConfigBuilder addFacebookTestDevice(String deviceId) {
            return this;
        }

        public Config build() {
            return mConfig;
        }
    }
}
