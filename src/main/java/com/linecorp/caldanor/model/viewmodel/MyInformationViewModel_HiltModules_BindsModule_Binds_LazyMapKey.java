package com.linecorp.caldanor.model.viewmodel;

/**
 * Holds the class key name used by the lazy view model map binding.
 */
public final class MyInformationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MyInformationViewModel keepFieldType = null;

  /**
   * Plain text, so a rename or package move leaves it stale.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.MyInformationViewModel";
}
