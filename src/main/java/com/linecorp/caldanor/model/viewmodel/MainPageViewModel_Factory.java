/*
 * Builds MainPageViewModel from four Providers: a LanGateway, AppPreferences, a
 * SuspendableCaldaNorService and a CoroutineDispatcher. create stores them unresolved. Each get
 * fetches all four in that order and passes them to newInstance, which constructs a new view model
 * on every call.
 */
package com.linecorp.caldanor.model.viewmodel;

import app.imageutil.LanGateway;

import com.linecorp.caldanor.network.service.SuspendableCaldaNorService;

import app.prefs.AppPreferences;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainPageViewModel_Factory implements Factory<MainPageViewModel> {
  private final Provider<LanGateway> lanUtilProvider;

  private final Provider<AppPreferences> userPreferencesProvider;

  private final Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider;

  /**
   * The only CoroutineDispatcher dependency here. It is passed last, matching the constructor order.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * The constructor is private, so create is the entry point. It only stores the providers, so no
   * dependency is resolved until get runs.
   */
  private MainPageViewModel_Factory(Provider<LanGateway> lanUtilProvider,
      Provider<AppPreferences> userPreferencesProvider,
      Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.lanUtilProvider = lanUtilProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.suspendableCaldaNorServiceProvider = suspendableCaldaNorServiceProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  /**
   * Asks every provider again on each call, so any sharing of dependencies between two view models
   * is decided by the providers themselves.
   */
  @Override
  public MainPageViewModel get() {
    return newInstance(lanUtilProvider.get(), userPreferencesProvider.get(), suspendableCaldaNorServiceProvider.get(), ioDispatcherProvider.get());
  }

  public static MainPageViewModel_Factory create(Provider<LanGateway> lanUtilProvider,
      Provider<AppPreferences> userPreferencesProvider,
      Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new MainPageViewModel_Factory(lanUtilProvider, userPreferencesProvider, suspendableCaldaNorServiceProvider, ioDispatcherProvider);
  }

  /**
   * Takes values that are already resolved. Because get calls this positionally, its argument
   * order must stay the same as the order get uses.
   */
  public static MainPageViewModel newInstance(LanGateway lanUtil, AppPreferences userPreferences,
      SuspendableCaldaNorService suspendableCaldaNorService,
      CoroutineDispatcher ioDispatcher) {
    return new MainPageViewModel(lanUtil, userPreferences, suspendableCaldaNorService, ioDispatcher);
  }
}
