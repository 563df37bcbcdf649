package com.linecorp.caldanor.activity;

// Implemented by the generated component to inject MainPageActivity's fields.
public interface MainPageActivityInjector {
  /**
   * Fills the given activity's injectable fields in place and returns nothing.
   */
  void injectMainPageActivity(MainPageActivity activity);
}
