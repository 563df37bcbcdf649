package com.linecorp.caldanor.editor.sample;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

/**
 * Mirrors the picker base. Injection runs from the context-available callback, so fields are set
 * once super.onCreate returns in a subclass.
 */
public abstract class SampleProjectImportHiltBase extends ComponentActivity implements tu.c_2 {
  /**
   * Volatile, so the unlocked null check below never sees a half-built instance.
   */
  private volatile qu.a_2 componentManagerInstance;

  private final Object componentLock = new Object();

  private boolean injected = false;

  SampleProjectImportHiltBase() {
    registerContextListener();
  }

  // Injects the activity once a context is attached.
  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectActivity();
      }
    });
  }

  private void initComponentManager() {
    componentManager().c();
  }

  @Override
  public final Object d() {
    return componentManager().d();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return pu.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Double-checked locking: concurrent first calls still create only one instance.
   */
  public final qu.a_2 componentManager() {
    if (componentManagerInstance == null) {
      synchronized (componentLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  protected qu.a_2 createComponentManager() {
    return new qu.a_2(this);
  }

  protected void injectActivity() {
    // Setting the flag first makes a second callback a no-op. The result of d() must implement
    // SampleProjectImportInjector, or the cast throws ClassCastException.
    if (!injected) {
      injected = true;
      ((SampleProjectImportInjector) d()).injectImport(
          (SampleProjectImportActivity) tu.e_2.a(this));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The super call triggers injection through the registered context listener.
    super.onCreate(savedInstanceState);
    initComponentManager();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    componentManager().a();
  }
}
