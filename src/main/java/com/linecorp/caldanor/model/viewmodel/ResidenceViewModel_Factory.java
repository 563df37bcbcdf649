/*
 * Builds ResidenceViewModel instances for Dagger from two providers, a general data manager and a
 * coroutine dispatcher. create() wraps them. get() resolves both and passes them through
 * newInstance() to the constructor, producing a new view model on every call.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import app.lifecycle.GeneralDataManager;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ResidenceViewModel_Factory implements Factory<ResidenceViewModel> {
  private final Provider<GeneralDataManager> generalDataManagerProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private ResidenceViewModel_Factory(Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.generalDataManagerProvider = generalDataManagerProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public ResidenceViewModel get() {
    // Order is data manager first, then dispatcher, matching newInstance's parameters.
    return newInstance(generalDataManagerProvider.get(), ioDispatcherProvider.get());
  }

  public static ResidenceViewModel_Factory create(
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new ResidenceViewModel_Factory(generalDataManagerProvider, ioDispatcherProvider);
  }

  /**
   * Constructs the view model from dependencies already resolved, skipping the providers.
   */
  public static ResidenceViewModel newInstance(GeneralDataManager generalDataManager,
      CoroutineDispatcher ioDispatcher) {
    return new ResidenceViewModel(generalDataManager, ioDispatcher);
  }
}
