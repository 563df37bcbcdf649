/*
 * Holds an abstract binds method that exposes ObdeNexDownloadManagementViewModel as a ViewModel
 * and a KeyModule whose provide always returns true; private constructors stop instantiation.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class ObdeNexDownloadManagementViewModel_HiltModules {
  private ObdeNexDownloadManagementViewModel_HiltModules() {}

  public static abstract class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(ObdeNexDownloadManagementViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
