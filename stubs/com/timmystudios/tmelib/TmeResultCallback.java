/*
 * Stand-in for the TmeLib SDK's result callback, called on the main thread.
 */
package com.timmystudios.tmelib;

public interface TmeResultCallback<T> {
    void onResult(T result);
}
