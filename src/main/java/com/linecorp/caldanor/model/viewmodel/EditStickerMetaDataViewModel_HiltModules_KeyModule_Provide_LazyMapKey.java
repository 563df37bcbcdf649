package com.linecorp.caldanor.model.viewmodel;

/**
 * Holds the class key name used by the lazy view model key set binding.
 */
public final class EditStickerMetaDataViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EditStickerMetaDataViewModel keepFieldType = null;

  /**
   * Same string as the binds map key; both must name this view model.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.EditStickerMetaDataViewModel";
}
