package com.linecorp.caldanor.gallery;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

/**
 * Injection runs once from the context-available callback. The result of d() must implement
 * GalleryInjector.
 */
abstract class GalleryHiltBase extends ComponentActivity implements tu.c_2 {
  /**
   * Volatile, so the unlocked read in componentManager() sees a fully constructed instance.
   */
  private volatile qu.a_2 componentManagerInstance;

  private final Object componentLock = new Object();

  private boolean injected = false;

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
   * Double-checked locking yields one instance per activity, even under concurrent first calls.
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
    // The flag is set before injecting, so repeated context callbacks do not inject twice.
    if (!injected) {
      injected = true;
      ((GalleryInjector) d()).injectGallery(
          (GalleryActivity) tu.e_2.a(this));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super.onCreate dispatches the context callback, so injection precedes the next call.
    super.onCreate(savedInstanceState);
    initComponentManager();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    componentManager().a();
  }
}
