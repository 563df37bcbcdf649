/*
 * Holds two nested types. BindsModule declares an abstract binds that takes an
 * EditStickerMetaDataViewModel and yields a ViewModel. KeyModule's provide always returns true.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class EditStickerMetaDataViewModel_HiltModules {
  private EditStickerMetaDataViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(EditStickerMetaDataViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
