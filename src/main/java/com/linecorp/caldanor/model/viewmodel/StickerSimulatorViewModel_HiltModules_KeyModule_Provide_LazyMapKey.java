package com.linecorp.caldanor.model.viewmodel;

public final class StickerSimulatorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name. Update it on rename or move.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.StickerSimulatorViewModel";

  // Keeps a reference to the view model type; never assigned.
  static StickerSimulatorViewModel keepFieldType;
}
