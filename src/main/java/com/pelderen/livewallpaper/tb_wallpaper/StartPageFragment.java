/*
 * Runs a timed start screen: when the view is created it starts a countdown that drains a ring
 * progress bar and then tells the hosting activity to continue. At the same time it asks the
 * activity to load a banner into the layout's banner container. A weakly held callback reports the
 * banner's outcome back here. When the banner arrives near the end of the countdown, the countdown
 * is replaced by a short one so the banner stays visible. The continue button skips the wait
 * through the same listener call.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeBannerCallback;
import com.timmystudios.tmelib.TmeBannerConfig;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Start page for whole application.
 */
public class StartPageFragment extends Fragment {

  //app will wait so much seconds for starter countdown timer and for banner loading
  public static final int SECONDS_LOADING_TIME = 5;
  /**
   * Minimum time the banner stays on screen once it loads; if less than this remains, the
   * countdown is restarted with this length.
   */
  public static final int SECONDS_WAIT_AFTER_BANNER_LOAD = 2;
  /**
   * Static, so it is shared across instances; every path that replaces or drops it cancels the old
   * timer first so no stale timer can fire.
   */
  private static CountDownTimer mCountDownTimer = null;
  /**
   * Stays -1 until the first tick, which lets onBannerReady tell "not started yet" apart from
   * "almost finished".
   */
  private long mMillisUntilFinished = -1;
  private Listener mListener;
  /**
   * Decremented once per tick; the value 100 also means no tick has happened yet, which
   * onViewCreated relies on.
   */
  private int progress=100;
  private RingProgressBar mRingProgressBar;

  public StartPageFragment() {
    Log.d("TBog", "StartPageFragment created");
  }

  /**
   * Shows the loaded banner and, if the countdown is close to its end, extends it so the banner is
   * actually seen; returns quietly if the view is gone.
   */
  public void onBannerReady(){
    View containerView = getView();
    ViewGroup banner = containerView != null ? (ViewGroup) containerView.findViewById(R.id.banner_container) : null;
    if(banner == null){
      return;
    }

    banner.setVisibility(View.VISIBLE);

    // Forces the container, hidden until now, to be re-measured and redrawn with the banner
    // content.
    banner.invalidate();
    banner.requestLayout();

    //show banner for 2 seconds
    if(mMillisUntilFinished != -1 && TimeUnit.MILLISECONDS.toSeconds(mMillisUntilFinished) < SECONDS_WAIT_AFTER_BANNER_LOAD){
      // Reached only after a tick with fewer than two whole seconds left; toSeconds truncates, so
      // 1900 ms gives 1 and the timer is replaced by a 2000 ms one, while 2500 ms gives 2 and it
      // is left running.
      if(mCountDownTimer != null){
        mCountDownTimer.cancel();
      }
      mCountDownTimer = new StartTimer(TimeUnit.SECONDS.toMillis(SECONDS_WAIT_AFTER_BANNER_LOAD));
      mCountDownTimer.start();
    }
  }

  /**
   * INVISIBLE rather than GONE keeps the container's space, so the layout does not shift when the
   * banner fails.
   */
  public void onBannerError(){
    View containerView = getView();
    ViewGroup banner = containerView != null ? (ViewGroup) containerView.findViewById(R.id.banner_container) : null;
    if(banner == null){
      return;
    }

    //hide banner
    banner.setVisibility(View.INVISIBLE);
  }


  /**
   * called on activity creation. you need to load ads here
   *
   * @param savedInstanceState saved state
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // If the activity does not implement Listener, both the button and the countdown's end do
    // nothing.
    if (getActivity() instanceof Listener) {
      mListener = (Listener) getActivity();
    }

    View containerView = getView();
    ViewGroup banner = containerView != null ? (ViewGroup) containerView.findViewById(R.id.banner_container) : null;

    // The cast requires the host to be a TmeAppCompatActivity; the load is requested only once the
    // view, and with it the container, exists.
    if(banner != null){
      ((TmeAppCompatActivity) getActivity()).loadBanner(new TmeBannerConfig()
          .setLocation("Loader")
          .setContainer(banner)
          .setCallback(new BannerCallback(this)));
    }
  }

  /**
   * Holds the fragment weakly so a pending banner load does not keep it alive; once it is
   * collected, results are dropped.
   */
  static class BannerCallback extends TmeBannerCallback{
    final WeakReference<StartPageFragment> mFragment;

    BannerCallback(StartPageFragment fragment) {
      mFragment = new WeakReference<>(fragment);
    }

    @Override
    public void onReady() {
      StartPageFragment fragment = mFragment.get();
      if(fragment != null){
        fragment.onBannerReady();
      }
    }

    @Override
    public void onError() {
      StartPageFragment fragment = mFragment.get();
      if(fragment != null){
        fragment.onBannerError();
      }
    }
  }

  /**
   * creates view for fragment
   *
   * @param inflater           inflater
   * @param container          container for fragment
   * @param savedInstanceState state
   * @return created view
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_start_page, container, false);
    Button continueButton = (Button) view.findViewById(R.id.btn_cont);

    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null) {
          mListener.onContinueFromStartPage();
        }
      }
    });

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mRingProgressBar = (RingProgressBar) view.findViewById(R.id.progress_bar);
    // Clears any timer left by another instance or an earlier view before a new one may start.
    if (mCountDownTimer != null) {
      mCountDownTimer.cancel();
      mCountDownTimer = null;
    }
    // A timer starts only if no tick has happened yet; a view recreated after ticking began gets
    // no new countdown.
    if(progress == 100){
      mRingProgressBar.setProgress(progress);
      mCountDownTimer = new StartTimer(TimeUnit.SECONDS.toMillis(SECONDS_LOADING_TIME));
      mCountDownTimer.start();
    }
  }


  @Override
  public void onDestroyView() {
    if (mCountDownTimer != null) {
      mCountDownTimer.cancel();
      mCountDownTimer = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    if (mCountDownTimer != null) {
      mCountDownTimer.cancel();
      mCountDownTimer = null;
    }
    mListener = null;
    super.onDestroy();
  }

  @Override
  public void onAttach(Context activity) {

    super.onAttach(activity);
  }

  @Override
  public void onDetach() {

    super.onDetach();
  }

  private class StartTimer extends CountDownTimer {

    public StartTimer(long length) {
      // Ticks every hundredth of the length, so 5000 ms ticks every 50 ms, about 100 times,
      // matching the 100 steps of progress.
      super(length, length / 100);
    }


    @Override
    public void onTick(long millisUntilFinished) {
      progress--;
      mMillisUntilFinished = millisUntilFinished;
      // A restarted timer keeps decrementing past zero, so the ring is clamped to at least 1.
      mRingProgressBar.setProgress(Math.max(progress, 1));
    }

    @Override
    public void onFinish() {
      if (mListener != null) {
        mListener.onContinueFromStartPage();
      }
    }
  }

  /**
   * Start page listener
   */
  public interface Listener {
    /**
     * Called both from the continue button and from the countdown's end.
     */
    void onContinueFromStartPage();
  }

}
