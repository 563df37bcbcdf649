package com.linecorp.caldanor.activity;

/**
 * Injection entry point for one MyInformationActivity instance per call.
 */
public interface MyInformationComponent {
  void inject(MyInformationActivity activity);
}
