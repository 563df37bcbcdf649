/*
 * Wraps StickerListViewModel_HiltModules.KeyModule.provide in a Factory<Boolean>, served from one
 * lazily created instance.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class StickerListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxing true goes through Boolean.valueOf, so get() always returns the cached
    // Boolean.TRUE.
    return provide();
  }

  public static StickerListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StickerListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StickerListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StickerListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
