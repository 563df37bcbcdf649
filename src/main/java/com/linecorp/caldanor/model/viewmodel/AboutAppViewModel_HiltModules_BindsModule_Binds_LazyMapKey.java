/*
 * Holds AboutAppViewModel's fully qualified class name as lazyClassKeyName, alongside a static
 * field of that type.
 */
package com.linecorp.caldanor.model.viewmodel;

public final class AboutAppViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.AboutAppViewModel";

  static AboutAppViewModel keepFieldType;
}
