package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import app.lifecycle.GeneralDataManager;

import com.linecorp.caldanor.network.service.SuspendableCaldaNorService;

import analytics.AnalyticsTracker;

import s10.m0_2;

import app.text.source.AccountManager;

import app.eventbus.AppEventBus;

import uu.b_2;
import uu.f_2;

/**
 * Builds a new MyInformationViewModel on every get(), fetching all seven dependencies from their
 * holders again for that call.
 */
public final class MyInformationViewModel_Factory implements b_2<MyInformationViewModel> {
  private final f_2<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider;

  private final f_2<GeneralDataManager> generalDataManagerProvider;

  private final f_2<AccountManager> accountManagerProvider;

  private final f_2<AppEventBus> appEventBusProvider;

  private final f_2<AnalyticsTracker> trackingUtilProvider;

  private final f_2<m0_2> ioDispatcherProvider;

  /**
   * Last in every parameter list here, unlike EditImageViewModel_Factory, where the
   * SavedStateHandle comes second. Each factory follows its own view model's constructor.
   */
  private final f_2<SavedStateHandle> savedStateHandleProvider;

  private MyInformationViewModel_Factory(
      f_2<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      f_2<GeneralDataManager> generalDataManagerProvider,
      f_2<AccountManager> accountManagerProvider, f_2<AppEventBus> appEventBusProvider,
      f_2<AnalyticsTracker> trackingUtilProvider,
      f_2<m0_2> ioDispatcherProvider,
      f_2<SavedStateHandle> savedStateHandleProvider) {
    this.suspendableCaldaNorServiceProvider = suspendableCaldaNorServiceProvider;
    this.generalDataManagerProvider = generalDataManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.trackingUtilProvider = trackingUtilProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public MyInformationViewModel get() {
    // Argument order must match newInstance exactly: appEventBus comes before trackingUtil, and
    // the io dispatcher comes before the SavedStateHandle.
    return newInstance(suspendableCaldaNorServiceProvider.get(), generalDataManagerProvider.get(), accountManagerProvider.get(), appEventBusProvider.get(), trackingUtilProvider.get(), ioDispatcherProvider.get(), savedStateHandleProvider.get());
  }

  public static MyInformationViewModel_Factory create(
      f_2<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      f_2<GeneralDataManager> generalDataManagerProvider,
      f_2<AccountManager> accountManagerProvider,
      f_2<AppEventBus> appEventBusProvider, f_2<AnalyticsTracker> trackingUtilProvider,
      f_2<m0_2> ioDispatcherProvider,
      f_2<SavedStateHandle> savedStateHandleProvider) {
    return new MyInformationViewModel_Factory(suspendableCaldaNorServiceProvider, generalDataManagerProvider, accountManagerProvider, appEventBusProvider, trackingUtilProvider, ioDispatcherProvider, savedStateHandleProvider);
  }

  /**
   * Direct construction for callers that already hold every dependency; no argument is checked for
   * null.
   */
  public static MyInformationViewModel newInstance(
      SuspendableCaldaNorService suspendableCaldaNorService,
      GeneralDataManager generalDataManager, AccountManager accountManager,
      AppEventBus appEventBus, AnalyticsTracker trackingUtil, m0_2 ioDispatcher,
      SavedStateHandle savedStateHandle) {
    return new MyInformationViewModel(suspendableCaldaNorService, generalDataManager, accountManager, appEventBus, trackingUtil, ioDispatcher, savedStateHandle);
  }
}
