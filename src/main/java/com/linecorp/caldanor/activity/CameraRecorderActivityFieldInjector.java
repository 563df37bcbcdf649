/*
 * Static setters that each store one given dependency into a field of a CameraRecorderActivity: an
 * editor navigator, an analytics tracker and app preferences. The class keeps no state of its own.
 */
package com.linecorp.caldanor.activity;

import analytics.AnalyticsTracker;

import app.prefs.AppPreferences;

import editornav.EditorNavigator;

public final class CameraRecorderActivityFieldInjector {
  public static void injectImageField(CameraRecorderActivity instance,
      EditorNavigator editorNavigator) {
    instance.editorNavigator = editorNavigator;
  }

  public static void injectServiceField(CameraRecorderActivity instance,
      AnalyticsTracker trackingUtil) {
    instance.trackingUtil = trackingUtil;
  }

  public static void injectRecorderField(CameraRecorderActivity instance,
      AppPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }
}
