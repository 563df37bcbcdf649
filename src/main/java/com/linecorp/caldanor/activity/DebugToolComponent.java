package com.linecorp.caldanor.activity;

/**
 * Injection entry point for one DebugToolActivity instance per call.
 */
public interface DebugToolComponent {
  void inject(DebugToolActivity activity);
}
