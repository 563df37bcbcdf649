package com.linecorp.caldanor.model.viewmodel;

import app.sticker.validation.Validator;

import s10.m0_2;

import uu.f_2;

/**
 * Does not implement b_2. The Validator is supplied on each call, so only the io dispatcher comes
 * from a holder.
 */
public final class InputValidationViewModel_Factory {
  private final f_2<m0_2> ioDispatcherProvider;

  private InputValidationViewModel_Factory(f_2<m0_2> ioDispatcherProvider) {
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  /**
   * Each call builds a new view model and fetches the dispatcher again.
   */
  public InputValidationViewModel get(Validator<? super String> validator) {
    return newInstance(ioDispatcherProvider.get(), validator);
  }

  public static InputValidationViewModel_Factory create(
      f_2<m0_2> ioDispatcherProvider) {
    return new InputValidationViewModel_Factory(ioDispatcherProvider);
  }

  public static InputValidationViewModel newInstance(m0_2 ioDispatcher,
      Validator<? super String> validator) {
    return new InputValidationViewModel(ioDispatcher, validator);
  }
}
