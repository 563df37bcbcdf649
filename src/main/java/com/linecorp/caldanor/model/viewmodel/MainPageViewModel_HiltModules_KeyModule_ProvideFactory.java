/*
 * Serves the constant true from MainPageViewModel_HiltModules.KeyModule.provide as a Dagger
 * Factory of Boolean. create always returns one stateless shared instance. That instance lives in
 * a nested holder class, which the JVM initializes on first access.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class MainPageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MainPageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MainPageViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MainPageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MainPageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
