/*
 * Supplies SettingViewModel instances to Dagger from five providers: account manager, general data
 * manager, ObdeNexPackageRepository, LanGateway and a coroutine dispatcher. create() stores the
 * providers unresolved. Each get() resolves all five and forwards them via newInstance() to the
 * view model constructor, so every call gives a new SettingViewModel.
 */
package com.linecorp.caldanor.model.viewmodel;

import app.text.source.AccountManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

import app.lifecycle.GeneralDataManager;

import dratador.ObdeNexPackageRepository;

import kotlinx.coroutines.CoroutineDispatcher;

import app.imageutil.LanGateway;

public final class SettingViewModel_Factory implements Factory<SettingViewModel> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<GeneralDataManager> generalDataManagerProvider;

  private final Provider<ObdeNexPackageRepository> obdeNexPackageRepositoryProvider;

  /**
   * Field name differs from its type; it provides a LanGateway.
   */
  private final Provider<LanGateway> lanUtilProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * The private constructor leaves create() as the only way to build the factory. No provider is
   * queried here.
   */
  private SettingViewModel_Factory(Provider<AccountManager> accountManagerProvider,
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<ObdeNexPackageRepository> obdeNexPackageRepositoryProvider,
      Provider<LanGateway> lanUtilProvider, Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.generalDataManagerProvider = generalDataManagerProvider;
    this.obdeNexPackageRepositoryProvider = obdeNexPackageRepositoryProvider;
    this.lanUtilProvider = lanUtilProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public SettingViewModel get() {
    // Values are fetched in newInstance's parameter order: account manager, data manager, package
    // repository, gateway, dispatcher. Each provider is asked again on every call.
    return newInstance(accountManagerProvider.get(), generalDataManagerProvider.get(), obdeNexPackageRepositoryProvider.get(), lanUtilProvider.get(), ioDispatcherProvider.get());
  }

  /**
   * Returns a new factory on every call rather than a cached one.
   */
  public static SettingViewModel_Factory create(
      Provider<AccountManager> accountManagerProvider,
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<ObdeNexPackageRepository> obdeNexPackageRepositoryProvider,
      Provider<LanGateway> lanUtilProvider, Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new SettingViewModel_Factory(accountManagerProvider, generalDataManagerProvider, obdeNexPackageRepositoryProvider, lanUtilProvider, ioDispatcherProvider);
  }

  /**
   * Direct construction from dependencies already in hand, bypassing providers.
   */
  public static SettingViewModel newInstance(AccountManager accountManager,
      GeneralDataManager generalDataManager,
      ObdeNexPackageRepository obdeNexPackageRepository, LanGateway lanUtil,
      CoroutineDispatcher ioDispatcher) {
    return new SettingViewModel(accountManager, generalDataManager, obdeNexPackageRepository, lanUtil, ioDispatcher);
  }
}
