/*
 * Dagger factory that hands out the Boolean from
 * MyInformationViewModel_HiltModules.KeyModule.provide(). get() boxes that value, and create()
 * returns one shared instance instead of building a new factory on each call.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class MyInformationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyInformationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyInformationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class defers building INSTANCE until create() first touches it, and JVM
   * class initialization makes that single construction thread-safe.
   */
  private static final class InstanceHolder {
    static final MyInformationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyInformationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
