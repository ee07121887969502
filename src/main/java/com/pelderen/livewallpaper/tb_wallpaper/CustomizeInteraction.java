/*
 * Shows four toggle cards, Water, Rain, Stars and the lightning effect, each with a switch bound
 * to a boolean shared preference and a GLPreview. Flipping a switch, or tapping the card's static
 * image, writes that preference and logs analytics. The preference listener registered in onCreate
 * then pushes every interaction setting to native code and resets the preview modes. Cards are
 * matched by index 0 to 3 in customizeElement, onCheckedChanged and setElementsPreviewSettings, so
 * all three must keep the same order. onDestroy stops fake touch and destroys each preview's
 * renderer.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;

public class CustomizeInteraction extends CustomizeFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener,
        CompoundButton.OnCheckedChangeListener
{
    @Override
    public void
    onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fragment itself is the listener, which matters because SharedPreferences keeps
        // listeners only by weak reference.
        Utils.getSharedPrefs(getContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void
    onDestroy()
    {
        // Unregistered before the previews are torn down, since a change callback calls
        // setElementsPreviewSettings, which uses them.
        Utils.getSharedPrefs(getContext()).unregisterOnSharedPreferenceChangeListener(this);

        for(View v: mElements)
        {
            GLPreview preview = Utils.castOrNull(v.findViewById(R.id.card_preview), GLPreview.class);
            if(preview != null)
            {
                // Fake touch is turned off before the preview's renderer is destroyed.
                preview.setFakeTouch(false);
                Utils.destroyRendererByReferrer(preview);
            }

        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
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
        // Fixed at four to match the four cases below; setElementsPreviewSettings reads indices 0
        // to 3 directly.
        return 4;
    }

    @Override
    protected View
    createElement(LayoutInflater inflater, ViewGroup parent, int index)
    {
        // Cards use the toggle layout that holds the switch, static image and preview.
        return createElement(inflater, parent, index, R.layout.card_holder_toggle);
    }

    @Override
    protected void
    customizeElement(int index)
    {
        final View final_elem = mElements.get(index);

        ImageView card_image = Utils.castOrNull(final_elem.findViewById(R.id.static_preview), ImageView.class);
        ImageView card_hand = Utils.castOrNull(final_elem.findViewById(R.id.card_hand), ImageView.class);
        TextView text = Utils.castOrNull(final_elem.findViewById(R.id.card_text), TextView.class);
        final SwitchCompat switchButton = Utils.castOrNull(final_elem.findViewById(R.id.switch_btn), SwitchCompat.class);
        GLPreview preview = Utils.castOrNull(final_elem.findViewById(R.id.card_preview), GLPreview.class);

        Context context = getContext();
        SharedPreferences shared_prefs = Utils.getSharedPrefs(context);

        // Each switch is set from its preference before the listener is attached, so the initial
        // state does not fire onCheckedChanged and write the preference back.
        switch (index)
        {
            case 0:
            {
                boolean is_water_enabled = Utils.isWaterEnabled(shared_prefs, context);
                if(switchButton != null)
                {
                    switchButton.setChecked(is_water_enabled);
                    switchButton.setOnCheckedChangeListener(this);
                }
                if(preview != null)
                {
                    // The water preview shows touch ripples driven by simulated touch, while real
                    // touch on the card is disabled.
                    preview.previewWaterTouch(true);
                    preview.setFakeTouch(true);
                    preview.enableTouch(false);
                }
                if(card_image != null)
                {
                    card_image.setImageResource(R.drawable.preview_static_water);
                    // Tapping the static image toggles the switch, which then goes through
                    // onCheckedChanged like a direct switch tap.
                    card_image.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void
                        onClick(View v)
                        {
                            if (switchButton != null)
                            {
                                switchButton.toggle();
                            }
                        }
                    });
                }
                if(text != null)
                {
                    text.setText("Water");
                }
            }
            break;

            case 1:
            {
                boolean is_autodrop_enabled = Utils.isAutodropEnabled(shared_prefs, context);
                if(switchButton != null)
                {
                    switchButton.setChecked(is_autodrop_enabled);
                    switchButton.setOnCheckedChangeListener(this);
                }
                if(preview != null)
                {
                    preview.previewRandomWaterDrops(true);
                    preview.enableTouch(false);
                }
                if(card_image != null)
                {
                    card_image.setImageResource(R.drawable.preview_static_rain);
                    card_image.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (switchButton != null)
                            {
                                switchButton.toggle();
                            }
                        }
                    });
                }

                if(card_hand != null)
                {
                    // Only the Rain card hides its hand image; INVISIBLE keeps its layout space.
                    card_hand.setVisibility(View.INVISIBLE);
                }
                if(text != null)
                {
                    text.setText("Rain");
                }
            }
            break;

            case 2:
            {
                boolean is_touch_enabled = Utils.isTouchEnabled(shared_prefs, context);
                if(switchButton != null)
                {
                    switchButton.setChecked(is_touch_enabled);
                    switchButton.setOnCheckedChangeListener(this);
                }
                if(preview != null)
                {
                    preview.previewRandomWaterDrops(false);
                    preview.setFakeTouch(true);
                    preview.enableTouch(false);
                }
                if(card_image != null)
                {
                    card_image.setImageResource(R.drawable.preview_static_stars);
                    card_image.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (switchButton != null)
                            {
                                switchButton.toggle();
                            }
                        }
                    });
                }
                if(text != null)
                {
                    text.setText("Stars");
                }
            }
            break;

            case 3:
            {
                boolean is_hpotter_enabled = Utils.isHPotterEnabled(shared_prefs, context);
                if(switchButton != null)
                {
                    switchButton.setChecked(is_hpotter_enabled);
                    switchButton.setOnCheckedChangeListener(this);
                }

                if(preview != null)
                {
                    preview.previewRandomWaterDrops(false);
                    preview.setFakeTouch(true);
                    preview.enableTouch(false);
                }

                if(card_image != null)
                {
                    card_image.setImageResource(R.drawable.preview_static_hpotter);
                    card_image.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if(switchButton != null)
                            {
                                switchButton.toggle();
                            }
                        }
                    });
                }

                if(text != null)
                {
                    text.setText(R.string.lightningEffect);
                }
            }
            break;
        }

        // Runs once, after the last card is set up, because setElementsPreviewSettings reads all
        // four elements; it is posted 100 ms later on that card's view.
        if(index == getElementCount() - 1)
        {
            final_elem.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    setElementsPreviewSettings();
                }
            }, 100);
        }
    }

    @Override
    protected void
    onClickMore(View clicked)
    {
    }

    @Override
    public void
    onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Finds which card fired by comparing against each card's switch; a switch from no card
        // leaves -1 and nothing is written.
        int triggered_item = -1;
        for(int i = 0; i < mElements.size(); i++)
        {
            if(buttonView == mElements.get(i).findViewById(R.id.switch_btn))
            {
                triggered_item = i;
            }
        }

        if(triggered_item != -1)
        {
            String name = null;
            SharedPreferences shared_prefs = Utils.getSharedPrefs(getContext());
            // Card order maps to keys: 0 water, 1 autodrop, 2 touch, 3 hpotter; apply() writes
            // asynchronously and the change listener does the rest.
            switch (triggered_item)
            {
                case 0:
                    shared_prefs.edit().putBoolean(getContext().getResources().getString(R.string.key_water), isChecked).apply();
                    name = "Water";
                    break;

                case 1:
                    shared_prefs.edit().putBoolean(getContext().getResources().getString(R.string.key_autodrop), isChecked).apply();
                    name = "Rain";
                    break;

                case 2:
                    shared_prefs.edit().putBoolean(getContext().getResources().getString(R.string.key_touch), isChecked).apply();
                    name = "Stars";
                    break;

                case 3:
                    shared_prefs.edit().putBoolean(getContext().getResources().getString(R.string.key_hpotter), isChecked).apply();
                    // The analytics name for card 3 is "HPotter", while the card label comes from
                    // a string resource.
                    name = "HPotter";
                    break;
            }

            if(name != null)
            {
                Analytics.tagEvent(Analytics.Event.CLICK_INTERACTION, new Analytics.ParamValue(Analytics.Param.NAME, name));
            }
        }
    }

    @Override
    public void
    onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The key is not checked: any change resends all five settings, so toggling water also
        // resends the autodrop number.
        Context context = getContext();
        Utils.sendToggleWaterToNative(sharedPreferences, context);
        Utils.sendToggleAutodropToNative(sharedPreferences, context);
        Utils.sendAutodropNrToNative(sharedPreferences, context);
        Utils.sendTouchToggleToNative(sharedPreferences, context);
        Utils.sendHPotterToNative(sharedPreferences, context);

        setElementsPreviewSettings();
    }

    /**
     * Puts each preview into its own mode and switches the other effects off: card 0 water touch,
     * card 1 random drops (water touch left as it is), card 2 none of the three, card 3 HPotter
     * only. It assumes at least four elements.
     */
    void setElementsPreviewSettings()
    {
        final View final_elem1 = mElements.get(0);
        final View final_elem2 = mElements.get(1);
        final View final_elem3 = mElements.get(2);
        final View final_elem4 = mElements.get(3);

        GLPreview preview = Utils.castOrNull(final_elem1.findViewById(R.id.card_preview), GLPreview.class);
        if(preview != null)
        {
            preview.previewWaterTouch(true);
            preview.previewRandomWaterDrops(false);
            preview.enableHPotter(false);
        }

        preview = Utils.castOrNull(final_elem2.findViewById(R.id.card_preview), GLPreview.class);
        if(preview != null)
        {
            preview.previewRandomWaterDrops(true);
            preview.enableHPotter(false);
        }

        preview = Utils.castOrNull(final_elem3.findViewById(R.id.card_preview), GLPreview.class);
        if(preview != null)
        {
            preview.previewWaterTouch(false);
            preview.previewRandomWaterDrops(false);
            preview.enableHPotter(false);
        }

        preview = Utils.castOrNull(final_elem4.findViewById(R.id.card_preview), GLPreview.class);
        if(preview != null)
        {
            preview.previewWaterTouch(false);
            preview.previewRandomWaterDrops(false);
            preview.enableHPotter(true);
        }
    }
}
