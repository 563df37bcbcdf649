/*
 * Declares a single inject method that takes an EditImageActivity and returns nothing.
 */
package com.linecorp.caldanor.activity;

public interface EditImageActivityInjector {
  void inject(EditImageActivity activity);
}
