/*
 * Wraps a Picasso image load as a small state machine: READY, then LOADING, then SUCCESS or
 * FAILED, or CANCELLED through cancel. It calls the listener with the old and new state on each
 * step, and keeps the loaded bitmap so it can be wrapped in a drawable later.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso target that reports each change of its state to its listener.
 */
public class CallbackStateLoader implements Target {

    public enum LoaderState {
        READY,
        LOADING,
        SUCCESS,
        FAILED,
        CANCELLED
    }

    public interface OnStateChangeListener {
        void onLoaderStateChanged(LoaderState oldState, LoaderState newState);
    }

    private final OnStateChangeListener mListener;
    private LoaderState mState = LoaderState.READY;
    private Bitmap mBitmap;

    public CallbackStateLoader(OnStateChangeListener listener) {
        mListener = listener;
    }

    public LoaderState getState() {
        return mState;
    }

    /**
     * Before a successful load the bitmap is null, so the drawable holds no bitmap.
     */
    public BitmapDrawable getDrawable(Context context) {
        return new BitmapDrawable(context.getResources(), mBitmap);
    }

    public void cancel(Context context) {
        Picasso.with(context).cancelRequest(this);
        // The state becomes CANCELLED even if the load already finished, and the listener hears
        // it.
        setState(LoaderState.CANCELLED);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mBitmap = bitmap;
        setState(LoaderState.SUCCESS);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setState(LoaderState.FAILED);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        setState(LoaderState.LOADING);
    }

    /**
     * The listener is called on every call, also when the state does not change.
     */
    private void setState(LoaderState state) {
        LoaderState oldState = mState;
        mState = state;
        mListener.onLoaderStateChanged(oldState, state);
    }
}
