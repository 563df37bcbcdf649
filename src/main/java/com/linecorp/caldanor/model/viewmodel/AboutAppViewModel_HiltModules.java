/*
 * Groups an abstract binds method typing AboutAppViewModel as ViewModel with a KeyModule whose
 * provide always returns true; private constructors block instantiation.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class AboutAppViewModel_HiltModules {
  private AboutAppViewModel_HiltModules() {}

  public static abstract class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(AboutAppViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
