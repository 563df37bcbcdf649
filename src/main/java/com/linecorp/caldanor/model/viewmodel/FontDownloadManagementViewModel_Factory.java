/*
 * Builds FontDownloadManagementViewModel from a single FontRepository provider. create stores the
 * provider without calling it. Each get fetches the repository and passes it to newInstance, which
 * constructs a new view model, so every get returns a fresh instance.
 */
package com.linecorp.caldanor.model.viewmodel;

import font2.FontRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FontDownloadManagementViewModel_Factory implements Factory<FontDownloadManagementViewModel> {
  private final Provider<FontRepository> fontRepositoryProvider;

  private FontDownloadManagementViewModel_Factory(
      Provider<FontRepository> fontRepositoryProvider) {
    this.fontRepositoryProvider = fontRepositoryProvider;
  }

  @Override
  public FontDownloadManagementViewModel get() {
    return newInstance(fontRepositoryProvider.get());
  }

  public static FontDownloadManagementViewModel_Factory create(
      Provider<FontRepository> fontRepositoryProvider) {
    return new FontDownloadManagementViewModel_Factory(fontRepositoryProvider);
  }

  /**
   * Usable directly with a FontRepository already in hand, without a provider.
   */
  public static FontDownloadManagementViewModel newInstance(FontRepository fontRepository) {
    return new FontDownloadManagementViewModel(fontRepository);
  }
}
