/*
 * Stand-in for the Facebook Audience Network's native ad. The ads stand-in never fills, so no
 * NativeAd is ever made; it holds the members that the app's code calls.
 */
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd {
    public static class Image {
    }

    private final String mTitle;
    private final String mSubtitle;
    private final String mCallToAction;
    private final Image mIcon;

    public NativeAd(String title, String subtitle, String callToAction, Image icon) {
        mTitle = title;
        mSubtitle = subtitle;
        mCallToAction = callToAction;
        mIcon = icon;
    }

    public String getAdTitle() {
        return mTitle;
    }

    public String getAdSubtitle() {
        return mSubtitle;
    }

    public String getAdCallToAction() {
        return mCallToAction;
    }

    public Image getAdIcon() {
        return mIcon;
    }

    /**
     * Clears the view instead of downloading the image as the SDK does.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
