/*
 * Creates StickerManipulationViewModel objects that need only a StickerManipulateUseCase. get()
 * pulls a fresh value from the single provider on each call and passes it to newInstance. Whether
 * two view models share one use case therefore depends on that provider alone.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import app.sticker.usecase.StickerManipulateUseCase;

public final class StickerManipulationViewModel_Factory implements Factory<StickerManipulationViewModel> {
  private final Provider<StickerManipulateUseCase> stickerManipulateUseCaseProvider;

  private StickerManipulationViewModel_Factory(
      Provider<StickerManipulateUseCase> stickerManipulateUseCaseProvider) {
    this.stickerManipulateUseCaseProvider = stickerManipulateUseCaseProvider;
  }

  @Override
  public StickerManipulationViewModel get() {
    // If the provider throws, the exception reaches the caller and no view model is built.
    return newInstance(stickerManipulateUseCaseProvider.get());
  }

  public static StickerManipulationViewModel_Factory create(
      Provider<StickerManipulateUseCase> stickerManipulateUseCaseProvider) {
    return new StickerManipulationViewModel_Factory(stickerManipulateUseCaseProvider);
  }

  public static StickerManipulationViewModel newInstance(
      StickerManipulateUseCase stickerManipulateUseCase) {
    return new StickerManipulationViewModel(stickerManipulateUseCase);
  }
}
