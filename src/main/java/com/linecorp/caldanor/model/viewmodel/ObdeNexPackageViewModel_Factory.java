/*
 * Creates ObdeNexPackageViewModel from a single ObdeNexPackageRepository provider; each get call
 * reads the provider afresh and constructs a new view model through newInstance.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dratador.ObdeNexPackageRepository;

public final class ObdeNexPackageViewModel_Factory implements Factory<ObdeNexPackageViewModel> {
  private final Provider<ObdeNexPackageRepository> obdeNexPackageRepositoryProvider;

  /**
   * Private, so create is the only way to build a factory.
   */
  private ObdeNexPackageViewModel_Factory(
      Provider<ObdeNexPackageRepository> obdeNexPackageRepositoryProvider) {
    this.obdeNexPackageRepositoryProvider = obdeNexPackageRepositoryProvider;
  }

  @Override
  public ObdeNexPackageViewModel get() {
    return newInstance(obdeNexPackageRepositoryProvider.get());
  }

  public static ObdeNexPackageViewModel_Factory create(
      Provider<ObdeNexPackageRepository> obdeNexPackageRepositoryProvider) {
    return new ObdeNexPackageViewModel_Factory(obdeNexPackageRepositoryProvider);
  }

  /**
   * Builds the view model directly from a repository already in hand, with no provider involved.
   */
  public static ObdeNexPackageViewModel newInstance(
      ObdeNexPackageRepository obdeNexPackageRepository) {
    return new ObdeNexPackageViewModel(obdeNexPackageRepository);
  }
}
