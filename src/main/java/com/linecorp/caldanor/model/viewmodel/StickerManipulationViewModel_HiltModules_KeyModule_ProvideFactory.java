/*
 * Serves the constant true from StickerManipulationViewModel_HiltModules.KeyModule as a
 * Factory<Boolean>. create hands out one shared instance, and the static provide can be called
 * without any instance.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class StickerManipulationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StickerManipulationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Reading INSTANCE starts InstanceHolder's one-time initialization on the first call, so every
    // later call gets the same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StickerManipulationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StickerManipulationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StickerManipulationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
