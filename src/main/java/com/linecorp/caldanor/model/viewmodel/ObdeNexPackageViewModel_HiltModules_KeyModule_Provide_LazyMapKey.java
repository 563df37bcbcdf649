package com.linecorp.caldanor.model.viewmodel;

public final class ObdeNexPackageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match ObdeNexPackageViewModel's fully qualified name. Keep it updated on rename.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.ObdeNexPackageViewModel";

  static ObdeNexPackageViewModel keepFieldType;
}
