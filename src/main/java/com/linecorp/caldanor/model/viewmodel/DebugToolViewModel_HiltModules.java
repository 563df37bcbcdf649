/*
 * Holds the two binding pieces for DebugToolViewModel: an abstract method typing it as a ViewModel
 * and a key method returning its fully qualified class name.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class DebugToolViewModel_HiltModules {
  private DebugToolViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(DebugToolViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      return "com.linecorp.caldanor.model.viewmodel.DebugToolViewModel";
    }
  }
}
