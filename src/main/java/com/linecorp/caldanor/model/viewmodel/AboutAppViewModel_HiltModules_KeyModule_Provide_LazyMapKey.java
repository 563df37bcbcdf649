/*
 * Same class-name string as the binds-side key, with a static field typed AboutAppViewModel.
 */
package com.linecorp.caldanor.model.viewmodel;

public final class AboutAppViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.AboutAppViewModel";

  static AboutAppViewModel keepFieldType;
}
