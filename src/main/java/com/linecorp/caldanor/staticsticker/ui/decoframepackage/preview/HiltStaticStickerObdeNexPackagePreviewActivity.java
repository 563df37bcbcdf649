package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.g1_2;

public abstract class HiltStaticStickerObdeNexPackagePreviewActivity extends androidx.appcompat.app.d_2
        implements tu.c_2 {
  private volatile qu.a_2 componentManager;

  private final Object lock = new Object();

  private boolean injected = false;

  /**
   * Registering here, before any lifecycle callback, ensures injection is triggered once the
   * context becomes available.
   */
  HiltStaticStickerObdeNexPackagePreviewActivity() {
    registerContextListener();
  }

  // Injects the activity as soon as its context is available.
  private void registerContextListener() {
    addOnContextAvailableListener(
        new c.b_2() {
          @Override
          public void a(Context context) {
            injectActivity();
          }
        });
  }

  private void inject() {
    componentManager().c();
  }

  @Override
  public final Object d() {
    return componentManager().d();
  }

  @Override
  public g1_2.c_2 getDefaultViewModelProviderFactory() {
     return pu.a_2.a(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  protected void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inject();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    componentManager().a();
  }

  public final qu.a_2 componentManager() {
    // The volatile field makes this lock-free check see a fully constructed manager; the second
    // check under the lock keeps two threads from both creating one.
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Can be overridden to provide a different component manager.
   */
  protected qu.a_2 createComponentManager() {
    return new qu.a_2(this);
  }

  // Injects the activity's members only once.
  protected void injectActivity() {
    // The flag is set before the call, so repeated or re-entrant calls skip a second injection.
    if (!injected) {
      injected = true;
      ((StaticStickerObdeNexPackagePreviewInjector) d()).injectActivity((StaticStickerObdeNexPackagePreviewActivity) tu.e_2.a(this));
    }
  }
}
