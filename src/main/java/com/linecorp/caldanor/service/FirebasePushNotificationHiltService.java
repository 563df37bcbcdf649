/*
 * Provides dependency injection for the push-messaging service. It lazily builds a single
 * ServiceComponentManager, and onCreate injects the concrete FirebasePushNotificationService
 * through that component. Injection happens before the base service's own creation runs.
 */
package com.linecorp.caldanor.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Lazily owns one component manager and injects the concrete service once, when it is created.
 */
public abstract class FirebasePushNotificationHiltService extends FirebaseMessagingService
    implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the unlocked null check in componentManager sees a fully built manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so the injected fields are already set when the base
    // service starts its creation work.
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Rechecked under the lock so two racing threads never build two managers.
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // The flag is set before injecting, so a second call does nothing. The cast holds only when
      // the runtime class is FirebasePushNotificationService.
      injected = true;
      ((FirebasePushNotificationServiceInjector) generatedComponent())
          .inject((FirebasePushNotificationService) UnsafeCasts.unsafeCast(this));
    }
  }
}
