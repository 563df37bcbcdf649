/*
 * Builds SubmittedPackageStatusViewModel objects on demand from five providers. create only
 * records the providers. Each get() asks every provider for one value, in field order, and
 * newInstance forwards those values to the view model constructor in that order. The static
 * newInstance lets callers build the view model from objects they already hold.
 */
package com.linecorp.caldanor.model.viewmodel;

import app.lifecycle.GeneralDataManager;

import com.linecorp.caldanor.network.service.SuspendableCaldaNorService;
import com.linecorp.caldanor.network.service.CaldaNorService;

import app.eventbus.AppEventBus;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a SubmittedPackageStatusViewModel from five providers. CaldaNorService and
 * SuspendableCaldaNorService come from separate providers, so the view model receives both, not
 * one in place of the other.
 */
public final class SubmittedPackageStatusViewModel_Factory implements Factory<SubmittedPackageStatusViewModel> {
  private final Provider<CaldaNorService> caldaNorServiceProvider;

  private final Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider;

  private final Provider<GeneralDataManager> generalDataManagerProvider;

  /**
   * Supplies the CoroutineDispatcher passed fourth. Which dispatcher this is comes from the graph
   * binding, not from this class.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  /**
   * The constructor is private, so factories come only from create, whose parameter order this
   * constructor copies.
   */
  private SubmittedPackageStatusViewModel_Factory(
      Provider<CaldaNorService> caldaNorServiceProvider,
      Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<AppEventBus> appEventBusProvider) {
    this.caldaNorServiceProvider = caldaNorServiceProvider;
    this.suspendableCaldaNorServiceProvider = suspendableCaldaNorServiceProvider;
    this.generalDataManagerProvider = generalDataManagerProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.appEventBusProvider = appEventBusProvider;
  }

  @Override
  public SubmittedPackageStatusViewModel get() {
    // Java evaluates these calls left to right, so the CaldaNorService provider runs first and the
    // event bus provider last. If one throws, the later providers are not called and get() returns
    // nothing.
    return newInstance(caldaNorServiceProvider.get(), suspendableCaldaNorServiceProvider.get(), generalDataManagerProvider.get(), ioDispatcherProvider.get(), appEventBusProvider.get());
  }

  public static SubmittedPackageStatusViewModel_Factory create(
      Provider<CaldaNorService> caldaNorServiceProvider,
      Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<AppEventBus> appEventBusProvider) {
    return new SubmittedPackageStatusViewModel_Factory(caldaNorServiceProvider, suspendableCaldaNorServiceProvider, generalDataManagerProvider, ioDispatcherProvider, appEventBusProvider);
  }

  public static SubmittedPackageStatusViewModel newInstance(
      CaldaNorService caldaNorService,
      SuspendableCaldaNorService suspendableCaldaNorService,
      GeneralDataManager generalDataManager, CoroutineDispatcher ioDispatcher,
      AppEventBus appEventBus) {
    // Nothing is checked or converted here: each value, including a null from a provider, reaches
    // the constructor as given.
    return new SubmittedPackageStatusViewModel(caldaNorService, suspendableCaldaNorService, generalDataManager, ioDispatcher, appEventBus);
  }
}
