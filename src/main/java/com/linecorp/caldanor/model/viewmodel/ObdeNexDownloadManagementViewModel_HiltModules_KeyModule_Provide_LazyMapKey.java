package com.linecorp.caldanor.model.viewmodel;

public final class ObdeNexDownloadManagementViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match ObdeNexDownloadManagementViewModel's fully qualified name. Keep it updated on
   * rename.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.ObdeNexDownloadManagementViewModel";

  static ObdeNexDownloadManagementViewModel keepFieldType;
}
