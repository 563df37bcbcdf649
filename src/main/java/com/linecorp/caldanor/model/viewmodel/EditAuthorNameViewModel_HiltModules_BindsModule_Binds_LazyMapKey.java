/*
 * Stores EditAuthorNameViewModel's fully qualified name in lazyClassKeyName, with a static field
 * of that type.
 */
package com.linecorp.caldanor.model.viewmodel;

public final class EditAuthorNameViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.EditAuthorNameViewModel";

  static EditAuthorNameViewModel keepFieldType;
}
