/*
 * Stand-in for the Facebook Audience Network's AdChoices badge: an empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    /**
     * Draws nothing, unlike the SDK's view, which shows the AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
    }
}
