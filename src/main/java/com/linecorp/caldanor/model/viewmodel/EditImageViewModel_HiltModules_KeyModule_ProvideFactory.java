/*
 * Serves the constant true from EditImageViewModel_HiltModules.KeyModule.provide as a Dagger
 * Factory of Boolean. create always returns one shared instance kept in a nested holder class,
 * which the JVM initializes only on first access. The factory holds no state, so sharing one
 * instance is harmless.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class EditImageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EditImageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EditImageViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final EditImageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EditImageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
