package com.linecorp.caldanor.model.viewmodel;

/**
 * Holds the class key name used by the lazy view model key set binding.
 */
public final class FontDownloadManagementViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Never assigned, so it stays null; only the field's type links it to the view model.
   */
  static FontDownloadManagementViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.FontDownloadManagementViewModel";
}
