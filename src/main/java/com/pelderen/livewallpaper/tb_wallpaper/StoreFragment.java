/*
 * Fills a store list for one item kind: backgrounds, clock hands, or particles filtered to manual
 * or auto. It reads that list from remote custom settings that the activity fetches
 * asynchronously. If there is no data or no matching item, it shows a toast near the top and pops
 * itself off the back stack. Otherwise it interleaves native ad slots, which may carry promoted
 * themes, with preview items. It then attaches a Facebook native ads manager so those slots can be
 * filled. A click on a preview posts a selection event on the EventBus, tags analytics for some
 * kinds, and closes the store.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.facebook.ads.NativeAdsManager;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseStoreFragment;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.ClockHands;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Particle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StoreFragment extends BaseStoreFragment {


  /**
   * Together with STORE_TYPE_BACKGROUNDS from the base class, these are the values newInstance
   * accepts; a type matched by no case below ends up with zero items and closes the store.
   */
  public final static int STORE_TYPE_MANUAL_PARTICLES = 2;
  public final static int STORE_TYPE_CLOCK_HANDS = 3;
  public final static int STORE_TYPE_AUTO_PARTICLES = 4;

  /**
   * Creates fragment for store screen
   *
   * @param storeType Integer representing type of StoreScreen
   * @return Fragment for store screen
   */
  public static StoreFragment newInstance(int storeType) {
    Bundle bundle = new Bundle();
    // The base class reads the argument back into mStoreType.
    bundle.putInt(ARG_STORE_TYPE, storeType);
    StoreFragment fragment = new StoreFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Shows a long toast anchored at the top edge, offset down to the top of the activity's btn_more
   * view when that view is visible on screen, otherwise at y = 0.
   */
  protected void showStoreErrorToast() {
    Context context = getContext();
    Toast toast = Toast.makeText(context, R.string.toast_unable_to_access_store, Toast.LENGTH_LONG);
    View titleView = getActivity().findViewById(R.id.btn_more);
    Rect globalVisibleRect = new Rect();
    int y = 0;

    //try to get title y position and show toast near it
    if(titleView.getGlobalVisibleRect(globalVisibleRect)){
      y = globalVisibleRect.top;
    }

    toast.setGravity(Gravity.TOP, 0, y);
    toast.show();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Set before the settings arrive so clicks are handled as soon as items appear.
    mAdapter.setOnItemClickListener(new StoreItemClickListener());

    final MainActivity activity = (MainActivity) getActivity();
    // Everything below runs in the callback, after the custom settings have been fetched.
    activity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
      @Override
      public void onResult(final TmeCustomSettings settings) {
        CustomSettings customSettings = Utils.castOrNull(settings, CustomSettings.class);

        // A settings object of another class is treated like missing settings.
        CustomSettings.StoreData storeData = customSettings == null ? null : customSettings.storeData;

        //show toast
        if(storeData == null){
          showStoreErrorToast();
          // The fragment leaves the back stack right after the toast, so the user lands on the
          // previous screen.
          getFragmentManager().popBackStack();
          return;
        }

        List<Object> items = new ArrayList<>();

        int itemCount = 0;
        String defaultPreviewUrl = null;
        List<Particle> particleList = null;

        // Only counts items here; for particles it also builds the filtered list, which the loop
        // below indexes instead of the raw list.
        switch (mStoreType) {

          case STORE_TYPE_BACKGROUNDS:
            itemCount = storeData.bgList == null ? 0 : storeData.bgList.size();
            break;

          case STORE_TYPE_MANUAL_PARTICLES:
          case STORE_TYPE_AUTO_PARTICLES:
            if (storeData.particleList != null) {
              Background currentBG = Utils.getCurrentBackgroundObject();
              // Particles get the current background's preview as their default preview URL, while
              // backgrounds and clock hands get null.
              defaultPreviewUrl = currentBG == null ? null : currentBG.preview;
              particleList = new ArrayList<>();

              // Matching is case-insensitive; particles of any other typeName are dropped from
              // both particle stores.
              String requiredType = mStoreType == STORE_TYPE_MANUAL_PARTICLES ? "manual" : "auto";
              for (Particle particle : storeData.particleList) {
                if (requiredType.equalsIgnoreCase(particle.typeName)) {
                  particleList.add(particle);
                }
              }

              itemCount = particleList.size();
            }
            break;

          case STORE_TYPE_CLOCK_HANDS:
            itemCount = storeData.handsList == null ? 0 : storeData.handsList.size();
            break;
        }

        //show toast if has errors
        if(itemCount == 0){
          // Also covers a list that is null, empty, or left empty by the particle filter.
          showStoreErrorToast();
          getFragmentManager().popBackStack();
          return;
        }

        // Indexes promoted themes round-robin: with two themes, the native slots get theme 0,
        // theme 1, theme 0, and so on.
        int promoIndex = 0;
        for (int i = 0; i < itemCount; ++i) {
          // a native item after every 4 store items
          if (i % 4 == 0 && i != 0) {
            // A slot goes before items 4, 8, 12 and so on, so 10 items give 12 rows: four items,
            // native, four items, native, two items.
            PromotedThemesResponse promotedTheme;
            if(customSettings.promotedThemes != null && !customSettings.promotedThemes.isEmpty()){
              promotedTheme = customSettings.promotedThemes.get(promoIndex % customSettings.promotedThemes.size());
              ++promoIndex;
            }else{
              // Without promoted themes the slot is still added, with a null theme.
              promotedTheme = null;
            }
            items.add(new MoreAdapter.NativeItem(promotedTheme));
          }

          MoreAdapter.PreviewItem item = null;

          switch (mStoreType) {
            case STORE_TYPE_CLOCK_HANDS:
              ClockHands clockHands = storeData.handsList.get(i);
              item = new MoreAdapter.PreviewItem(clockHands.name, clockHands.preview, defaultPreviewUrl,
                  clockHands);
              break;
            case STORE_TYPE_BACKGROUNDS:
              Background background = storeData.bgList.get(i);
              item = new MoreAdapter.PreviewItem(background.name, background.preview, defaultPreviewUrl,
                  background);
              break;
            case STORE_TYPE_MANUAL_PARTICLES:
            case STORE_TYPE_AUTO_PARTICLES:
              assert particleList != null;
              Particle particle = particleList.get(i);
              item = new MoreAdapter.PreviewItem(particle.name, particle.preview, defaultPreviewUrl, particle);

              break;
          }

          if (item != null) {
            items.add(item);
          }
        }
        // Replaces the adapter's list in one call, after all rows are built.
        mAdapter.setItems(items);

        activity.getFacebookNativeManager("WpList", new TmeResultCallback<NativeAdsManager>() {
          @Override
          public void onResult(NativeAdsManager nativesManager) {
            //setup FacebookNativesManager
            if (nativesManager != null) {
              mNativesManager = nativesManager;
              mNativesManager.setListener(new BaseStoreFragment.FacebookNativesListener(StoreFragment.this));

              // An already loaded manager with ads is handed over at once; otherwise loading
              // starts and the base class listener is expected to report the result.
              if (nativesManager.isLoaded() && nativesManager.getUniqueNativeAdCount() != 0) {
                mAdapter.onNativesLoadingFinished(mNativesManager);
              } else {
                mNativesManager.loadAds();
                mAdapter.onNativesLoadingStarted();
              }
            } else {
              // A missing manager puts the native slots into their error state.
              mAdapter.onNativesLoadingError();
            }
          }
        });

      }
    });
  }

  /**
   * Maps list clicks to selection events and promoted-theme clicks to navigation, using mStoreType
   * to label them.
   */
  private class StoreItemClickListener implements MoreAdapter.OnItemClickedListener {

    /**
     * Click listener for store item
     *
     * @param viewType Integer representing view type
     * @param data     Data associated with item
     */
    @Override
    public void onItemClick(int viewType, Object data) {
      // Only a preview row posts its item; for other types only the back-stack pop below runs.
      if (viewType == MoreAdapter.VIEW_TYPE_PREVIEW) {
        MoreAdapter.PreviewItem item = (MoreAdapter.PreviewItem) data;

        //emit event with current item
        EventBus.getDefault().post(new ItemSelectedEvent(Uri.parse(item.previewUrl), item.title, item.data));
        // Only backgrounds and clock hands are tagged in analytics; particle selections post the
        // event without a tag.
        Analytics.Event event = null;
        switch (mStoreType) {
          case STORE_TYPE_BACKGROUNDS:
            event =  Analytics.Event.DOWNLOAD_BACKGROUND;
            break;
          case STORE_TYPE_CLOCK_HANDS:
            event = Analytics.Event.DOWNLOAD_CLOCK_HANDS;
            break;
        }
        if (event != null) {
          Analytics.tagEvent(event, new Analytics.ParamValue(Analytics.Param.NAME, item.title));
        }

      }

      // Closes the store on every click, including non-preview rows.
      getActivity()
          .getSupportFragmentManager()
          .popBackStack();
    }

    @Override
    public void onPromotedThemeClicked(PromotedThemesResponse theme) {
      String location;
      // STORE_TYPE_AUTO_PARTICLES has no case, so it is labelled "Unknown".
      switch (mStoreType){
        case STORE_TYPE_BACKGROUNDS:
          location = String.format("Store (%s)", "Backgrounds");
          break;
        case STORE_TYPE_MANUAL_PARTICLES:
          location = String.format("Store (%s)", "Particles");
          break;
        case STORE_TYPE_CLOCK_HANDS:
          location = String.format("Store (%s)", "ClockHands");
          break;
        default:
          location = String.format("Store (%s)", "Unknown");
      }
      MainActivity activity = (MainActivity) getActivity();
      activity.goToPromotedItem(theme, location);
    }
  }

}
