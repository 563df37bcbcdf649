/*
 * Stores the GalleryLauncher into AIStickerGenerationEntryActivity's galleryNavigator field.
 */
package com.linecorp.caldanor.zenretia.activity;

import melravan.GalleryLauncher;

public final class AIStickerGenerationEntryFieldInjector {
  public static void setAIStickerGenerationEntryDependency(AIStickerGenerationEntryActivity instance,
      GalleryLauncher galleryNavigator) {
    instance.galleryNavigator = galleryNavigator;
  }
}
