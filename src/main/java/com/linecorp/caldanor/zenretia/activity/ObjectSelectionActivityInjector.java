package com.linecorp.caldanor.zenretia.activity;

// Implemented by the generated component to inject ObjectSelectionActivity's fields.
public interface ObjectSelectionActivityInjector {
  /**
   * Reached by casting d() in the injectable base class, so the component must implement this
   * interface.
   */
  void injectObjectSelectionActivity(ObjectSelectionActivity activity);
}
