/*
 * Builds EditStickerMetaDataViewModel from a single GeneralDataManager provider. create stores the
 * provider without calling it. Each get asks the provider for a value and passes it to
 * newInstance, which constructs a new view model, so every get returns a fresh instance.
 */
package com.linecorp.caldanor.model.viewmodel;

import app.lifecycle.GeneralDataManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EditStickerMetaDataViewModel_Factory implements Factory<EditStickerMetaDataViewModel> {
  private final Provider<GeneralDataManager> generalDataManagerProvider;

  private EditStickerMetaDataViewModel_Factory(
      Provider<GeneralDataManager> generalDataManagerProvider) {
    this.generalDataManagerProvider = generalDataManagerProvider;
  }

  @Override
  public EditStickerMetaDataViewModel get() {
    return newInstance(generalDataManagerProvider.get());
  }

  public static EditStickerMetaDataViewModel_Factory create(
      Provider<GeneralDataManager> generalDataManagerProvider) {
    return new EditStickerMetaDataViewModel_Factory(generalDataManagerProvider);
  }

  /**
   * Can be called directly with a ready GeneralDataManager, which skips the provider entirely.
   */
  public static EditStickerMetaDataViewModel newInstance(GeneralDataManager generalDataManager) {
    return new EditStickerMetaDataViewModel(generalDataManager);
  }
}
