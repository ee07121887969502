/*
 * Shows a fixed list of ten rows, which are filled with native ads once an ads manager supplied by
 * MainActivity has loaded them. Three private methods move the fragment between exclusive states
 * (error, loading, finished), and each one refreshes the adapter, which copies the state into
 * every row. The fragment starts in the error state. Until ads arrive, rows that have a
 * promoted-theme placeholder show that theme and forward clicks to the activity.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import java.util.ArrayList;
import java.util.List;

public class OtherApps extends Fragment implements NativeAdsManager.Listener {

    public interface Listener {
        void onPromoteThemeClicked(PromotedThemesResponse promotedTheme);
    }

    /**
     * The row count stays the same whether or not any ads or placeholders exist.
     */
    private static final int RECYCLER_AD_COUNT = 10;
    /**
     * Per-row state: placeholder is fixed at construction, and the other fields are rewritten by
     * each refresh.
     */
    private static class NativeRecyclerItem {
        public final PromotedThemesResponse placeholder;
        public NativeAd nativeAd = null;
        public boolean loading = true, error = false;
        public NativeRecyclerItem(PromotedThemesResponse placeholder) {
            this.placeholder = placeholder;
        }
    }

    // ui
    private MainActivity mActivity;
    private RecyclerView mRecycler;
    private NativesRecyclerAdapter mAdapter;

    // flags
    private boolean mStartedLoading = true, mFinishedLoading = false, mLoadingError = false;

    // loaded data
    private NativeAdsManager mNativesManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_other_apps, container, false);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be MainActivity, or this cast throws ClassCastException.
        mActivity = (MainActivity) getActivity();

        // This runs before mAdapter exists, so it only sets the flags; the adapter constructor
        // then reads them through refresh.
        onLoadingError();

        mAdapter = new NativesRecyclerAdapter();
        mRecycler.setAdapter(mAdapter);

        // If the manager delivered is null, the fragment stays in the error state and keeps
        // showing placeholders.
        mActivity.getFacebookNativeManager("OtherApps", new TmeResultCallback<NativeAdsManager>() {
            @Override
            public void onResult(NativeAdsManager nativesManager) {
                if (nativesManager != null) {
                    mNativesManager = nativesManager;
                    mNativesManager.setListener(OtherApps.this);
                    mNativesManager.loadAds();
                    onStartedLoading();
                }
            }
        });
    }

    @Override
    public void onAdsLoaded() {
        onFinishedLoading();
    }

    @Override
    public void onAdError(AdError adError) {
        onLoadingError();
    }

    private class NativesRecyclerAdapter extends RecyclerView.Adapter<NativeViewHolder> {

        // data to render on to
        private final List<NativeRecyclerItem> mItems = new ArrayList<>();

        /**
         * Placeholders cycle through the promoted themes. With three themes, the ten rows get
         * themes 0,1,2,0,1,2,0,1,2,0; with none, every placeholder is null.
         */
        public NativesRecyclerAdapter() {
            final CustomSettings customSettings = mActivity.getCustomSettings();
            int currentPlaceholder = 0;
            for (int i = 0; i < RECYCLER_AD_COUNT; ++i) {
                PromotedThemesResponse placeholder = null;
                if (customSettings != null && customSettings.promotedThemes != null && !customSettings.promotedThemes.isEmpty()) {
                    placeholder = customSettings.promotedThemes.get(currentPlaceholder % customSettings.promotedThemes.size());
                    ++currentPlaceholder;
                }
                mItems.add(new NativeRecyclerItem(placeholder));
            }
            refresh();
        }

        public void refresh() {
            for (NativeRecyclerItem item : mItems) {
                item.error = mLoadingError;
                item.loading = mStartedLoading;
                item.nativeAd = null;
                // After loading finishes, each row asks the manager for its next ad. The flag is
                // checked first, so the manager is not touched before then.
                if (mFinishedLoading && mNativesManager.getUniqueNativeAdCount() > 0) {
                    item.nativeAd = mNativesManager.nextNativeAd();
                }
            }

            // Every row may have changed, so the whole list is rebound.
            notifyDataSetChanged();
        }

        @Override
        public NativeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            return new NativeViewHolder(inflater.inflate(R.layout.view_facebook_native, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final NativeViewHolder holder, int position) {
            final NativeRecyclerItem item = mItems.get(position);

            // Clearing first keeps a recycled view from showing the content of a previous row.
            holder.hideAll();

            // Priority goes ad first, then spinner, then placeholder on error. A finished load
            // with no ads, or an error row with no placeholder, stays blank.
            if (item.nativeAd != null) { // native ad is set
                holder.showNativeAd(item.nativeAd);

            } else if (item.loading) {
                holder.progressBar.setVisibility(View.VISIBLE);

            } else if (item.error && item.placeholder != null) {

                View.OnClickListener goToItemListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onPromoteThemeClicked(item.placeholder);
                    }
                };
                holder.showPromotedTheme(item.placeholder, goToItemListener);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    /**
     * Entered after loadAds has been requested, so rows show spinners.
     */
    private void onStartedLoading() {
        mLoadingError = false;
        mStartedLoading = true;
        mFinishedLoading = false;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    private void onFinishedLoading() {
        mLoadingError = false;
        mStartedLoading = false;
        mFinishedLoading = true;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    private void onLoadingError() {
        mLoadingError = true;
        mStartedLoading = false;
        mFinishedLoading = false;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }
}
