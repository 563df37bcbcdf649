package com.linecorp.caldanor.zenretia.activity;

// Implemented by the generated component to inject AIStickerGenerationEntryActivity's fields.
public interface AIStickerGenerationEntryActivityInjector {
  /**
   * Reached by casting d() in the injectable base class, so the component must implement this
   * interface.
   */
  void injectAIStickerGenerationEntryActivity(AIStickerGenerationEntryActivity activity);
}
