/*
 * Builds InputValidationViewModel from two inputs: an io dispatcher drawn from a stored Provider
 * and a validator handed in by the caller. create only stores the provider. Each get(validator)
 * fetches the dispatcher at that moment and passes it first, with the validator second, to
 * newInstance, which constructs a new view model.
 */
package com.linecorp.caldanor.model.viewmodel;

import app.sticker.validation.Validator;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Provider;

/**
 * Does not implement Factory. The Validator is supplied on each call, so only the io dispatcher comes
 * from a holder.
 */
public final class InputValidationViewModel_Factory {
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private InputValidationViewModel_Factory(Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  /**
   * Validator<? super String> accepts a validator of String or of any supertype, for example a
   * Validator<Object>.
   */
  public InputValidationViewModel get(Validator<? super String> validator) {
    return newInstance(ioDispatcherProvider.get(), validator);
  }

  public static InputValidationViewModel_Factory create(
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new InputValidationViewModel_Factory(ioDispatcherProvider);
  }

  public static InputValidationViewModel newInstance(CoroutineDispatcher ioDispatcher,
      Validator<? super String> validator) {
    return new InputValidationViewModel(ioDispatcher, validator);
  }
}
