/*
 * Base activity that creates its dependency component on demand via an ActivityComponentManager
 * and injects itself once as a SampleProjectImportActivity through SampleProjectImportInjector.
 * Injection is tied to a context-available listener registered in the constructor.
 * ComponentActivity fires that listener inside its onCreate, before this class's onCreate body
 * calls initComponentManager. The SavedStateHandleHolder obtained there is cleared in onDestroy.
 */
package com.linecorp.caldanor.editor.sample;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class SampleProjectImportHiltBase extends ComponentActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the lock-free first check in componentManager never sees a partly built manager.
   */
  private volatile ActivityComponentManager componentManagerInstance;

  private SavedStateHandleHolder savedStateHandleHolder;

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
    savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
    // Seeds an invalid holder with the default ViewModel creation extras; a valid one keeps its
    // state.
    if (savedStateHandleHolder.isInvalid()) {
      savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the superclass factory in Hilt's activity factory, so ViewModels requested here go
    // through Hilt.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final ActivityComponentManager componentManager() {
    if (componentManagerInstance == null) {
      synchronized (componentLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  /**
   * Called by componentManager at most once, inside the lock; subclasses may override it to supply
   * another manager.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void injectActivity() {
    if (!injected) {
      injected = true;
      ((SampleProjectImportInjector) generatedComponent()).injectImport(
          UnsafeCasts.<SampleProjectImportActivity>unsafeCast(this));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initComponentManager();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      // Null when onCreate never reached initComponentManager, the only place this field is set.
      savedStateHandleHolder.clear();
    }
  }
}
