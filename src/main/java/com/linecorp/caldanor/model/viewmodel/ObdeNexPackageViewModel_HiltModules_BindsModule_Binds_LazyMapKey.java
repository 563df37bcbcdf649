package com.linecorp.caldanor.model.viewmodel;

public final class ObdeNexPackageViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal ObdeNexPackageViewModel's fully qualified name. Update it on rename or move.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.ObdeNexPackageViewModel";

  static ObdeNexPackageViewModel keepFieldType;
}
