package com.linecorp.caldanor.model.viewmodel;

/**
 * Holds the class key name used by the lazy view model map binding.
 */
public final class FontDownloadManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FontDownloadManagementViewModel keepFieldType = null;

  /**
   * Fully qualified class name as text; it must follow any package or class rename.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.FontDownloadManagementViewModel";
}
