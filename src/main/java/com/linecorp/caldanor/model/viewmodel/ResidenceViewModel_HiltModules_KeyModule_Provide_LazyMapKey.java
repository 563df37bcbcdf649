/*
 * Keeps ResidenceViewModel's fully qualified class name as a string key, next to a field of that
 * type.
 */
package com.linecorp.caldanor.model.viewmodel;

public final class ResidenceViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.ResidenceViewModel";

  static ResidenceViewModel keepFieldType;
}
