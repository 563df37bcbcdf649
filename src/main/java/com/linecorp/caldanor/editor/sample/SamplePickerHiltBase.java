package com.linecorp.caldanor.editor.sample;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

/**
 * Injection is started from the context-available callback. Subclass code that runs after
 * super.onCreate therefore already has its injected fields set.
 */
public abstract class SamplePickerHiltBase extends ComponentActivity implements tu.c_2 {
  /**
   * Volatile, so the unlocked null check in componentManager() sees a fully built instance.
   */
  private volatile qu.a_2 componentManagerInstance;

  private final Object componentLock = new Object();

  private boolean injected = false;

  SamplePickerHiltBase() {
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
   * Double-checked locking creates at most one instance per activity, even if two threads make the
   * first call at once.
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
    // The flag is set before injecting, so a repeated callback or a re-entrant call does nothing.
    // The result of d() must implement SamplePickerInjector, or the cast throws.
    if (!injected) {
      injected = true;
      ((SamplePickerInjector) d()).injectPicker(
          (SamplePickerActivity) tu.e_2.a(this));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // ComponentActivity fires the context-available callbacks inside super.onCreate, so injection
    // has already run by the next line.
    super.onCreate(savedInstanceState);
    initComponentManager();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    componentManager().a();
  }
}
