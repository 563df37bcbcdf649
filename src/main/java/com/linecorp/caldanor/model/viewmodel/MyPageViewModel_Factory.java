/*
 * Builds MyPageViewModel instances for Dagger from five providers: account manager, suspendable
 * CaldaNor service, coroutine dispatcher, app event bus and app preferences. create() stores the
 * providers without resolving them. get() pulls one value from each provider and passes the values
 * to newInstance(), which calls the view model constructor directly. Every get() asks each
 * provider again, so whether a dependency is shared between view models depends only on the
 * providers passed to create().
 */
package com.linecorp.caldanor.model.viewmodel;

import app.text.source.AccountManager;

import com.linecorp.caldanor.network.service.SuspendableCaldaNorService;

import dagger.internal.Factory;
import dagger.internal.Provider;

import app.eventbus.AppEventBus;

import kotlinx.coroutines.CoroutineDispatcher;

import app.prefs.AppPreferences;

public final class MyPageViewModel_Factory implements Factory<MyPageViewModel> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private final Provider<AppPreferences> userPreferencesProvider;

  /**
   * The constructor is private, so instances come only through create(). Holding providers rather
   * than values postpones every lookup until get().
   */
  private MyPageViewModel_Factory(Provider<AccountManager> accountManagerProvider,
      Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<AppPreferences> userPreferencesProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.suspendableCaldaNorServiceProvider = suspendableCaldaNorServiceProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public MyPageViewModel get() {
    // Provider values are passed in newInstance's parameter order. A new MyPageViewModel results
    // from each call, because newInstance always uses the constructor.
    return newInstance(accountManagerProvider.get(), suspendableCaldaNorServiceProvider.get(), ioDispatcherProvider.get(), appEventBusProvider.get(), userPreferencesProvider.get());
  }

  /**
   * Builds a fresh factory on each call, unlike the KeyModule factories that share a single
   * instance.
   */
  public static MyPageViewModel_Factory create(Provider<AccountManager> accountManagerProvider,
      Provider<SuspendableCaldaNorService> suspendableCaldaNorServiceProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<AppPreferences> userPreferencesProvider) {
    return new MyPageViewModel_Factory(accountManagerProvider, suspendableCaldaNorServiceProvider, ioDispatcherProvider, appEventBusProvider, userPreferencesProvider);
  }

  /**
   * Static path for callers that already hold the five dependencies. It skips the providers
   * entirely.
   */
  public static MyPageViewModel newInstance(AccountManager accountManager,
      SuspendableCaldaNorService suspendableCaldaNorService,
      CoroutineDispatcher ioDispatcher, AppEventBus appEventBus, AppPreferences userPreferences) {
    return new MyPageViewModel(accountManager, suspendableCaldaNorService, ioDispatcher, appEventBus, userPreferences);
  }
}
