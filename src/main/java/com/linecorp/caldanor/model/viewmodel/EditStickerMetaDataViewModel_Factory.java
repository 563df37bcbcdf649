package com.linecorp.caldanor.model.viewmodel;

import app.lifecycle.GeneralDataManager;

import uu.b_2;
import uu.f_2;

/**
 * Each get() builds a new EditStickerMetaDataViewModel, asking the holder for a GeneralDataManager
 * again every time. The constructor is private; use create().
 */
public final class EditStickerMetaDataViewModel_Factory implements b_2<EditStickerMetaDataViewModel> {
  private final f_2<GeneralDataManager> generalDataManagerProvider;

  private EditStickerMetaDataViewModel_Factory(
      f_2<GeneralDataManager> generalDataManagerProvider) {
    this.generalDataManagerProvider = generalDataManagerProvider;
  }

  @Override
  public EditStickerMetaDataViewModel get() {
    return newInstance(generalDataManagerProvider.get());
  }

  public static EditStickerMetaDataViewModel_Factory create(
      f_2<GeneralDataManager> generalDataManagerProvider) {
    return new EditStickerMetaDataViewModel_Factory(generalDataManagerProvider);
  }

  public static EditStickerMetaDataViewModel newInstance(GeneralDataManager generalDataManager) {
    return new EditStickerMetaDataViewModel(generalDataManager);
  }
}
