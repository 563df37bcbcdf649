package com.linecorp.caldanor.activity;

import preference.UserPreference;

public final class InAppBrowserFieldInjector {
  /**
   * Direct assignment, so calling again replaces the stored preference, null included.
   */
  public static void injectRecorderField(InAppBrowserActivity instance, UserPreference userPreference
      ) {
    instance.userPreference = userPreference;
  }
}
