/*
 * Stand-in for the TmeLib SDK's banner callback.
 */
package com.timmystudios.tmelib;

public abstract class TmeBannerCallback {
    public abstract void onReady();

    public abstract void onError();
}
