/*
 * Dagger factory returning the Boolean from
 * PackageDetailDataViewModel_HiltModules.KeyModule.provide(), which is always true. get() boxes
 * it, and create() reuses a single instance.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class PackageDetailDataViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PackageDetailDataViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PackageDetailDataViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class builds INSTANCE once, on first create(), relying on JVM class initialization
   * for thread safety.
   */
  private static final class InstanceHolder {
    static final PackageDetailDataViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PackageDetailDataViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
