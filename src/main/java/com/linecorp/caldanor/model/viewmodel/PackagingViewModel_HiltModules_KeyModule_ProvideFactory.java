/*
 * Dagger factory for the Boolean from PackagingViewModel_HiltModules.KeyModule.provide(), which
 * always returns true. get() boxes it, and create() returns one shared factory instance.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class PackagingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PackagingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PackagingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created once, lazily, the first time create() loads this holder class.
   */
  private static final class InstanceHolder {
    static final PackagingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PackagingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
