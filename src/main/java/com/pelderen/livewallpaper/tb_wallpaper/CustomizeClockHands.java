/*
 * A customize fragment declaring a Listener for requesting more clock hands and reporting load
 * state; its element setup and loader-state callbacks have empty bodies.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

public class CustomizeClockHands extends CustomizeFragment implements CallbackStateLoader.OnStateChangeListener
{
    private Listener mListener;

    public interface Listener
    {
        void onShowMoreClockHands(CustomizeClockHands owner);
        void onClockHandsLoading(boolean loading);
    }

    @Override
    protected void customizeElement(int index)
    {

    }

    @Override
    public void onLoaderStateChanged(CallbackStateLoader.LoaderState old_state, CallbackStateLoader.LoaderState new_state) {

    }
}
