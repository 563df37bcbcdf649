package com.linecorp.caldanor.model.viewmodel;

/**
 * Holds the class key name used by the lazy view model map binding.
 */
public final class MainPageViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MainPageViewModel keepFieldType = null;

  /**
   * Must equal MainPageViewModel's fully qualified name and be updated by hand on a rename.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.MainPageViewModel";
}
