/*
 * Shares one instance that returns the result of KeyModule.provide, always true, boxed as a
 * Boolean.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class ObdeNexDownloadManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ObdeNexDownloadManagementViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    // Returns the holder's instance, so all callers share it.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ObdeNexDownloadManagementViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM loads this nested class on first use, creating INSTANCE once even across threads.
   */
  private static final class InstanceHolder {
    static final ObdeNexDownloadManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ObdeNexDownloadManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
