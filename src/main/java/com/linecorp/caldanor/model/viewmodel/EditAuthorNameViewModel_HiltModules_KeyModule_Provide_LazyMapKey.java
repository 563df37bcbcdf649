/*
 * Holds EditAuthorNameViewModel's fully qualified name, matching the binds-side key, plus a static
 * field of that type.
 */
package com.linecorp.caldanor.model.viewmodel;

public final class EditAuthorNameViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.EditAuthorNameViewModel";

  static EditAuthorNameViewModel keepFieldType;
}
