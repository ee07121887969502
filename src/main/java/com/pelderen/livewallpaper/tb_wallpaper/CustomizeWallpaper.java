/*
 * Manages the row of wallpaper background cards: one built-in card at index 0, plus cards added
 * when an ItemSelectedEvent arrives over EventBus and for the first two store backgrounds once the
 * custom settings load. Clicking a card whose tag is not a Background turns its displayed bitmap
 * into a texture and saves it at once. Clicking a card tagged with a Background loads its url with
 * Picasso into mLoaderBackground. onLoaderStateChanged then applies and saves the result and tells
 * the Listener. mLoadingDataInfo carries the chosen Background from the click to that callback,
 * and a click is ignored unless the loader is READY.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpapers.structs.Texture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomizeWallpaper extends CustomizeFragment implements CallbackStateLoader.OnStateChangeListener
{
    /**
     * Only index 0 has a built-in drawable; any other index throws, so customizeElement calls this
     * only in its case 0.
     */
    static public int getDefaultResId (int idx) {
        switch (idx) {
            case 0: return R.drawable.bg_1_bg_1024;
            default: throw new IllegalArgumentException("Index not valid: " + idx);
        }
    }

    /**
     * Implemented by the hosting activity and picked up in onActivityCreated; every call on it is
     * skipped when the activity does not implement it.
     */
    public interface Listener {
        void onWallpaperLoading (boolean loading);
        void onShowMoreWallpapers (CustomizeWallpaper sender);
    }

    /**
     * Picasso target for remote backgrounds; reports state changes to onLoaderStateChanged and is
     * replaced with a new instance after each success.
     */
    CallbackStateLoader mLoaderBackground = new CallbackStateLoader(this);
    /**
     * Background whose url is being loaded; set before the load starts and read on SUCCESS.
     */
    Background mLoadingDataInfo;

    private Listener mListener;

    /**
     * Reports 1 while mElements is still null.
     */
    @Override protected int getElementCount () { return (mElements != null ? mElements.size() : 1); }

    @Override
    public void onDestroy ()
    {
        // Cancels any background load still running before the fragment is torn down.
        mLoaderBackground.cancel(getContext());
        super.onDestroy();
    }

    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so events arrive only while the fragment is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach ()
    {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A Background already on a card (same object or equal url) is moved with moveElement and
     * optionally clicked. Otherwise a card is appended at index numElements; for example, with 3
     * cards the new one becomes mElements[3].
     */
    @Subscribe public void onItemSelectedEvent (ItemSelectedEvent ev)
    {
        final int numElements = getElementCount();

        Background dat = Utils.castOrNull(ev.data, Background.class);
        if (dat != null && mElements != null)
        {
            // this tag matches something...
            for (int i = 0; i < numElements; i++)
            {
                View elem = mElements.get(i);
                Background cur = Utils.castOrNull(elem.getTag(), Background.class);
                if (cur != null && (dat == cur || dat.url.equals(cur.url)))
                {
                    // we already have it up.
                    moveElement(i, numElements);
                    if (ev.autoApply)
                        elem.callOnClick();
                    return;
                }
            }

            // new item?
            addElement(numElements);
            // Guards against addElement not having grown the list.
            if (numElements < mElements.size())
            {
                View newElem = mElements.get(numElements);
                ImageView iv = Utils.castOrNull(newElem.findViewById(R.id.card_image), ImageView.class);
                TextView tv = Utils.castOrNull(newElem.findViewById(R.id.card_text), TextView.class);

                if (iv != null && tv != null)
                {
                    Picasso.with(iv.getContext()).load(ev.thumbnailUri).placeholder(R.mipmap.logotme).into(iv);
                    tv.setText(ev.name);
                    // The Background tag makes a later click take the remote-load branch instead
                    // of the local-bitmap branch.
                    newElem.setTag(ev.data);
                    if (ev.autoApply)
                        newElem.callOnClick();
                }
            }
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        TmeAppCompatActivity tmeActivity = Utils.castOrNull(getActivity(), TmeAppCompatActivity.class);
        tmeActivity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult (TmeCustomSettings settings)
            {
                CustomSettings customSettings = Utils.castOrNull(settings, CustomSettings.class);
                if (customSettings != null && customSettings.storeData != null && customSettings.storeData.bgList != null) {
                    // Adds at most the first two store backgrounds, with autoApply false so they
                    // appear without being applied.
                    for (int b = 0; b < 2 && b < customSettings.storeData.bgList.size(); b++) {
                        Background bg = customSettings.storeData.bgList.get(b);
                        onItemSelectedEvent(new ItemSelectedEvent(Uri.parse(bg.preview), bg.name, bg, false));
                    }
                }
            }
        });
        return root;
    }

    @Override
    protected void customizeElement (final int elem_i)
    {
        // Installs the click behaviour for a card; the branch is chosen at click time from the
        // card's current tag.
        final View elem = mElements.get(elem_i);
        final ImageView imageView = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
        TextView textView = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);

        elem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                String analyticsName = "";

                // do different things depending on whether this is a suggested background or a user upload bitmap
                Background bg = Utils.castOrNull(elem.getTag(), Background.class);
                if (bg == null)
                {
                    // Local path: the image view's current bitmap is converted to a texture and
                    // saved together with the card's tag.
                    final BitmapDrawable drawable = Utils.castOrNull(imageView == null ? null : imageView.getDrawable(), BitmapDrawable.class);
                    if (drawable != null) {
                        Texture texture = Utils.changeBackground(view.getContext(), drawable);
                        Utils.saveBackground(view.getContext(), elem.getTag(), texture );
                    }

                    // For the default card the tag is its Integer index, so analytics gets "0"; an
                    // untagged card also reports "0".
                    analyticsName = (elem.getTag() != null ? elem.getTag().toString() : "0");
                }
                else
                {
                    // we only allow changing the background when the loading process is not ongoing
                    if (mLoaderBackground.getState() != CallbackStateLoader.LoaderState.READY)
                        return;

                    // Must be set before the load, because the SUCCESS handler throws if it is
                    // null.
                    mLoadingDataInfo = bg;

                    if (mListener != null)
                        mListener.onWallpaperLoading(true);

                    Picasso.with(view.getContext()).load(bg.url).into(mLoaderBackground);
                    analyticsName = bg.name;
                }

                Analytics.tagEvent(Analytics.Event.CLICK_BACKGROUND, new Analytics.ParamValue(Analytics.Param.NAME, analyticsName));
            }
        });

        // Without both views the card gets no default content and no index tag.
        if (imageView == null || textView == null)
            return;

        switch (elem_i) {
            case 0:
               imageView.setImageResource( getDefaultResId(elem_i));
               textView.setText( R.string.app_name );
               break;

            default:
               break;
        }

        // The Integer tag marks this as a local-image card; a Background tag set later, as in
        // onItemSelectedEvent, replaces it.
        elem.setTag(elem_i);
    }

    @Override
    protected void onClickMore (View view)
    {
        if (mListener != null)
            mListener.onShowMoreWallpapers(this);
    }

    @Override
    public void onLoaderStateChanged (CallbackStateLoader.LoaderState oldState, CallbackStateLoader.LoaderState newState)
    {
        // Acts only on terminal states; other transitions fall to default and do nothing.
        switch (newState)
        {
            case SUCCESS:
                // the loading background must have been set before loading
                if (mLoadingDataInfo == null)
                    throw new IllegalStateException();

                Context ctx = getContext();
                SharedPreferences preferences = Utils.getSharedPrefs(ctx);
                // Resets the hue to the default from the string resource, which must parse as an
                // integer.
                Utils.sendHueToNative(Integer.valueOf(ctx.getResources().getString(R.string.hue_default)), preferences, ctx);

                // Builds the texture from the loaded drawable and saves it with the Background
                // that was recorded at click time.
                Texture texture = Utils.changeBackground(getContext(), mLoaderBackground.getDrawable(getContext()));
                Utils.saveBackground(getContext(), mLoadingDataInfo, texture);

                if (mListener != null)
                    mListener.onWallpaperLoading(false);

                // create a new loader, so we don't call this the next time
                mLoaderBackground = new CallbackStateLoader(this);
                break;

            case CANCELLED:
            // CANCELLED and FAILED only clear the loading indicator; the loader is not replaced,
            // and control falls through to the empty default.
            case FAILED:
                if (mListener != null)
                    mListener.onWallpaperLoading(false);
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // mListener stays null unless the activity implements Listener.
        if (getActivity() instanceof Listener)
            mListener = (Listener) getActivity();
    }
}
