/*
 * Static setters for VideoTimeRangeSelectionActivity fields. The method names do not say which
 * field they fill, so each target is given below.
 */
package com.linecorp.caldanor.editor.activity;

import analytics.AnalyticsTracker;

import editornav.EditorNavigator;

import app.prefs.AppPreferences;

public final class VideoTimeRangeSelectionFieldInjector {
  public static void setVideoTimeRangeSelectionDependency(VideoTimeRangeSelectionActivity instance,
      EditorNavigator editorNavigator) {
    // Writes the editorNavigator field.
    instance.editorNavigator = editorNavigator;
  }

  public static void setVideoTimeRangeSelectionProvider(VideoTimeRangeSelectionActivity instance,
      AnalyticsTracker analyticsTracker) {
    // Writes the analyticsTracker field.
    instance.analyticsTracker = analyticsTracker;
  }

  public static void setVideoTimeRangeSelectionRepository(VideoTimeRangeSelectionActivity instance,
      AppPreferences appPreferences) {
    // Writes the appPreferences field.
    instance.appPreferences = appPreferences;
  }
}
