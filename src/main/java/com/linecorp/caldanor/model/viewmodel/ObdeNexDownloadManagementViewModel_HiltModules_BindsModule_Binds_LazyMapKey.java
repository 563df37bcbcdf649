package com.linecorp.caldanor.model.viewmodel;

public final class ObdeNexDownloadManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal ObdeNexDownloadManagementViewModel's fully qualified name. Update it on rename or
   * move.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.ObdeNexDownloadManagementViewModel";

  static ObdeNexDownloadManagementViewModel keepFieldType;
}
