/*
 * Stand-in for the TmeLib SDK's adapter that reports ad events to Localytics. The ad stand-in
 * never shows an ad, so it has no event to report.
 */
package com.timmystudios.tmelib;

public class TmeLocalyticsAdapter {
}
