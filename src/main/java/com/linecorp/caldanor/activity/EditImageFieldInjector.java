/*
 * Stateless helper that stores a TempFileManager into an EditImageActivity's viewModelFactory
 * field.
 */
package com.linecorp.caldanor.activity;

import app.sticker.tempfile.TempFileManager;

public final class EditImageFieldInjector {
  public static void injectImageField(EditImageActivity instance,
      TempFileManager viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
