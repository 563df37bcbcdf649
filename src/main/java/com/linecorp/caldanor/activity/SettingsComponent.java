package com.linecorp.caldanor.activity;

/**
 * Injection entry point for one SettingsActivity instance per call.
 */
public interface SettingsComponent {
  void inject(SettingsActivity activity);
}
