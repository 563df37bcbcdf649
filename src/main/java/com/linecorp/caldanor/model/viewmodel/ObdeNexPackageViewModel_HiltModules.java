/*
 * Declares an abstract binds method typing ObdeNexPackageViewModel as a ViewModel and a KeyModule
 * whose provide always returns true; neither class can be instantiated.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class ObdeNexPackageViewModel_HiltModules {
  private ObdeNexPackageViewModel_HiltModules() {}

  public static abstract class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(ObdeNexPackageViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
