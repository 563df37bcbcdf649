/*
 * Adapts StickerSimulatorViewModel_HiltModules.KeyModule.provide to Factory<Boolean>. get() and
 * the static provide both give true, and create returns a single shared factory.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;

public final class StickerSimulatorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StickerSimulatorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StickerSimulatorViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The nested holder puts off construction until create() first reads this field, and the JVM
     * initializes the holder only once.
     */
    static final StickerSimulatorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StickerSimulatorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
