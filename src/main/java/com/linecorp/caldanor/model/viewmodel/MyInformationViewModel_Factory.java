/*
 * Builds MyInformationViewModel from seven Providers: a SuspendableCaldaNorService,
 * GeneralDataManager, AccountManager, AppEventBus, AnalyticsTracker, a CoroutineDispatcher and a
 * SavedStateHandle. create keeps them unresolved. Each get calls every provider once, in that
 * order, and passes the values to newInstance, which constructs a new view model. The private
 * constructor, create, get and newInstance all share this order, so a new dependency must go in at
 * the same position in each.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import app.lifecycle.GeneralDataManager;

import com.linecorp.caldanor.network.service.SuspendableCaldaNorService;

import analytics.AnalyticsTracker;

import kotlinx.coroutines.CoroutineDispatcher;

import app.text.source.AccountManager;

import app.eventbus.AppEventBus;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MyInformationViewModel_Factory implements Factory<MyInformationViewModel> {
  private final Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider;

  private final Provider<GeneralDataManager> generalDataManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  /**
   * The name says trackingUtil but the type is AnalyticsTracker. Position and type, not the name,
   * decide which argument it fills.
   */
  private final Provider<AnalyticsTracker> trackingUtilProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * SavedStateHandle comes last here but second in EditImageViewModel_Factory. Each factory
   * follows the argument order of the constructor it calls, so the two must not be aligned with
   * each other.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Only stores the providers. A provider that fails will do so at get, not here.
   */
  private MyInformationViewModel_Factory(
      Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<AccountManager> accountManagerProvider, Provider<AppEventBus> appEventBusProvider,
      Provider<AnalyticsTracker> trackingUtilProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.suspendableCaldaNorServiceProvider = suspendableCaldaNorServiceProvider;
    this.generalDataManagerProvider = generalDataManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.trackingUtilProvider = trackingUtilProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * Calls all seven providers on every call. Two view models built by this factory share a
   * dependency only if the provider returns the same object both times.
   */
  @Override
  public MyInformationViewModel get() {
    return newInstance(suspendableCaldaNorServiceProvider.get(), generalDataManagerProvider.get(), accountManagerProvider.get(), appEventBusProvider.get(), trackingUtilProvider.get(), ioDispatcherProvider.get(), savedStateHandleProvider.get());
  }

  public static MyInformationViewModel_Factory create(
      Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<AppEventBus> appEventBusProvider, Provider<AnalyticsTracker> trackingUtilProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MyInformationViewModel_Factory(suspendableCaldaNorServiceProvider, generalDataManagerProvider, accountManagerProvider, appEventBusProvider, trackingUtilProvider, ioDispatcherProvider, savedStateHandleProvider);
  }

  /**
   * Works with values already in hand. It adds no checks and passes the seven arguments to the
   * constructor unchanged and in the same order.
   */
  public static MyInformationViewModel newInstance(
      SuspendableCaldaNorService suspendableCaldaNorService,
      GeneralDataManager generalDataManager, AccountManager accountManager,
      AppEventBus appEventBus, AnalyticsTracker trackingUtil, CoroutineDispatcher ioDispatcher,
      SavedStateHandle savedStateHandle) {
    return new MyInformationViewModel(suspendableCaldaNorService, generalDataManager, accountManager, appEventBus, trackingUtil, ioDispatcher, savedStateHandle);
  }
}
