/*
 * Creates EditAuthorNameViewModel instances from five providers: a GeneralDataManager, a
 * CaldaNorService, a SuspendableCaldaNorService, an AppEventBus and a CoroutineDispatcher. create
 * wraps the providers in a factory, get resolves each provider once per call and passes the values
 * to newInstance, and newInstance calls the constructor directly. Each get therefore returns a
 * distinct view model, while whether its dependencies are shared depends on what the providers
 * return.
 */
package com.linecorp.caldanor.model.viewmodel;

import app.eventbus.AppEventBus;

import app.lifecycle.GeneralDataManager;

import com.linecorp.caldanor.network.service.SuspendableCaldaNorService;
import com.linecorp.caldanor.network.service.CaldaNorService;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EditAuthorNameViewModel_Factory implements Factory<EditAuthorNameViewModel> {
  /**
   * Each provider field is final and set once in the constructor; get never caches what they
   * return.
   */
  private final Provider<GeneralDataManager> generalDataManagerProvider;

  private final Provider<CaldaNorService> caldaNorServiceProvider;

  private final Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * Private; callers obtain factories through create, which adds no checks of its own, so a null
   * provider surfaces only when get calls it.
   */
  private EditAuthorNameViewModel_Factory(Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<CaldaNorService> caldaNorServiceProvider,
      Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.generalDataManagerProvider = generalDataManagerProvider;
    this.caldaNorServiceProvider = caldaNorServiceProvider;
    this.suspendableCaldaNorServiceProvider = suspendableCaldaNorServiceProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public EditAuthorNameViewModel get() {
    // Argument order must match newInstance: data manager, blocking service, suspendable service,
    // event bus, dispatcher. CaldaNorService and SuspendableCaldaNorService are distinct
    // types, so swapping them fails to compile.
    return newInstance(generalDataManagerProvider.get(), caldaNorServiceProvider.get(), suspendableCaldaNorServiceProvider.get(), appEventBusProvider.get(), ioDispatcherProvider.get());
  }

  public static EditAuthorNameViewModel_Factory create(
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<CaldaNorService> caldaNorServiceProvider,
      Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    // Returns a new factory on every call; nothing is shared between factories.
    return new EditAuthorNameViewModel_Factory(generalDataManagerProvider, caldaNorServiceProvider, suspendableCaldaNorServiceProvider, appEventBusProvider, ioDispatcherProvider);
  }

  /**
   * Use this when the dependencies are already in hand; it skips the providers entirely.
   */
  public static EditAuthorNameViewModel newInstance(GeneralDataManager generalDataManager,
      CaldaNorService caldaNorService,
      SuspendableCaldaNorService suspendableCaldaNorService, AppEventBus appEventBus,
      CoroutineDispatcher ioDispatcher) {
    return new EditAuthorNameViewModel(generalDataManager, caldaNorService, suspendableCaldaNorService, appEventBus, ioDispatcher);
  }
}
