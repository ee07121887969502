/*
 * Stand-in for the TmeLib SDK's interstitial callback.
 */
package com.timmystudios.tmelib;

public interface TmeInterstitialCallback {
    void onClosed();
}
