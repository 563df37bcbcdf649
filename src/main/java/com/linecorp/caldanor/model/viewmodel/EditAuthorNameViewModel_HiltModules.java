/*
 * Pairs an abstract binds method exposing EditAuthorNameViewModel as a ViewModel with a KeyModule
 * whose provide always returns true; neither class can be instantiated.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class EditAuthorNameViewModel_HiltModules {
  private EditAuthorNameViewModel_HiltModules() {}

  public static abstract class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(EditAuthorNameViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
