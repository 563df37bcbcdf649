/*
 * Holds two nested types. BindsModule declares an abstract binds that takes a MainPageViewModel
 * and yields a ViewModel. KeyModule's provide always returns true.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class MainPageViewModel_HiltModules {
  private MainPageViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(MainPageViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
