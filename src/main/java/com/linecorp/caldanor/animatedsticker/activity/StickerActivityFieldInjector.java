/*
 * A single static setter that stores the TempFileManager into ApngEncoderTestActivity's
 * tempFileManager field.
 */
package com.linecorp.caldanor.animatedsticker.activity;

import app.sticker.tempfile.TempFileManager;

public final class StickerActivityFieldInjector {
  public static void setStickerActivityDependency(ApngEncoderTestActivity instance,
      TempFileManager tempFileManager) {
    instance.tempFileManager = tempFileManager;
  }
}
