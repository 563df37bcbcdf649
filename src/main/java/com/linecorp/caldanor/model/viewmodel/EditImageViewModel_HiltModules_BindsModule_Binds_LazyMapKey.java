package com.linecorp.caldanor.model.viewmodel;

/**
 * Holds the class key name used by the lazy view model map binding.
 */
public final class EditImageViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static EditImageViewModel keepFieldType = null;

  /**
   * Must equal the view model's fully qualified name; renames do not update it.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.EditImageViewModel";
}
