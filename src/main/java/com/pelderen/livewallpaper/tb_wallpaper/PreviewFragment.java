package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;

/**
 * The page of the customize steps that show cards: the wallpaper's live preview above the card
 * container, into which it puts the cards fragment it was made for.
 */
public class PreviewFragment extends Fragment {
    private static final String ARG_FRAGMENT_CLASS = "FragmentClass";

    public static PreviewFragment newInstance(Class<?> fragmentClass) {
        Bundle bundle = new Bundle();
        // The class is stored by name because a Bundle holds no Class. It is built again by
        // reflection, so it must be a Fragment with a public no-argument constructor.
        bundle.putString(ARG_FRAGMENT_CLASS, fragmentClass.getName());
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore, the child manager brings back the cards fragment with its state, and a
        // new one would replace it.
        if (savedInstanceState != null) {
            return;
        }
        try {
            // its own manager, which BasePagerFragment later replaces the cards through
            Fragment cards = (Fragment) Class.forName(getArguments().getString(ARG_FRAGMENT_CLASS)).newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_customize_card_container, cards)
                    .commit();
        } catch (Exception e) {
            // A missing class, no usable constructor or a failed cast is only logged, and the card
            // container stays empty.
            Log.e(BasePagerFragment.TAG, "create cards fragment", e);
        }
    }

    @Override
    public void onDestroyView() {
        // the preview's renderer lives as long as its view
        Utils.destroyRendererByReferrer(getView().findViewById(R.id.preview));
        super.onDestroyView();
    }
}
