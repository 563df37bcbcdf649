/*
 * Declares a single inject method taking an InAppBrowserActivity, returning nothing.
 */
package com.linecorp.caldanor.activity;

public interface InAppBrowserActivityInjector {
  void inject(InAppBrowserActivity activity);
}
