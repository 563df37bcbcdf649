/*
 * Static setters for a PackageEndActivity, each storing one given dependency into its own field: a
 * route navigator, an analytics tracker and app preferences. Nothing is stored in this class.
 */
package com.linecorp.caldanor.activity;

import app.caldanor.routing.RouteNavigator;

import analytics.AnalyticsTracker;

import app.prefs.AppPreferences;

public final class PackageEndFieldInjector {
  public static void injectRecorderField(PackageEndActivity instance,
      RouteNavigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectServiceField(PackageEndActivity instance,
      AnalyticsTracker trackingUtil) {
    instance.trackingUtil = trackingUtil;
  }

  public static void injectEventField(PackageEndActivity instance, AppPreferences userPreferences
      ) {
    instance.userPreferences = userPreferences;
  }
}
