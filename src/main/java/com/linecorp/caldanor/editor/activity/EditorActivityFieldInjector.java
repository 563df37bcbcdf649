/*
 * Five static setters, each assigning one dependency directly to a matching field of
 * EditorActivity.
 */
package com.linecorp.caldanor.editor.activity;

import analytics.AnalyticsTracker;

import app.encode2.MediaEncoder;
import app.encode2.StaticStickerEncoder;

import editornav.EditorNavigator;

import app.prefs.AppPreferences;

public final class EditorActivityFieldInjector {
  public static void setAnimatedEditorExternal(EditorActivity instance,
      MediaEncoder animatedEditorExternal) {
    // The field named for an animated editor holds a MediaEncoder.
    instance.animatedEditorExternal = animatedEditorExternal;
  }

  public static void setEditorNavigator(EditorActivity instance,
      EditorNavigator editorNavigator) {
    instance.editorNavigator = editorNavigator;
  }

  public static void setStaticEditorExternal(EditorActivity instance,
      StaticStickerEncoder staticEditorExternal) {
    // The field named for a static editor holds a StaticStickerEncoder.
    instance.staticEditorExternal = staticEditorExternal;
  }

  public static void setTrackingUtil(EditorActivity instance,
      AnalyticsTracker trackingUtil) {
    instance.trackingUtil = trackingUtil;
  }

  public static void setUserPreferences(EditorActivity instance, AppPreferences userPreferences) {
    // The AppPreferences go into the field userPreferences.
    instance.userPreferences = userPreferences;
  }
}
