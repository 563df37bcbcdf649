/*
 * PackagingHiltActivity casts its component to this to inject a PackagingActivity.
 */
package com.linecorp.caldanor.activity;

public interface PackagingActivityInjector {
  void inject(PackagingActivity activity);
}
