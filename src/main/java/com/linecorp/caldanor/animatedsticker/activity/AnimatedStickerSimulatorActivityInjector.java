package com.linecorp.caldanor.animatedsticker.activity;

// Implemented by the generated component to inject AnimatedStickerSimulatorActivity's fields.
public interface AnimatedStickerSimulatorActivityInjector {
  /**
   * Reached by casting d() in the injectable base class, so the component must implement this
   * interface.
   */
  void injectAnimatedStickerSimulatorActivity(AnimatedStickerSimulatorActivity activity);
}
