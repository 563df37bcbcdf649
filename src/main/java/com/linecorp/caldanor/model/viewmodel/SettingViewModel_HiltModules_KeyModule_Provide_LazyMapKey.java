/*
 * Keeps SettingViewModel's fully qualified name as a string key, with a field typed to that class.
 */
package com.linecorp.caldanor.model.viewmodel;

public final class SettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.SettingViewModel";

  static SettingViewModel keepFieldType;
}
