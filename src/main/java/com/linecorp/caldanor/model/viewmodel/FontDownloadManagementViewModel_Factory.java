package com.linecorp.caldanor.model.viewmodel;

import font2.FontRepository;

import uu.b_2;
import uu.f_2;

public final class FontDownloadManagementViewModel_Factory implements b_2<FontDownloadManagementViewModel> {
  private final f_2<FontRepository> fontRepositoryProvider;

  private FontDownloadManagementViewModel_Factory(
      f_2<FontRepository> fontRepositoryProvider) {
    this.fontRepositoryProvider = fontRepositoryProvider;
  }

  @Override
  public FontDownloadManagementViewModel get() {
    // A new FontDownloadManagementViewModel per call. The FontRepository is fetched from its
    // holder each time rather than kept in this factory.
    return newInstance(fontRepositoryProvider.get());
  }

  public static FontDownloadManagementViewModel_Factory create(
      f_2<FontRepository> fontRepositoryProvider) {
    return new FontDownloadManagementViewModel_Factory(fontRepositoryProvider);
  }

  public static FontDownloadManagementViewModel newInstance(FontRepository fontRepository) {
    return new FontDownloadManagementViewModel(fontRepository);
  }
}
