/*
 * Base activity for GalleryActivity that owns a lazily created ActivityComponentManager, routes
 * ViewModel creation through Hilt's activity factory and manages a SavedStateHandleHolder across
 * the lifecycle. The component is created on first use of componentManager, whether that comes
 * from injection or from onCreate, and both paths share the one instance. The holder is fetched in
 * onCreate after super.onCreate and cleared in onDestroy after super.onDestroy.
 */
package com.linecorp.caldanor.gallery;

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

/**
 * Injection runs once from the context-available callback. The result of generatedComponent() must implement
 * GalleryInjector.
 */
public abstract class GalleryHiltBase extends ComponentActivity implements GeneratedComponentManagerHolder {
  private volatile ActivityComponentManager componentManagerInstance;

  private SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Lock for creating componentManagerInstance; being private, no outside code can hold the same
   * monitor.
   */
  private final Object componentLock = new Object();

  private boolean injected = false;

  /**
   * Package-private, so only classes in this package can extend it; it registers the listener
   * before any context exists.
   */
  GalleryHiltBase() {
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
    // Passes the superclass default factory to Hilt's activity factory, so ViewModel lookups from
    // this activity go through Hilt.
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
   * Only reached from componentManager under componentLock; overriding it changes the manager for
   * the whole activity.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void injectActivity() {
    // The flag is set before injecting, so a callback that reenters does nothing.
    if (!injected) {
      injected = true;
      ((GalleryInjector) generatedComponent()).injectGallery(
          (GalleryActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super.onCreate runs first, so the context callback and with it injection have finished
    // before the holder is read.
    super.onCreate(savedInstanceState);
    initComponentManager();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The field is only set in initComponentManager, so it is null if onCreate did not get that
    // far.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
