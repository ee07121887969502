package com.pelderen.livewallpaper.tb_wallpaper;

import com.pelderen.livewallpaper.analytics.Analytics;

/**
 * One step of the customize pager: its button, the page it shows and where, its interstitial
 * location, its footer text and the event sent when it is first reached.
 */
public class PageInfo {
    /**
     * All fields are final and set only in the constructor, so a PageInfo never changes after it
     * is built.
     */
    private final int mResId;
    private final Class<?> mFragmentClass;
    private final int mDestination;
    private final String mInterstitialLocation;
    private final int mFooterTextId;
    private final Analytics.Event mAnalyticsEvent;

    /**
     * No argument is checked: a null class, location or event is stored as given and handed back
     * by its getter.
     */
    public PageInfo(int resId, Class<?> fragmentClass, int destination, String interstitialLocation,
                    int footerTextId, Analytics.Event analyticsEvent) {
        mResId = resId;
        mFragmentClass = fragmentClass;
        mDestination = destination;
        mInterstitialLocation = interstitialLocation;
        mFooterTextId = footerTextId;
        mAnalyticsEvent = analyticsEvent;
    }

    public int getResId() {
        return mResId;
    }

    public Class<?> getFragmentClass() {
        return mFragmentClass;
    }

    public int getDestination() {
        return mDestination;
    }

    public String getInterstitialLocation() {
        return mInterstitialLocation;
    }

    public int getFooterTextId() {
        return mFooterTextId;
    }

    public Analytics.Event getAnalyticsEvent() {
        return mAnalyticsEvent;
    }
}
