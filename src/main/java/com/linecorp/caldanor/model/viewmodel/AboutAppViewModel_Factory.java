/*
 * Builds AboutAppViewModel instances from two providers, a GeneralDataManager and a
 * CoroutineDispatcher. Each get call reads both providers and constructs a new view model through
 * newInstance.
 */
package com.linecorp.caldanor.model.viewmodel;

import app.lifecycle.GeneralDataManager;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AboutAppViewModel_Factory implements Factory<AboutAppViewModel> {
  private final Provider<GeneralDataManager> generalDataManagerProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * Private, so factories come only from create.
   */
  private AboutAppViewModel_Factory(Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.generalDataManagerProvider = generalDataManagerProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public AboutAppViewModel get() {
    // Provider reads happen on every call, in constructor argument order: data manager, then
    // dispatcher.
    return newInstance(generalDataManagerProvider.get(), ioDispatcherProvider.get());
  }

  public static AboutAppViewModel_Factory create(
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new AboutAppViewModel_Factory(generalDataManagerProvider, ioDispatcherProvider);
  }

  /**
   * Builds directly from ready values, bypassing the providers.
   */
  public static AboutAppViewModel newInstance(GeneralDataManager generalDataManager,
      CoroutineDispatcher ioDispatcher) {
    return new AboutAppViewModel(generalDataManager, ioDispatcher);
  }
}
