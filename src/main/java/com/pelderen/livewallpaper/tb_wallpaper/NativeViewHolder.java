/*
 * Holds the views of one native row and switches them between three modes: an ad filled from a
 * NativeAd, a lone progress bar, or a promoted theme drawn into the ad layout with its ad-only
 * parts hidden. Callers call hideAll first and then one show method, since neither show method
 * hides the progress bar or the other mode's placeholder.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

/**
 * A row of view_facebook_native: a native ad, a progress bar while ads load, or a promoted theme
 * in the ad's place.
 */
public class NativeViewHolder extends RecyclerView.ViewHolder {
    /**
     * adRoot is used both for ads and for promoted themes.
     */
    public final View adRoot;
    public final ProgressBar progressBar;
    public final ImageView placeHolder;
    public final ViewGroup adChoicesContainer;
    public final MediaView adMedia;
    public final Button adCallToAction;
    public final TextView adTitle;
    public final TextView adSubtitle;
    public final ImageView adIcon;

    public NativeViewHolder(View itemView) {
        super(itemView);
        adRoot = itemView.findViewById(R.id.ad_root);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        placeHolder = (ImageView) itemView.findViewById(R.id.place_holder);
        adChoicesContainer = (ViewGroup) itemView.findViewById(R.id.ad_choices_container);
        adMedia = (MediaView) itemView.findViewById(R.id.ad_media);
        adCallToAction = (Button) itemView.findViewById(R.id.ad_call_to_action);
        adTitle = (TextView) itemView.findViewById(R.id.ad_title);
        adSubtitle = (TextView) itemView.findViewById(R.id.ad_subtitle);
        adIcon = (ImageView) itemView.findViewById(R.id.ad_icon);
    }

    public void hideAll() {
        // Only the three top-level parts are hidden; parts inside adRoot keep the visibility the
        // last show method gave them.
        adRoot.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        placeHolder.setVisibility(View.GONE);
    }

    public void showNativeAd(NativeAd nativeAd) {
        // Show all native ad assets on screen
        adRoot.setVisibility(View.VISIBLE);
        adChoicesContainer.addView(new AdChoicesView(itemView.getContext(), nativeAd));
        adMedia.setNativeAd(nativeAd);
        // Text and the call-to-action label come straight from the ad; the icon is downloaded and
        // set by the SDK helper.
        adCallToAction.setText(nativeAd.getAdCallToAction());
        adTitle.setText(nativeAd.getAdTitle());
        adSubtitle.setText(nativeAd.getAdSubtitle());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

        // Add the ad assets for user interaction (clicks, handled by Facebook)
        nativeAd.registerViewForInteraction(itemView, Arrays.<View>asList(adMedia, adCallToAction));
    }

    public void showPromotedTheme(PromotedThemesResponse theme, View.OnClickListener goToItemListener) {
        placeHolder.setVisibility(View.VISIBLE);
        adRoot.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the ad layout's spacing, so a promoted-theme row has
        // the same shape as an ad row.
        adChoicesContainer.setVisibility(View.INVISIBLE);
        adSubtitle.setVisibility(View.INVISIBLE);
        adMedia.setVisibility(View.INVISIBLE);

        // The button and the large image both open the theme through the same listener.
        adCallToAction.setOnClickListener(goToItemListener);
        adCallToAction.setText(R.string.promoted_item_call_to_action);
        placeHolder.setOnClickListener(goToItemListener);

        // Images load asynchronously while theme_name is set at once, so the title can appear
        // before the pictures.
        Picasso.with(itemView.getContext())
                .load(theme.preview_image)
                .into(placeHolder);
        Picasso.with(itemView.getContext())
                .load(theme.theme_icon)
                .into(adIcon);
        adTitle.setText(theme.theme_name);
    }
}
