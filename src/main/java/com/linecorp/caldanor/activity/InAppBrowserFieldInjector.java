/*
 * Stateless helper storing AppPreferences into an InAppBrowserActivity's userPreference field.
 */
package com.linecorp.caldanor.activity;

import app.prefs.AppPreferences;

public final class InAppBrowserFieldInjector {
  public static void injectRecorderField(InAppBrowserActivity instance, AppPreferences userPreference
      ) {
    instance.userPreference = userPreference;
  }
}
