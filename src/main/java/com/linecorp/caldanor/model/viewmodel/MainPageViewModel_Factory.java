package com.linecorp.caldanor.model.viewmodel;

import app.imageutil.LanGateway;

import com.linecorp.caldanor.network.service.SuspendableCaldaNorService;

import app.prefs.AppPreferences;

import s10.m0_2;

import uu.b_2;
import uu.f_2;

/**
 * Each get() creates a new MainPageViewModel, fetching all four dependencies from their holders
 * again for that call.
 */
public final class MainPageViewModel_Factory implements b_2<MainPageViewModel> {
  private final f_2<LanGateway> lanUtilProvider;

  private final f_2<AppPreferences> userPreferencesProvider;

  private final f_2<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider;

  /**
   * The only m0_2 dependency here. It is passed last, matching the constructor order.
   */
  private final f_2<m0_2> ioDispatcherProvider;

  private MainPageViewModel_Factory(f_2<LanGateway> lanUtilProvider,
      f_2<AppPreferences> userPreferencesProvider,
      f_2<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      f_2<m0_2> ioDispatcherProvider) {
    this.lanUtilProvider = lanUtilProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.suspendableCaldaNorServiceProvider = suspendableCaldaNorServiceProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public MainPageViewModel get() {
    // Order must match newInstance: lanUtil, userPreferences, the user sticker service, then the
    // io dispatcher.
    return newInstance(lanUtilProvider.get(), userPreferencesProvider.get(), suspendableCaldaNorServiceProvider.get(), ioDispatcherProvider.get());
  }

  public static MainPageViewModel_Factory create(f_2<LanGateway> lanUtilProvider,
      f_2<AppPreferences> userPreferencesProvider,
      f_2<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      f_2<m0_2> ioDispatcherProvider) {
    return new MainPageViewModel_Factory(lanUtilProvider, userPreferencesProvider, suspendableCaldaNorServiceProvider, ioDispatcherProvider);
  }

  public static MainPageViewModel newInstance(LanGateway lanUtil, AppPreferences userPreferences,
      SuspendableCaldaNorService suspendableCaldaNorService,
      m0_2 ioDispatcher) {
    return new MainPageViewModel(lanUtil, userPreferences, suspendableCaldaNorService, ioDispatcher);
  }
}
