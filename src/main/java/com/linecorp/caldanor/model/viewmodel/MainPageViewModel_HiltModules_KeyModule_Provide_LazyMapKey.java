package com.linecorp.caldanor.model.viewmodel;

/**
 * Holds the class key name used by the lazy view model key set binding.
 */
public final class MainPageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MainPageViewModel keepFieldType = null;

  /**
   * Identical to the binds map key string; change both together.
   */
  public static String lazyClassKeyName = "com.linecorp.caldanor.model.viewmodel.MainPageViewModel";
}
