/*
 * Exposes SubmittedPackageStatusViewModel_HiltModules.KeyModule.provide as a Factory<Boolean>.
 * create returns one shared instance that is built only when first needed.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class SubmittedPackageStatusViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // provide returns the primitive true, which autoboxing turns into the cached Boolean.TRUE on
    // every call.
    return provide();
  }

  public static SubmittedPackageStatusViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubmittedPackageStatusViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SubmittedPackageStatusViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubmittedPackageStatusViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
