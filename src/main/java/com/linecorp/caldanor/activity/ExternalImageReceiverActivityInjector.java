/*
 * Declares a single inject method taking an ExternalImageReceiverActivity, returning nothing.
 */
package com.linecorp.caldanor.activity;

public interface ExternalImageReceiverActivityInjector {
  void inject(ExternalImageReceiverActivity activity);
}
