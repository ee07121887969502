/*
 * Shows a row of cards for particle packs of type "auto". The first card is a built-in default,
 * and more cards arrive as ItemSelectedEvent posts over EventBus, some of them replayed in
 * onCreateView from the first two "auto" entries of the custom settings. Clicking a card with a
 * Particle tag starts one CallbackStateLoader per pack image through Picasso, and
 * onLoaderStateChanged waits until every loader has succeeded before it turns the drawables into
 * textures and saves them. mParticleLoaders is the shared state that marks a load in progress, and
 * onDestroy cancels any loaders still pending. A host activity that implements Listener hears when
 * loading starts and stops and when "more" is clicked.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Particle;
import com.pelderen.livewallpapers.structs.Texture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomizeAutoParticle extends CustomizeFragment implements CallbackStateLoader.OnStateChangeListener
{
    /**
     * Set in onActivityCreated only when the activity implements Listener, so it can stay null and
     * every use checks it first.
     */
    private Listener mListener;
    /**
     * Non-null only while a pack is loading. A click while it is set is ignored, so only one pack
     * loads at a time. It is reset to null once the load succeeds, fails or is cancelled.
     */
    CallbackStateLoader[] mParticleLoaders = null;
    /**
     * The Particle whose images are loading, saved together with the textures on success; it is
     * only overwritten by the next click, never cleared.
     */
    Particle mLoadingDataInfo;

    /**
     * onAutoParticleLoading gets true when a pack load starts and false when it succeeds, fails,
     * is cancelled or the fragment detaches.
     */
    public interface Listener
    {
        void onShowMoreAutoParticles(CustomizeAutoParticle owner);
        void onAutoParticleLoading(boolean loading);
    }

    @Override
    protected int
    getElementCount()
    {
        // Before any elements exist the count is 1, the default card, which matches the single
        // index getDefaultResId accepts; afterwards cards added by events are counted too, e.g.
        // default plus two added gives 3.
        return (mElements != null) ? mElements.size() : 1;
    }

    /**
     * Maps the default card's index to its star drawable; only 0 is valid and any other index
     * throws.
     */
    public static @DrawableRes int
    getDefaultResId(int i)
    {
        switch(i)
        {
            case 0: return R.drawable.auto_res_star_1_file;
        }

        throw new IllegalArgumentException("Index not valid: " + i);
    }

    @Override
    public void
    onDestroy()
    {
        // Cancels each loader of a pack that is still loading, reading the context once for all of
        // them.
        if(mParticleLoaders != null)
        {
            final Context CACHED_CONTEXT = getContext();
            for(CallbackStateLoader cbsloader: mParticleLoaders)
            {
                cbsloader.cancel(CACHED_CONTEXT);
            }
        }

        super.onDestroy();
    }

    @Override
    public void
    onAttach(Context context)
    {
        super.onAttach(context);
        // Registered on attach and unregistered on detach, so selection events reach this fragment
        // only while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void
    onDetach()
    {
        super.onDetach();
        EventBus.getDefault().unregister(this);

        // Sends false whether or not a pack was loading, so the host is not left showing a loading
        // state.
        if(mListener != null)
        {
            mListener.onAutoParticleLoading(false);
        }
    }


    /**
     * Adds a card for a chosen pack or reuses the card already showing it; events whose data isn't
     * a Particle, or that come before mElements exists, are ignored.
     */
    @Subscribe
    public void
    onItemSelectedEvent(ItemSelectedEvent event)
    {
        int size = getElementCount();
        Particle info = Utils.castOrNull(event.data, Particle.class);
        if(info != null && mElements != null)
        {
            View found;
            Particle fixed_info;
            for(int i = 0; i < size; i++)
            {
                found = mElements.get(i);
                fixed_info = Utils.castOrNull(found.getTag(), Particle.class);
                // Matching by identity or equal preview URL keeps the same pack from getting a
                // second card when it comes as a different object.
                if(fixed_info != null && (info == fixed_info || info.preview.equals(fixed_info.preview)))
                {
                    // A found card is passed to moveElement instead of being duplicated, and with
                    // autoApply it is clicked so its load starts at once.
                    this.moveElement(i, size);
                    if(event.autoApply)
                    {
                        found.callOnClick();
                    }
                    return;
                }
            }

            // The new card is appended at the old count, so with 3 cards it is index 3 and
            // mElements.get(size) returns it.
            this.addElement(size);
            View added = mElements.get(size);
            ImageView image = Utils.castOrNull(added.findViewById(R.id.card_image), ImageView.class);
            TextView text = Utils.castOrNull(added.findViewById(R.id.card_text), TextView.class);

            if(image != null && text != null)
            {
                // The tag gets the Particle that the card's click listener reads when the card is
                // clicked.
                Picasso.with(image.getContext()).load(event.thumbnailUri).placeholder(R.mipmap.logotme).into(image);
                text.setText(event.name);
                added.setTag(event.data);
                if(event.autoApply)
                {
                    added.callOnClick();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Replays up to two "auto" particles from the activity's custom settings as select events
        // so they show as cards.
        TmeAppCompatActivity activity = Utils.castOrNull(getActivity(), TmeAppCompatActivity.class);
        activity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>()
        {
            @Override
            public void onResult(TmeCustomSettings data)
            {
                CustomSettings settings = Utils.castOrNull(data, CustomSettings.class);
                if(settings != null && settings.storeData != null && settings.storeData.particleList != null)
                {
                    // simulate the user selecting the first 2 "auto" particles
                    Particle examinee;
                    // Entries of other types are skipped without counting: for types [auto, other,
                    // auto, auto] events go out for indices 0 and 2, then the loop breaks.
                    for(int i = 0, max_pref_values = 2, pref_values_applied = 0; i < settings.storeData.particleList.size(); i++)
                    {
                        examinee = settings.storeData.particleList.get(i);
                        if("auto".equalsIgnoreCase(examinee.typeName))
                        {
                            // autoApply is false, so these cards are only added and no image loads
                            // start.
                            onItemSelectedEvent(new ItemSelectedEvent(
                                    Uri.parse(examinee.preview),
                                    examinee.name, examinee,
                                    false));
                            if(++pref_values_applied >= max_pref_values)
                            {
                                break;
                            }
                        }
                    }
                }
            }
        });

        return layout;
    }

    @Override
    protected void
    customizeElement(final int index)
    {
        final View final_elem = mElements.get(index);
        final ImageView card_image = Utils.castOrNull(final_elem.findViewById(R.id.card_image), ImageView.class);
        final TextView card_text = Utils.castOrNull(final_elem.findViewById(R.id.card_text), TextView.class);

        final_elem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag is read at click time, so a Particle set later by onItemSelectedEvent is
                // used.
                Particle data = Utils.castOrNull(final_elem.getTag(), Particle.class);
                if(data == null)
                {
                    Utils.restoreUnifiedParticleImages(CustomizeAutoParticle.this.getContext());
                }
                else if(CustomizeAutoParticle.this.mParticleLoaders == null)
                {
                    // One loader per image: a pack with 3 images gets 3 loaders, and all exist
                    // before any load begins so the all-succeeded check sees the whole array.
                    int loads_needed = data.imageList.size();
                    CustomizeAutoParticle.this.mParticleLoaders = new CallbackStateLoader[loads_needed];
                    for(int i = 0; i < CustomizeAutoParticle.this.mParticleLoaders.length; i++)
                    {
                        CustomizeAutoParticle.this.mParticleLoaders[i] =
                                new CallbackStateLoader(CustomizeAutoParticle.this);
                    }

                    // start loading the new textures
                    CustomizeAutoParticle.this.mLoadingDataInfo = data;
                    if(CustomizeAutoParticle.this.mListener != null)
                    {
                        CustomizeAutoParticle.this.mListener.onAutoParticleLoading(true);
                    }
                    for(int i = 0; i < loads_needed; i++)
                    {
                        // Each loader is the Picasso target and reports its state changes back
                        // through onLoaderStateChanged.
                        Picasso.with(CustomizeAutoParticle.this.getContext()).load(data.imageList.get(i)).into(CustomizeAutoParticle.this.mParticleLoaders[i]);
                    }
                }
            }
        });

        if(card_image != null && card_text != null)
        {
            card_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Background back = Utils.getCurrentBackgroundObject();

            if(back != null)
            {
                // Picasso keeps only a weak reference to a Target, so the image's tag holds this
                // one until the load ends and clears it in both outcomes.
                Target bg_target = new Target()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        BitmapDrawable as_drawable = new BitmapDrawable(card_image.getResources(), bitmap);

                        // setBackground exists only from API 16 (JELLY_BEAN); older versions need
                        // setBackgroundDrawable.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        {
                            card_image.setBackgroundDrawable(as_drawable);
                        }
                        else
                        {
                            card_image.setBackground(as_drawable);
                        }
                        card_image.setTag(null);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable)
                    {
                        card_image.setTag(null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable)
                    {

                    }
                };
                card_image.setTag(bg_target);
                Picasso.with(card_image.getContext()).load(back.preview).into(bg_target);
            }
            else
            {
                /* load default image */
                card_image.setBackgroundResource(R.drawable.bg_1_bg_1024);
            }

            switch(index)
            {
                case 0: card_image.setImageResource(getDefaultResId(index));
                    card_text.setText(R.string.app_name);
                break;
            }
        }
    }

    @Override
    protected void
    onClickMore(View clicked)
    {
        if(mListener != null)
        {
            // Passes itself so the host knows which fragment asked for more packs.
            mListener.onShowMoreAutoParticles(this);
        }
    }

    @Override
    public void
    onLoaderStateChanged(CallbackStateLoader.LoaderState old_state, CallbackStateLoader.LoaderState new_state)
    {
        if(new_state == CallbackStateLoader.LoaderState.SUCCESS)
        {
            // an image of a pack whose load already ended
            if(mParticleLoaders == null)
            {
                return;
            }
            // A pack load sets mLoadingDataInfo before its loads start, so it being null here
            // breaks that order and throws.
            if(mLoadingDataInfo == null)
            {
                throw new IllegalStateException();
            }

            // Each success but the last returns here: with 2 of 3 loaders done nothing happens
            // yet.
            for(CallbackStateLoader cbsloader: mParticleLoaders)
            {
                if(cbsloader.getState() != CallbackStateLoader.LoaderState.SUCCESS)
                {
                    return;
                }
            }

            Context cached_context = getContext();
            BitmapDrawable[] created_drawables = new BitmapDrawable[mParticleLoaders.length];
            for(int i = 0; i < mParticleLoaders.length; i++)
            {
                created_drawables[i] = mParticleLoaders[i].getDrawable(cached_context);
            }

            // The drawables follow the order of the pack's imageList; they become renderer
            // textures, saved together with the Particle.
            Texture[] renderer_textures = Utils.changeUnifiedParticleImages(created_drawables);
            Utils.saveUnifiedParticles(cached_context, mLoadingDataInfo, renderer_textures);

            if(mListener != null)
            {
                mListener.onAutoParticleLoading(false);
            }
            // Cleared last so the next click can start a new pack load.
            mParticleLoaders = null;
        }
        else if(new_state == CallbackStateLoader.LoaderState.FAILED ||
                new_state == CallbackStateLoader.LoaderState.CANCELLED)
        {
            if(mListener != null)
            {
                mListener.onAutoParticleLoading(false);
            }
            // One lost image ends the pack's load, so the next click can start a new one.
            mParticleLoaders = null;
        }
    }

    @Override
    public void
    onActivityCreated(Bundle savedState)
    {
        super.onActivityCreated(savedState);
        // A host that doesn't implement Listener leaves mListener null and gets no callbacks.
        if(getActivity() instanceof Listener)
        {
            mListener = (Listener) getActivity();
        }
    }
}
