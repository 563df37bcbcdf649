/*
 * PackageEndHiltActivity casts its component to this to inject a PackageEndActivity.
 */
package com.linecorp.caldanor.activity;

public interface PackageEndActivityInjector {
  void inject(PackageEndActivity activity);
}
