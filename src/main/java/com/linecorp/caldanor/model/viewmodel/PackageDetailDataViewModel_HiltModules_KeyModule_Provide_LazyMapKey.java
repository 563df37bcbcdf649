/*
 * Keeps PackageDetailDataViewModel's fully qualified name as a string key, together with a static
 * field of that type.
 */
package com.linecorp.caldanor.model.viewmodel;

public final class PackageDetailDataViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.PackageDetailDataViewModel";

  static PackageDetailDataViewModel keepFieldType;
}
