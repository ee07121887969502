/*
 * Stand-in for the TmeLib SDK's banner request: where the banner goes and whom to tell.
 */
package com.timmystudios.tmelib;

import android.view.ViewGroup;

public class TmeBannerConfig {
    String mLocation;
    ViewGroup mContainer;
    TmeBannerCallback mCallback;

    public TmeBannerConfig setLocation(String location) {
        mLocation = location;
        return this;
    }

    public TmeBannerConfig setContainer(ViewGroup container) {
        mContainer = container;
        return this;
    }

    public TmeBannerConfig setCallback(TmeBannerCallback callback) {
        mCallback = callback;
        return this;
    }
}
