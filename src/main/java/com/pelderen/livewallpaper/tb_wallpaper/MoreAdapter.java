/*
 * Binds a mixed list of PreviewItem and NativeItem objects to a RecyclerView and picks the view
 * type from each item's class. All native rows share the native-ad state set by the three
 * onNatives methods. Each change rebinds the whole list, so every native row switches together
 * between progress, ad and promoted theme. Clicks go to one optional listener, which is looked up
 * when the click happens.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The store grid: store items (view type 0) and full-width native rows (view type 1) that show a
 * native ad once natives are loaded, a progress bar while they load, and otherwise a promoted
 * theme.
 */
public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_PREVIEW = 0;
    public static final int VIEW_TYPE_NATIVE = 1;

    public interface OnItemClickedListener {
        void onItemClick(int viewType, Object data);

        void onPromotedThemeClicked(PromotedThemesResponse theme);
    }

    public static class PreviewItem {
        public final String title;
        public final String previewUrl;
        /** Shown under the item's image when set: the current background's preview. */
        public final String defaultPreviewUrl;
        public final Object data;

        public PreviewItem(String title, String previewUrl, String defaultPreviewUrl, Object data) {
            this.title = title;
            this.previewUrl = previewUrl;
            this.defaultPreviewUrl = defaultPreviewUrl;
            this.data = data;
        }
    }

    public static class NativeItem {
        public final PromotedThemesResponse promotedTheme;

        public NativeItem(PromotedThemesResponse promotedTheme) {
            this.promotedTheme = promotedTheme;
        }
    }

    private static class PreviewViewHolder extends RecyclerView.ViewHolder {
        final ImageView background;
        final ImageView image;
        final TextView title;

        PreviewViewHolder(View itemView) {
            super(itemView);
            background = (ImageView) itemView.findViewById(R.id.item_background);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            title = (TextView) itemView.findViewById(R.id.item_title);
        }
    }

    /**
     * Items must be PreviewItem or NativeItem, since onBindViewHolder casts to one of the two.
     */
    private List<Object> mItems = new ArrayList<>();
    private OnItemClickedListener mListener;

    private boolean mNativesLoading = false;
    private NativeAdsManager mNativesManager;

    public void setItems(List<Object> items) {
        // The list is used as passed, not copied, so later changes by the caller need another
        // notify to show.
        mItems = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    public void onNativesLoadingStarted() {
        mNativesLoading = true;
        // Clearing the manager makes native rows show the progress bar rather than an earlier set
        // of ads.
        mNativesManager = null;
        notifyDataSetChanged();
    }

    public void onNativesLoadingFinished(NativeAdsManager nativesManager) {
        mNativesLoading = false;
        mNativesManager = nativesManager;
        notifyDataSetChanged();
    }

    public void onNativesLoadingError() {
        // With no manager and no loading, native rows fall back to their promoted theme, or stay
        // empty if the item has none.
        mNativesLoading = false;
        mNativesManager = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof NativeItem ? VIEW_TYPE_NATIVE : VIEW_TYPE_PREVIEW;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_NATIVE) {
            return new NativeViewHolder(inflater.inflate(R.layout.view_facebook_native, parent, false));
        }
        return new PreviewViewHolder(inflater.inflate(R.layout.item_more, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NativeViewHolder) {
            bindNative((NativeViewHolder) holder, (NativeItem) mItems.get(position));
        } else {
            bindPreview((PreviewViewHolder) holder, (PreviewItem) mItems.get(position));
        }
    }

    private void bindPreview(PreviewViewHolder holder, final PreviewItem item) {
        Picasso picasso = Picasso.with(holder.itemView.getContext());
        // Holders are recycled, so visibility is set in both branches to clear what an earlier
        // item left.
        if (item.defaultPreviewUrl != null) {
            holder.background.setVisibility(View.VISIBLE);
            picasso.load(item.defaultPreviewUrl).into(holder.background);
        } else {
            holder.background.setVisibility(View.GONE);
        }
        // Loading into the same ImageView replaces any earlier request for it, so a recycled row
        // does not show the previous item's image.
        picasso.load(item.previewUrl).placeholder(R.mipmap.logotme).into(holder.image);
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still gets clicks.
                if (mListener != null) {
                    mListener.onItemClick(VIEW_TYPE_PREVIEW, item);
                }
            }
        });
    }

    private void bindNative(NativeViewHolder holder, final NativeItem item) {
        // Reset first because the holder may have shown an ad, progress or a theme for another
        // position.
        holder.hideAll();
        // Order of precedence: loaded ads, then loading progress, then the promoted theme; with
        // none of these the row stays fully hidden. A manager with zero ads counts as not loaded.
        if (mNativesManager != null && mNativesManager.getUniqueNativeAdCount() > 0) {
            holder.showNativeAd(mNativesManager.nextNativeAd());
        } else if (mNativesLoading) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (item.promotedTheme != null) {
            holder.showPromotedTheme(item.promotedTheme, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPromotedThemeClicked(item.promotedTheme);
                    }
                }
            });
        }
    }
}
