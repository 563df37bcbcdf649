/*
 * Holds PackagingViewModel's fully qualified class name as a string key, along with a field of
 * that class type.
 */
package com.linecorp.caldanor.model.viewmodel;

public final class PackagingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.PackagingViewModel";

  static PackagingViewModel keepFieldType;
}
