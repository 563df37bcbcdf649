package com.linecorp.caldanor.editor.activity;

// Implemented by the generated component to inject VideoTimeRangeSelectionActivity's fields.
public interface VideoTimeRangeSelectionActivityInjector {
  /**
   * Reached by casting d() in the injectable base class, so the component must implement this
   * interface.
   */
  void injectVideoTimeRangeSelectionActivity(VideoTimeRangeSelectionActivity activity);
}
