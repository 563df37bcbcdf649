package com.linecorp.caldanor.model.viewmodel;

/**
 * Holds the class key name used by the lazy view model key set binding.
 */
public final class EditImageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EditImageViewModel keepFieldType = null;

  /**
   * Plain string; moving or renaming EditImageViewModel means changing it by hand.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.EditImageViewModel";
}
