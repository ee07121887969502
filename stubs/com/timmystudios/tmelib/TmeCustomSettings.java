/*
 * Stand-in for the TmeLib SDK's base of an app's remote settings; the app's class adds the fields
 * that Gson fills from the settings JSON.
 */
package com.timmystudios.tmelib;

public class TmeCustomSettings {
}
