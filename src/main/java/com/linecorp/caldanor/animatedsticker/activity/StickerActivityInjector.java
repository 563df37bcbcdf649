package com.linecorp.caldanor.animatedsticker.activity;

// Implemented by the generated component to inject ApngEncoderTestActivity's fields.
public interface StickerActivityInjector {
  /**
   * Reached by casting d() in InjectableStickerActivity, so the component must implement this
   * interface.
   */
  void injectStickerActivity(ApngEncoderTestActivity activity);
}
