/*
 * Declares a single inject method taking a LoginActivity, returning nothing.
 */
package com.linecorp.caldanor.activity;

public interface LoginActivityInjector {
  void inject(LoginActivity activity);
}
