package com.linecorp.caldanor.service;

/**
 * Injection entry point for one FirebasePushNotificationService instance per call.
 */
public interface FirebasePushNotificationServiceInjector {
  void inject(FirebasePushNotificationService service);
}
