/*
 * Records MyInformationViewModel's fully qualified name as a string key, alongside a static field
 * typed to that class.
 */
package com.linecorp.caldanor.model.viewmodel;

public final class MyInformationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.MyInformationViewModel";

  static MyInformationViewModel keepFieldType;
}
