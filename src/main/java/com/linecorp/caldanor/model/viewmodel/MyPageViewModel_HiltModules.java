/*
 * Groups two Hilt modules for MyPageViewModel. KeyModule's provide() always returns true, and
 * BindsModule's abstract binds() exposes MyPageViewModel as an androidx ViewModel.
 */
package com.linecorp.caldanor.model.viewmodel;

import androidx.lifecycle.ViewModel;

public final class MyPageViewModel_HiltModules {
  private MyPageViewModel_HiltModules() {
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(MyPageViewModel myPageViewModel);
  }
}
