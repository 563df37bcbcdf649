/*
 * Stores MyPageViewModel's fully qualified name as a string key, next to a field of that type.
 */
package com.linecorp.caldanor.model.viewmodel;

public final class MyPageViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.MyPageViewModel";

  static MyPageViewModel keepFieldType;
}
