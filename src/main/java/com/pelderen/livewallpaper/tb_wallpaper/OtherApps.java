package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.b.n;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.c_2;
import com.facebook.ads.q;
import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OtherApps extends n implements q.a_2 {

    public interface Listener {
        void onPromoteThemeClicked(PromotedThemesResponse promotedTheme);
    }

    /**
     * The list always has this many rows, each tied to a placeholder theme.
     */
    private static final int RECYCLER_AD_COUNT = 10;
    private static class NativeRecyclerItem {
        public final PromotedThemesResponse placeholder;
        public com.facebook.ads.n nativeAd = null;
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
    private q mNativesManager;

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

        mActivity = (MainActivity) getActivity();

        // Starts in the error state, so rows show promoted placeholders until ads report loaded.
        // It runs before the adapter exists, so nothing refreshes yet.
        onLoadingError();

        mAdapter = new NativesRecyclerAdapter();
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onAdsLoaded() {
        onFinishedLoading();
    }

    @Override
    public void onAdError(c_2 adError) {
        onLoadingError();
    }

    private class NativesRecyclerAdapter extends RecyclerView.a_2<NativeViewHolder> {

        // data to render on to
        private final List<NativeRecyclerItem> mItems = new ArrayList<>();

        public NativesRecyclerAdapter() {
            final CustomSettings customSettings = mActivity.getCustomSettings();
            int currentPlaceholder = 0;
            for (int i = 0; i < RECYCLER_AD_COUNT; ++i) {
                PromotedThemesResponse placeholder = null;
                if (customSettings != null && customSettings.promotedThemes != null && !customSettings.promotedThemes.isEmpty()) {
                    // Cycles through the promoted themes, so 3 themes across 10 rows give the
                    // order 0,1,2,0,1,...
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
                // Reads mNativesManager only once loading has finished, so it must be set whenever
                // onAdsLoaded can fire.
                if (mFinishedLoading && mNativesManager.b() > 0) {
                    item.nativeAd = mNativesManager.c();
                }
            }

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

            // Rows are recycled, so every section is hidden first and then only the one for the
            // current state is shown.
            holder.adRoot.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.placeHolder.setVisibility(View.GONE);

            if (item.nativeAd != null) { // native ad is set
                com.facebook.ads.n nativeAd = item.nativeAd;

                // Show all native ad assets on screen
                holder.adRoot.setVisibility(View.VISIBLE);
                holder.adChoicesContainer.addView(new com.facebook.ads.b_2(holder.itemView.getContext(), nativeAd));
                holder.adMedia.setNativeAd(nativeAd);
                holder.adCallToAction.setText(nativeAd.j());
                holder.adTitle.setText(nativeAd.g());
                holder.adSubtitle.setText(nativeAd.h());
                com.facebook.ads.n.a(nativeAd.e(), holder.adIcon);

                // Add the ad assets for user interaction (clicks, handled by Facebook)
                nativeAd.a(holder.itemView, Arrays.<View>asList(holder.adMedia, holder.adCallToAction));

            } else if (item.loading) {
                holder.progressBar.setVisibility(View.VISIBLE);

            } else if (item.error && item.placeholder != null) {

                holder.placeHolder.setVisibility(View.VISIBLE);
                holder.adRoot.setVisibility(View.VISIBLE);
                holder.adChoicesContainer.setVisibility(View.INVISIBLE);
                holder.adSubtitle.setVisibility(View.INVISIBLE);
                holder.adMedia.setVisibility(View.INVISIBLE);

                View.OnClickListener goToItemListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onPromoteThemeClicked(item.placeholder);
                    }
                };
                holder.adCallToAction.setOnClickListener(goToItemListener);
                holder.adCallToAction.setText(R.string.promoted_item_call_to_action);
                holder.placeHolder.setOnClickListener(goToItemListener);

                Picasso.with(holder.itemView.getContext())
                        .load(item.placeholder.preview_image)
                        .into(holder.placeHolder);
                Picasso.with(holder.itemView.getContext())
                        .load(item.placeholder.theme_icon)
                        .into(holder.adIcon);
                holder.adTitle.setText(item.placeholder.theme_name);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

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
