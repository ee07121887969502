/*
 * Drives a step-by-step customize flow. Each page button registered through initPage starts
 * locked, and clicking it shows an interstitial whose close callback calls selectPage. selectPage
 * puts the page fragment into a container, rewrites the footer, highlights the button through
 * setActiveButton, and saves the current and furthest-reached step to shared preferences. The step
 * indices are static, so all instances in the process share them, and onCreate reads back only the
 * furthest step. Fragments aimed at the elements container go inside a tagged PreviewFragment,
 * which setFragment creates first when needed.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.timmystudios.tmelib.TmeInterstitialCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.PageInfo;
import com.pelderen.livewallpaper.tb_wallpaper.PreviewFragment;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.List;

public class BasePagerFragment extends Fragment {
    public static final String TAG = "Customize";
    public static final String PREFERENCE_KEY_CURRENT_STEP = "current_step";
    public static final String PREFERENCE_KEY_MAX_STEP = "max_step";
    /**
     * Container ids double as destination codes, which canSetDirectly compares against
     * mLastDestination.
     */
    public static final int FRAGMENT_DESTINATION_PAGE = R.id.fragment_customize_container;
    public static final int FRAGMENT_DESTINATION_ELEMENTS = R.id.fragment_customize_card_container;

    /**
     * Static, so it is shared by every instance; it holds the index into mButtonInfo of the last
     * selected page.
     */
    protected static int mCurrentPageIdx = 0;
    /**
     * Highest index selected so far; setActiveButton keeps buttons at or below it enabled.
     */
    protected static int mMaxPageIdx = 0;

    protected BaseMainActivity mActivity;

    protected List<PageInfo> mButtonInfo;

    protected TextView mFooter;
    /**
     * -1 means nothing has been placed yet, a case canSetDirectly treats separately.
     */
    protected int mLastDestination = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load max page
        mMaxPageIdx = Utils.getSharedPrefs(getContext()).getInt(PREFERENCE_KEY_MAX_STEP, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize, container, false);

        if (view != null) {
            // setup footer link
            mFooter = Utils.castOrNull(view.findViewById(R.id.footer), TextView.class);
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // The cast throws ClassCastException if the host activity does not extend
        // BaseMainActivity.
        mActivity = (BaseMainActivity) getActivity();
    }

    // region Actions

    protected void initPage(final PageInfo info) {
        // List order sets the step number: position 0 is step 1 in the footer, and
        // customOnBackPressed walks back in this order.
        mButtonInfo.add(info);

        View button = findViewById(info.getResId());
        // Must run after onCreateView, because findViewById returns null while there is no view,
        // and this throws.
        if (button == null) {
            throw new IllegalStateException("invalid button for " + info.getInterstitialLocation());
        }

        // Buttons start locked; setActiveButton unlocks the current one, those up to mMaxPageIdx,
        // and the one after the current one.
        button.setEnabled(false);
        button.setClickable(false);

        // set the click async interstitial
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showInterstitial(info.getInterstitialLocation(), new TmeInterstitialCallback() {
                    @Override
                    public void onClosed() {
                        selectPage(info);
                    }
                });
            }
        });
    }

    protected void selectPage(final PageInfo pageInfo) {
        if (pageInfo == null)
            return;

        setFragment(pageInfo.getFragmentClass(), pageInfo.getDestination());

        if (mFooter != null) {
            // One-based step, so the third registered page gives 3; a page never passed to
            // initPage gives 0.
            int number = mButtonInfo.indexOf(pageInfo) + 1;
            String footerText = getResources().getString(pageInfo.getFooterTextId(), number);
            Spanned spannedText;
            // The overload with flags exists from API 24; older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spannedText = Html.fromHtml(footerText, Html.FROM_HTML_MODE_COMPACT);
            }else{
                spannedText = Html.fromHtml(footerText);
            }
            mFooter.setText(spannedText);
        }

        View current = findViewById(pageInfo.getResId());
        setActiveButton(current);

        mCurrentPageIdx = mButtonInfo.indexOf(pageInfo);

        // set max index
        mMaxPageIdx = mCurrentPageIdx > mMaxPageIdx ? mCurrentPageIdx : mMaxPageIdx;

        // save current and max index
        Utils.getSharedPrefs(getContext()).edit()
                .putInt(PREFERENCE_KEY_CURRENT_STEP, mCurrentPageIdx)
                .putInt(PREFERENCE_KEY_MAX_STEP, mMaxPageIdx)
                .apply();
    }

    protected void setFragment(Class<?> fragmentClass, int destinationResId) {
        // For example, a first call with the elements destination gives false, so a
        // PreviewFragment wrapping fragmentClass goes into the page container and mLastDestination
        // becomes the elements id. A later call with the elements id gives true and takes the
        // direct branch.
        boolean setDirectly = canSetDirectly(destinationResId);

        if (setDirectly){
            Fragment newFragment = null;

            // create new fragment
            try {
                // Needs a public no-argument constructor. On any failure the error is logged, no
                // transaction runs and mLastDestination stays unchanged.
                newFragment = (Fragment) fragmentClass.getConstructor().newInstance();

            } catch (Exception e) {
                Log.e(TAG, "create fragment from fragmentClass", e);
            }

            if (newFragment != null) {
                FragmentTransaction tx;
                if (destinationResId == FRAGMENT_DESTINATION_ELEMENTS) {
                    // The card container lives inside the tagged PreviewFragment, so elements
                    // fragments go through that fragment's own child manager.
                    Fragment preview = getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_PREVIEW");
                    if (preview instanceof PreviewFragment)
                        tx = preview.getChildFragmentManager().beginTransaction();
                    else
                        throw new IllegalStateException("Found wrong fragment with tag");
                } else {
                    tx = getChildFragmentManager().beginTransaction();
                }
                // replace
                tx.replace(destinationResId, newFragment);
                tx.commit();
                mLastDestination = destinationResId;
            }
        }else {
            // initial load of FragmentPreview, preview destination needed dynamically

            FragmentTransaction tx = getChildFragmentManager().beginTransaction();

            // preview card is first time added
            Fragment fragment = PreviewFragment.newInstance(fragmentClass);
            // Always uses the page container whatever destination was asked for, and tags the
            // fragment so the lookup above can find it later.
            tx.replace(FRAGMENT_DESTINATION_PAGE, fragment, "FRAGMENT_TAG_PREVIEW");
            tx.commit();
            mLastDestination = destinationResId;
        }
    }

    /**
     * Returns true for the page container every time. Any other destination qualifies only when it
     * equals mLastDestination, and before anything is placed only the page container qualifies.
     */
    protected boolean canSetDirectly(int destination){
        boolean result = false;

        if (mLastDestination == -1){
            if (destination == FRAGMENT_DESTINATION_PAGE){
                result = true;
            }
        }else {
            if(destination == FRAGMENT_DESTINATION_PAGE || mLastDestination == destination){
                result = true;
            }
        }

        return result;
    }

    /**
     * Example with three buttons, max 0, and view the second: the first stays enabled, the second
     * becomes current and large, and the third is unlocked and becomes the target of btn_next.
     */
    protected void setActiveButton(View view) {
        Button nextButton = null;

        for (int i = 0; i < mButtonInfo.size(); i++) {
            int resId = mButtonInfo.get(i).getResId();
            final PageInfo info = mButtonInfo.get(i);

            final View btn = findViewById(resId);
            if (btn == null)
                continue;

            if (btn == view) {
                btn.setClickable(false);
                if (!btn.isEnabled()) {
                    // Fires only while the button is still disabled, that is, when its page had
                    // not been unlocked before.
                    Analytics.tagEvent(info.getAnalyticsEvent());
                }
                btn.setEnabled(true);
                // make it bigger
                setViewSize(btn, R.dimen.round_page_btn_size_current);

                // Assigned only here, so the branch below acts on just the first button after the
                // current one.
                nextButton = Utils.castOrNull(findViewById(R.id.btn_next), Button.class);
                if (nextButton != null) {
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.btn_next);
                }

            } else {
                // make btn normal size
                setViewSize(btn, R.dimen.round_page_btn_size);

                if (i <= mMaxPageIdx) {
                    btn.setEnabled(true);
                } else {
                    btn.setEnabled(false);
                }

                if (nextButton != null) {
                    nextButton.setEnabled(true);
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Forwards to that button's listener, which shows the interstitial and
                            // then selects its page.
                            btn.callOnClick();
                        }
                    });
                    btn.setEnabled(true);
                    nextButton = null;
                }
                btn.setClickable(btn.isEnabled());
            }
        }

        // Still set when the current button is the last one, so with no next step btn_next is
        // disabled and hidden.
        if (nextButton != null) {
            nextButton.setEnabled(false);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    public boolean customOnBackPressed() {
        // Returns false after stepping back one page, and true when already on the first page.
        if (mCurrentPageIdx > 0) {
            selectPage(mButtonInfo.get(mCurrentPageIdx - 1));
            return false;
        }
        return true;
    }

    protected void setViewSize(View btn, int dimenId) {

        ViewGroup.LayoutParams param = btn.getLayoutParams();
        int size = btn.getContext().getResources().getDimensionPixelSize(dimenId);
        // Reassigns the params only when the size differs, since setLayoutParams requests a new
        // layout.
        if (param.width != size || param.height != size) {
            param.width = size;
            param.height = size;
            btn.setLayoutParams(param);
        }
    }

    protected View findViewById(int id) {
        // Null before onCreateView runs and after the view is destroyed.
        return getView() != null ? getView().findViewById(id) : null;
    }

    // endregion
}
