package com.linecorp.caldanor.model.viewmodel;

public final class StickerListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name. Update it on rename or move.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.StickerListViewModel";

  // Keeps a reference to the view model type; never assigned.
  static StickerListViewModel keepFieldType;
}
