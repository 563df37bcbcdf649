/*
 * Returns the value of KeyModule.provide, always true, boxed, from one shared instance.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class ObdeNexPackageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result into a Boolean for the Factory interface.
    return provide();
  }

  public static ObdeNexPackageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ObdeNexPackageViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: INSTANCE is built once, when create first touches this class.
   */
  private static final class InstanceHolder {
    static final ObdeNexPackageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ObdeNexPackageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
