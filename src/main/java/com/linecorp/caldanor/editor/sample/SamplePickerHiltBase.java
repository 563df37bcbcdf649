/*
 * Base activity that builds its dependency component on demand through an ActivityComponentManager
 * and injects itself once as a SamplePickerActivity. The constructor registers a context-available
 * listener whose callback triggers injection. ComponentActivity dispatches that callback during
 * its onCreate, so fields are set before initComponentManager runs. onCreate then takes the
 * SavedStateHandleHolder from the same manager, and onDestroy clears it.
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

public abstract class SamplePickerHiltBase extends ComponentActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so a thread taking the unlocked read in componentManager sees a fully constructed
   * manager.
   */
  private volatile ActivityComponentManager componentManagerInstance;

  private SavedStateHandleHolder savedStateHandleHolder;

  private final Object componentLock = new Object();

  /**
   * Guards injectActivity so the component is asked to inject only the first time.
   */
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
    savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
    // Only an invalid holder is given this activity's default ViewModel creation extras; a valid
    // one is left unchanged.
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
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final ActivityComponentManager componentManager() {
    if (componentManagerInstance == null) {
      // Second null check inside the lock: if two threads both saw null, only the first to enter
      // creates the manager.
      synchronized (componentLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void injectActivity() {
    if (!injected) {
      // Set before the call, so a reentrant call during injection returns without injecting twice.
      injected = true;
      ((SamplePickerInjector) generatedComponent()).injectPicker(
          UnsafeCasts.<SamplePickerActivity>unsafeCast(this));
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
      savedStateHandleHolder.clear();
    }
  }
}
