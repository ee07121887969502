/*
 * Lists hue choices as cards. onCreate builds the choice data: without a current Background it
 * uses config hue data, a string array of names and bundled drawables named "hue" plus the index;
 * with one, it turns each of the background's hues into an h, s, v Tuple, hands the list to Native
 * and resends the stored hue. getElementCount and the cards read the arrays built there, so
 * onCreate must run first. Clicking a card sends its position to native as the chosen hue and logs
 * it to analytics.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.Tuple;

public class CustomizeHue extends CustomizeFragment
{
    /**
     * The three arrays line up by card index; mPreviewList is null when the bundled drawables are
     * used instead of preview URLs.
     */
    protected HueChangerData mHueChangerData = null;
    protected String[] mNameList = null;
    protected String[] mPreviewList = null;

    @Override
    public void
    onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Background back = Utils.getCurrentBackgroundObject();

        if(back == null)
        {
            mHueChangerData = ConfigUtils.loadHueChangerData(getContext());
            mNameList = getContext().getResources().getStringArray(R.array.list_hue_entries);
            mPreviewList = null;
        }
        else
        {
            int hues_count = back.hueList.size();
            Background.Hue current_hue;

            mHueChangerData = new HueChangerData();
            // Background hues get an empty speeds array and one color value per hue: 4 hues give 4
            // Tuples, names and previews.
            mHueChangerData.speeds = new float[0];
            mHueChangerData.color_values = new Tuple[hues_count];
            mNameList = new String[hues_count];
            mPreviewList = new String[hues_count];

            for(int i = 0; i < hues_count; i++)
            {
                current_hue = back.hueList.get(i);
                mHueChangerData.color_values[i] = new Tuple(current_hue.h, current_hue.s, current_hue.v);
                mNameList[i] = current_hue.name;
                mPreviewList[i] = current_hue.preview;
            }

            Context cached_context = getContext();
            // Native gets the new hue list first, then the stored hue choice is sent again.
            Native.addHueChangerData(mHueChangerData);
            Utils.sendHueToNative(Utils.getSharedPrefs(cached_context), cached_context);
        }
    }

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup layout = Utils.castOrNull(super.onCreateView(inflater, container, savedInstanceState), ViewGroup.class);
        // If the layout isn't a ViewGroup, or has no card_view4, nothing is hidden.
        View hidden_card = ((layout == null) ? null : layout.findViewById(R.id.card_view4));

        if(hidden_card != null)
        {
            hidden_card.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    protected int
    getElementCount()
    {
        // One card per color value, so the card count equals the number of hues.
        return mHueChangerData.color_values.length;
    }

    @Override
    protected void
    customizeElement(int index)
    {
        final View final_elem = mElements.get(index);
        ImageView card_image = Utils.castOrNull(final_elem.findViewById(R.id.card_image), ImageView.class);
        TextView card_text = Utils.castOrNull(final_elem.findViewById(R.id.card_text), TextView.class);

        final_elem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void
            onClick(View v)
            {
                // The position is looked up at click time from mElements; a view not in the list
                // (-1) does nothing, and analytics gets the position as text, e.g. "2".
                int position = mElements.indexOf(v);
                if(position != -1)
                {
                    Context cached_context = getContext();
                    Utils.sendHueToNative(position, Utils.getSharedPrefs(cached_context), cached_context);
                    Analytics.tagEvent(Analytics.Event.CLICK_HUE, new Analytics.ParamValue(Analytics.Param.NAME, Integer.toString(position)));
                }
            }
        });

        if(card_image != null && card_text != null)
        {
            if(mPreviewList == null)
            {
                // Bundled previews are found by name: index 3 looks up "hue3".
                card_image.setImageResource(Utils.getDrawableIdByName(getContext(), "hue" + index));
            }
            else
            {
                Picasso.with(getContext()).load(mPreviewList[index]).placeholder(R.mipmap.logotme).into(card_image);
            }
            card_text.setText(mNameList[index]);
        }
    }
}
