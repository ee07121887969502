/*
 * Runs the app's one screen. onCreate puts the start page in main_container, asks for the remote
 * settings asynchronously, and starts the rate-notification service until that notification is
 * flagged as shown. Continuing from the start page swaps in the pager, and the store is added on
 * top of it with a back-stack entry. Back first pops that entry, then offers the press to the
 * pager, and only then takes the default path. A promoted theme is tagged for analytics before its
 * link is opened in a viewer.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.OtherApps;
import com.pelderen.livewallpaper.tb_wallpaper.PagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.RateNotificationService;
import com.pelderen.livewallpaper.tb_wallpaper.StartPageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.StoreFragment;
import com.pelderen.livewallpaper.tb_wallpaper.UiUtils;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

/**
 * Hosts the start page, then the customize pager, with the store over it when opened.
 */
public class BaseMainActivity extends TmeAppCompatActivity
        implements StartPageFragment.Listener, OtherApps.Listener {

    public static final String FRAGMENT_TAG_PAGER = "FRAGMENT_TAG_PAGER";
    public static final String FRAGMENT_TAG_STORE = "FRAGMENT_TAG_STORE";
    public static final String PROMOTED_LOCATION_OTHER_APPS = "Other Apps";

    private CustomSettings mCustomSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The callback may arrive after onCreate returns. Until it does, getCustomSettings returns
        // null, and a settings object of another type also leaves it null through castOrNull.
        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings settings) {
                mCustomSettings = Utils.castOrNull(settings, CustomSettings.class);
            }
        });

        // On a recreate the fragment manager restores the current fragments itself, so replacing
        // here would throw away a restored pager or store.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new StartPageFragment())
                    .commit();
        }

        if (!UiUtils.isRateNotificationShown(this)) {
            startService(new Intent(this, RateNotificationService.class));
        }
    }

    /**
     * The remote settings, or null until they came.
     */
    public CustomSettings getCustomSettings() {
        return mCustomSettings;
    }

    @Override
    public void onContinueFromStartPage() {
        // commitAllowingStateLoss lets the switch go through even when it arrives after the state
        // was saved. The cost is that the switch is lost if the activity is later restored from
        // that state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new PagerFragment(), FRAGMENT_TAG_PAGER)
                .commitAllowingStateLoss();
    }

    /**
     * Adds the store over the pager, so the customize pages stay and receive its selection.
     */
    public void showStoreFragment(int storeType) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, StoreFragment.newInstance(storeType), FRAGMENT_TAG_STORE)
                .addToBackStack(FRAGMENT_TAG_STORE)
                .commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The store is the only thing this class puts on the back stack, so a pending entry means
        // back should close the store.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        PagerFragment pager = Utils.castOrNull(fragmentManager.findFragmentByTag(FRAGMENT_TAG_PAGER), PagerFragment.class);
        // Back takes the default path, which finishes the activity, when there is no pager (as on
        // the start page) or when customOnBackPressed returns true.
        if (pager == null || pager.customOnBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPromoteThemeClicked(PromotedThemesResponse promotedTheme) {
        goToPromotedItem(promotedTheme, PROMOTED_LOCATION_OTHER_APPS);
    }

    public void goToPromotedItem(PromotedThemesResponse theme, String location) {
        Analytics.tagEvent(Analytics.Event.CLICK_PROMOTED_THEME,
                new Analytics.ParamValue(Analytics.Param.LOCATION, location),
                new Analytics.ParamValue(Analytics.Param.NAME, theme.theme_name));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theme.theme_link)));
    }
}
