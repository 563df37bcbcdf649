/*
 * Builds StickerMetaAdapter instances: get() asks the held a<StickerMetaValidatorFactory> for a
 * validator factory and passes it to newInstance, so each adapter is built with whatever that
 * object returns at the moment of the call.
 */
package com.linecorp.usersticker.adapter;

import com.linecorp.usersticker.editor.validation.StickerMetaValidator;

import f.a.a;

/**
 * Builds StickerMetaAdapter from a supplier of StickerMetaValidatorFactory held in the field.
 */
public final class StickerMetaAdapter_Factory implements a<StickerMetaAdapter> {
  private final a<StickerMetaValidator.StickerMetaValidatorFactory> stickerMetaServerValidatorFactoryProvider;

  public StickerMetaAdapter_Factory(a<StickerMetaValidator.StickerMetaValidatorFactory> stickerMetaServerValidatorFactoryProvider) {
    this.stickerMetaServerValidatorFactoryProvider = stickerMetaServerValidatorFactoryProvider;
  }

  @Override
  public StickerMetaAdapter get() {
    // A new adapter is made on every call; nothing is cached.
    return newInstance(stickerMetaServerValidatorFactoryProvider.get());
  }

  /**
   * Static shortcut that wraps the held object in a new factory.
   */
  public static StickerMetaAdapter_Factory create(a<StickerMetaValidator.StickerMetaValidatorFactory> stickerMetaServerValidatorFactoryProvider) {
    return new StickerMetaAdapter_Factory(stickerMetaServerValidatorFactoryProvider);
  }

  /**
   * Builds an adapter straight from a validator factory, without any factory instance.
   */
  public static StickerMetaAdapter newInstance(StickerMetaValidator.StickerMetaValidatorFactory stickerMetaServerValidatorFactory) {
    return new StickerMetaAdapter(stickerMetaServerValidatorFactory);
  }
}
