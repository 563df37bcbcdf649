/*
 * Makes a StickerSimulatorViewModel from one CoroutineDispatcher provider. create only stores the
 * provider, and each get() asks it for a dispatcher and builds a new view model around it.
 */
package com.linecorp.caldanor.model.viewmodel;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StickerSimulatorViewModel_Factory implements Factory<StickerSimulatorViewModel> {
  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  private StickerSimulatorViewModel_Factory(
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
  }

  @Override
  public StickerSimulatorViewModel get() {
    return newInstance(coroutineDispatcherProvider.get());
  }

  public static StickerSimulatorViewModel_Factory create(
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    return new StickerSimulatorViewModel_Factory(coroutineDispatcherProvider);
  }

  /**
   * Skips the provider, so any CoroutineDispatcher can be passed here directly.
   */
  public static StickerSimulatorViewModel newInstance(CoroutineDispatcher coroutineDispatcher) {
    return new StickerSimulatorViewModel(coroutineDispatcher);
  }
}
