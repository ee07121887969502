/*
 * Shows store items in a two-column RecyclerView grid fed by MoreAdapter. Preview items take one
 * column and native ad items fill a whole row, as decided by StoreSpanSizeLookup. onCreate reads
 * the store type from the fragment arguments. FacebookNativesListener passes native-ad load
 * results to a StoreFragment's adapter while holding that fragment only weakly.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.pelderen.livewallpaper.tb_wallpaper.MoreAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.StoreFragment;

import java.lang.ref.WeakReference;

public class BaseStoreFragment extends Fragment {

    public static final String ARG_STORE_TYPE = "StoreType";

    public static final int STORE_TYPE_BACKGROUNDS = 1;


    protected int mStoreType;
    protected MoreAdapter mAdapter;

    protected NativeAdsManager mNativesManager;

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments. getInt returns 0 when ARG_STORE_TYPE is absent, and 0 matches no
        // store type defined here.
        mStoreType = getArguments().getInt(ARG_STORE_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_store, container, false);

        GridLayoutManager lm = new GridLayoutManager(getContext(), 2);
        lm.setSpanSizeLookup(new StoreSpanSizeLookup());

        mAdapter = new MoreAdapter();

        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view_more);
        rv.setLayoutManager(lm);
        rv.setAdapter(mAdapter);

        return root;
    }

    // endregion

    // region Facebook Callback

    public static class FacebookNativesListener implements NativeAdsManager.Listener {
        /**
         * A weak reference lets a pending ad load end without keeping the fragment alive;
         * callbacks that arrive after the fragment is collected are dropped.
         */
        private final WeakReference<StoreFragment> mFragmentRef;

        public FacebookNativesListener(StoreFragment fragment) {
            mFragmentRef = new WeakReference<StoreFragment>(fragment);
        }

        @Override
        public void onAdsLoaded() {
            StoreFragment fragment = mFragmentRef.get();
            if (fragment == null)
                return;

            fragment.mAdapter.onNativesLoadingFinished(fragment.mNativesManager);
        }

        @Override
        public void onAdError(AdError adError) {
            StoreFragment fragment = mFragmentRef.get();
            if (fragment == null)
                return;

            fragment.mAdapter.onNativesLoadingError();
        }
    }

    // endregion

    // region Inner Types

    private class StoreSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            int result;
            // a preview takes one column, a native row spans the full row
            switch (mAdapter.getItemViewType(position)) {
                case MoreAdapter.VIEW_TYPE_PREVIEW:
                    result = 1;
                    break;
                case MoreAdapter.VIEW_TYPE_NATIVE:
                    result = 2;
                    break;

                default:
                    throw new IllegalStateException("at pos " + position);
            }

            return result;
        }
    }

    // endregion
}
