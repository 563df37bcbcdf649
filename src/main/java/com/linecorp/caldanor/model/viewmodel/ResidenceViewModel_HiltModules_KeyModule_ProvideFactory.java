/*
 * Dagger factory for the Boolean from ResidenceViewModel_HiltModules.KeyModule.provide(), which is
 * always true. get() boxes it, and create() returns one shared instance.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class ResidenceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ResidenceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ResidenceViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder builds INSTANCE on first create() call, once, with JVM class initialization keeping
   * it thread-safe.
   */
  private static final class InstanceHolder {
    static final ResidenceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ResidenceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
