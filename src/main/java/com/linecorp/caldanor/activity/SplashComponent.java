package com.linecorp.caldanor.activity;

/**
 * Injection entry point for one SplashActivity instance per call.
 */
public interface SplashComponent {
  void inject(SplashActivity activity);
}
