/*
 * Collects SubmittedPackageStatusViewModel's helpers: BindsModule declares binds, typing the view
 * model as a ViewModel, and KeyModule.provide returns the constant true.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class SubmittedPackageStatusViewModel_HiltModules {
  private SubmittedPackageStatusViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(SubmittedPackageStatusViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
