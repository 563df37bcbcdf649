/*
 * Base activity that injects dependencies into ObdeNexPackageDetailActivity through Hilt's
 * ActivityComponentManager. The constructor registers a context-available listener that calls
 * injectActivity once, casting the manager's component to ObdeNexPackageDetailInjector. onCreate
 * takes the SavedStateHandleHolder from the same manager, onDestroy clears it, and view models
 * come from Hilt's activity factory.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltObdeNexPackageDetailActivity extends AppCompatActivity
        implements GeneratedComponentManagerHolder {
  /**
   * Created lazily in componentManager(); volatile so the double-checked lock publishes a fully
   * built manager.
   */
  private volatile ActivityComponentManager componentManager;

  private SavedStateHandleHolder savedStateHandleHolder;

  private final Object lock = new Object();

  /**
   * Keeps injection to one run even if the context listener fires again.
   */
  private boolean injected = false;

  HiltObdeNexPackageDetailActivity() {
    // Registered in the constructor so the listener exists before the context becomes available.
    registerContextListener();
  }

  // Injects the activity as soon as its context is available.
  private void registerContextListener() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            injectActivity();
          }
        });
  }

  private void inject() {
    savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
    // Only an invalid holder is given this activity's default view-model creation extras.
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
     return DefaultViewModelFactories.getActivityFactory(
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
    // The holder stays null until inject runs, so nothing is cleared before that.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  public final ActivityComponentManager componentManager() {
    // The first check skips the lock once the manager exists; the second, under the lock, stops
    // two threads from each creating one.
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
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  // Injects the activity's members only once.
  protected void injectActivity() {
    if (!injected) {
      // Set before the call, so a re-entrant call does not inject twice.
      injected = true;
      ((ObdeNexPackageDetailInjector) generatedComponent()).injectActivity(UnsafeCasts.<ObdeNexPackageDetailActivity>unsafeCast(this));
    }
  }
}
