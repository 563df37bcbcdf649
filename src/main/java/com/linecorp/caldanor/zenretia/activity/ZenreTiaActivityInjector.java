package com.linecorp.caldanor.zenretia.activity;

// Implemented by the generated component to inject ZenreTiaActivity's fields.
public interface ZenreTiaActivityInjector {
  /**
   * Reached by casting d() in the injectable base class, so the component must implement this
   * interface.
   */
  void injectZenreTiaActivity(ZenreTiaActivity activity);
}
