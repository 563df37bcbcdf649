package com.linecorp.caldanor.model.viewmodel;

/**
 * Holds the class key name used by the lazy view model map binding.
 */
public final class EditStickerMetaDataViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Always null and never assigned here; it only refers to the view model's type.
   */
  static EditStickerMetaDataViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.EditStickerMetaDataViewModel";
}
