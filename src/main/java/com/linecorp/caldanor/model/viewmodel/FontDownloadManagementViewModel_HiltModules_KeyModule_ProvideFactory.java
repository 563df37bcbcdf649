/*
 * Serves the constant true from FontDownloadManagementViewModel_HiltModules.KeyModule.provide as a
 * Dagger Factory of Boolean. create always returns one stateless shared instance. That instance
 * lives in a nested holder class, which the JVM initializes only on first access.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class FontDownloadManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FontDownloadManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FontDownloadManagementViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final FontDownloadManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FontDownloadManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
