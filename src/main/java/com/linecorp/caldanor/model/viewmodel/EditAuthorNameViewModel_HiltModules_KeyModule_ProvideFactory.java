/*
 * Factory that returns the KeyModule's boolean, boxed, from a single shared instance.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class EditAuthorNameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EditAuthorNameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every create call returns the same instance.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EditAuthorNameViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM initializes this class on first access to INSTANCE, once, even across
   * threads.
   */
  private static final class InstanceHolder {
    static final EditAuthorNameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EditAuthorNameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
