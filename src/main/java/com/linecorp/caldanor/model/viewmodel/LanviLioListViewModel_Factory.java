/*
 * Turns three providers into LanviLioListViewModel instances. create stores the providers without
 * calling them. Each get() asks every provider for one value and passes the values to newInstance,
 * which calls the view model constructor. newInstance is static, so code that already holds a
 * LanGateway, a LanviLioRepository and an AppEventBus can build the view model without any
 * provider.
 */
package com.linecorp.caldanor.model.viewmodel;

import app.imageutil.LanGateway;

import app.campaign.LanviLioRepository;

import app.eventbus.AppEventBus;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Makes a new LanviLioListViewModel on every get(). Each provider is called again each time,
 * so an instance is shared only if that provider returns the same one.
 */
public final class LanviLioListViewModel_Factory implements Factory<LanviLioListViewModel> {
  private final Provider<LanGateway> lanUtilProvider;

  private final Provider<LanviLioRepository> groupRepositoryProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private LanviLioListViewModel_Factory(Provider<LanGateway> lanUtilProvider,
      Provider<LanviLioRepository> groupRepositoryProvider,
      Provider<AppEventBus> appEventBusProvider) {
    this.lanUtilProvider = lanUtilProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.appEventBusProvider = appEventBusProvider;
  }

  @Override
  public LanviLioListViewModel get() {
    // Java evaluates the arguments left to right, so the gateway provider is asked first. If any
    // provider throws, the later ones are not called and no view model is made.
    return newInstance(lanUtilProvider.get(), groupRepositoryProvider.get(), appEventBusProvider.get());
  }

  public static LanviLioListViewModel_Factory create(Provider<LanGateway> lanUtilProvider,
      Provider<LanviLioRepository> groupRepositoryProvider,
      Provider<AppEventBus> appEventBusProvider) {
    return new LanviLioListViewModel_Factory(lanUtilProvider, groupRepositoryProvider, appEventBusProvider);
  }

  public static LanviLioListViewModel newInstance(LanGateway lanUtil,
      LanviLioRepository groupRepository, AppEventBus appEventBus) {
    return new LanviLioListViewModel(lanUtil, groupRepository, appEventBus);
  }
}
