/*
 * Declares a single inject method that takes an EditAuthorNameActivity and returns nothing.
 */
package com.linecorp.caldanor.activity;

public interface EditAuthorNameActivityInjector {
  void inject(EditAuthorNameActivity activity);
}
