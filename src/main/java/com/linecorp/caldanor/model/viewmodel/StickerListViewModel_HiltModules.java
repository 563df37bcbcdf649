/*
 * Gathers two helpers for StickerListViewModel: BindsModule declares binds, which maps the view
 * model to the ViewModel type, and KeyModule.provide returns a constant true.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class StickerListViewModel_HiltModules {
  private StickerListViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(StickerListViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
