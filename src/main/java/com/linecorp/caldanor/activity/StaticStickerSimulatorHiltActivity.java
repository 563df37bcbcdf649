package com.linecorp.caldanor.activity;

import android.content.Context;
import android.os.Bundle;

/**
 * Lazily owns one component manager and injects the concrete activity at most once.
 */
public abstract class StaticStickerSimulatorHiltActivity extends gu.a_2 implements tu.c_2 {
  /**
   * Volatile so the unlocked null check sees a fully built manager.
   */
  private volatile qu.a_2 componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  StaticStickerSimulatorHiltActivity() {
    super();
    registerContextListener();
  }

  /**
   * Registers a listener that injects this activity once its context is available.
   */
  private void registerContextListener() {
    addOnContextAvailableListener(new c.b_2() {
      @Override
      public void a(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object d() {
    return getComponentManager().d();
  }

  public final qu.a_2 getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Rechecked under the lock so racing threads never build two managers.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager. Subclasses may override this to supply their own.
   */
  protected qu.a_2 createComponentManager() {
    return new qu.a_2(this);
  }

  /**
   * Injects this activity through its component, at most once.
   */
  protected void inject() {
    if (!injected) {
      // Set before injecting, so a later listener dispatch does nothing. The cast fails unless the
      // runtime class is StaticStickerSimulatorActivity.
      injected = true;
      ((StaticStickerSimulatorActivityInjector) d()).inject((StaticStickerSimulatorActivity) tu.e_2.a(this));
    }
  }

  @Override
  public androidx.lifecycle.g1_2.c_2 getDefaultViewModelProviderFactory() {
    return pu.a_2
        .a(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ensureComponent();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getComponentManager().a();
  }

  private void ensureComponent() {
    getComponentManager().c();
  }
}
