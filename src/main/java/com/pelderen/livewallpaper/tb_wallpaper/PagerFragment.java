/*
 * Builds the six-step customization flow on top of the base pager. Each initPage call registers
 * one step's button, fragment class, container, tag, title and analytics event, and the order of
 * the calls sets each step's index in mButtonInfo. After registering the steps, it selects the
 * page at mCurrentPageIdx.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;

import java.util.ArrayList;

public class PagerFragment extends BasePagerFragment {
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init
        mButtonInfo = new ArrayList<>();

        // bkg, shape, color, touch, apply, ad

        initPage(new PageInfo(R.id.btn_page1, CustomizeWallpaper.class,      R.id.fragment_customize_card_container, "customize-page-1", R.string.txt_step_bkg,   Analytics.Event.REACHED_STEP_1));
        initPage(new PageInfo(R.id.btn_page2, CustomizeAutoParticle.class,   R.id.fragment_customize_card_container, "customize-page-2", R.string.txt_step_shape, Analytics.Event.REACHED_STEP_2));
        initPage(new PageInfo(R.id.btn_page3, CustomizeHue.class,            R.id.fragment_customize_card_container, "customize-page-3", R.string.txt_step_hue,   Analytics.Event.REACHED_STEP_3));
        initPage(new PageInfo(R.id.btn_page4, CustomizeInteraction.class,    R.id.fragment_customize_card_container, "customize-page-4", R.string.txt_step_touch, Analytics.Event.REACHED_STEP_4));
        // The last two steps go into the full customize container, while the first four use the
        // card container.
        initPage(new PageInfo(R.id.btn_page5, ApplyWallpaper.class,          R.id.fragment_customize_container,      "customize-page-5", R.string.txt_step_apply, Analytics.Event.REACHED_STEP_5));
        initPage(new PageInfo(R.id.btn_page6, OtherApps.class,               R.id.fragment_customize_container,      "customize-page-6", R.string.txt_step_ad ,   Analytics.Event.REACHED_STEP_6));

        // show the current page
        selectPage(mButtonInfo.get(mCurrentPageIdx));
    }

    /**
     * Only valid before the last step: from index 5 it asks for index 6 of a six-entry list, and
     * ArrayList.get throws.
     */
    public void selectNextPage() {
        selectPage(mButtonInfo.get(mCurrentPageIdx + 1));
    }
}
