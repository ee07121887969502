/*
 * Hosts the customization pages and answers their callbacks. The three loading callbacks show or
 * hide one shared progress bar. The four show-more callbacks open the store fragment of the
 * matching type, and two of them log an analytics event first.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.view.View;
import android.widget.ProgressBar;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;

public class MainActivity extends BaseMainActivity
        implements
        CustomizeAutoParticle.Listener,
        CustomizeClockHands.Listener,
        CustomizeManualParticle.Listener,
        CustomizeWallpaper.Listener {

    /**
     * Called with true when loading starts and false when it ends. GONE, unlike INVISIBLE, also
     * frees the bar's layout space.
     */
    @Override
    public void onClockHandsLoading(boolean loading) {
        // If no progress bar is found, the callback does nothing; each loading callback repeats
        // this same lookup.
        ProgressBar progressBar = Utils.castOrNull(findViewById(R.id.progress_bar), ProgressBar.class);
        if (progressBar != null) {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAutoParticleLoading(boolean loading) {
        ProgressBar progressBar = Utils.castOrNull(findViewById(R.id.progress_bar), ProgressBar.class);
        if (progressBar != null) {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onShowMoreParticles(CustomizeManualParticle customizeManualParticle) {
        // Unlike the background and clock-hand callbacks, this one and the auto-particle callback
        // log no analytics event.
        showStoreFragment(StoreFragment.STORE_TYPE_MANUAL_PARTICLES);
    }

    @Override
    public void onShowMoreAutoParticles(CustomizeAutoParticle customizeAutoParticle) {
        showStoreFragment(StoreFragment.STORE_TYPE_AUTO_PARTICLES);
    }

    @Override
    public void onShowMoreWallpapers(CustomizeWallpaper customizeWallpaper) {
        Analytics.tagEvent(Analytics.Event.VIEW_MORE_BACKGROUNDS);
        showStoreFragment(StoreFragment.STORE_TYPE_BACKGROUNDS);
    }

    @Override
    public void onShowMoreClockHands(CustomizeClockHands customizeClockHands) {
        Analytics.tagEvent(Analytics.Event.VIEW_MORE_CLOCK_HANDS);
        showStoreFragment(StoreFragment.STORE_TYPE_CLOCK_HANDS);
    }

    @Override
    public void onWallpaperLoading(boolean loading) {
        ProgressBar progressBar = Utils.castOrNull(findViewById(R.id.progress_bar), ProgressBar.class);
        if (progressBar != null) {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
