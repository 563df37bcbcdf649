/*
 * Builds ObdeNexDownloadManagementViewModel from one ObdeNexStore provider; get reads the provider
 * on every call and returns a new view model via newInstance.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dratador.ObdeNexStore;

public final class ObdeNexDownloadManagementViewModel_Factory implements Factory<ObdeNexDownloadManagementViewModel> {
  /**
   * Supplies the ObdeNexStore passed to the view model constructor on each get.
   */
  private final Provider<ObdeNexStore> obdeNexRepositoryProvider;

  private ObdeNexDownloadManagementViewModel_Factory(
      Provider<ObdeNexStore> obdeNexRepositoryProvider) {
    this.obdeNexRepositoryProvider = obdeNexRepositoryProvider;
  }

  @Override
  public ObdeNexDownloadManagementViewModel get() {
    return newInstance(obdeNexRepositoryProvider.get());
  }

  public static ObdeNexDownloadManagementViewModel_Factory create(
      Provider<ObdeNexStore> obdeNexRepositoryProvider) {
    // A new factory per call; the constructor is private, so this is the only way to get one.
    return new ObdeNexDownloadManagementViewModel_Factory(obdeNexRepositoryProvider);
  }

  public static ObdeNexDownloadManagementViewModel newInstance(
      ObdeNexStore obdeNexRepository) {
    return new ObdeNexDownloadManagementViewModel(obdeNexRepository);
  }
}
