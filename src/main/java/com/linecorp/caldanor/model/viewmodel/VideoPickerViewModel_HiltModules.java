/*
 * Holds the binding pieces for VideoPickerViewModel: binds types it as a ViewModel, and provide
 * returns its fully qualified class name as a string key.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class VideoPickerViewModel_HiltModules {
  private VideoPickerViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(VideoPickerViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static String provide() {
      return "com.linecorp.caldanor.model.viewmodel.VideoPickerViewModel";
    }
  }
}
