/*
 * Adapts InputValidationViewModel_Factory to the InputValidationViewModelFactory interface.
 * create(validator) forwards to the delegate's get, so each call yields a new view model with a
 * freshly fetched io dispatcher. Each static method wraps one new adapter in an InstanceFactory,
 * so the provider it returns hands back that same adapter every time. The two static methods
 * differ only in returning Dagger's Provider or javax.inject.Provider.
 */
package com.linecorp.caldanor.model.viewmodel;

import app.sticker.validation.Validator;


import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class InputValidationViewModel_InputValidationViewModelFactory_Impl implements InputValidationViewModel.InputValidationViewModelFactory {
  private final InputValidationViewModel_Factory delegateFactory;

  /**
   * Package-private, so outside the package adapters are made only through the two static methods.
   */
  InputValidationViewModel_InputValidationViewModelFactory_Impl(
      InputValidationViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InputValidationViewModel create(Validator<? super String> validator) {
    return delegateFactory.get(validator);
  }

  public static Provider<InputValidationViewModel.InputValidationViewModelFactory> createFactoryProvider(
      InputValidationViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new InputValidationViewModel_InputValidationViewModelFactory_Impl(delegateFactory));
  }

  public static javax.inject.Provider<InputValidationViewModel.InputValidationViewModelFactory> create(
      InputValidationViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new InputValidationViewModel_InputValidationViewModelFactory_Impl(delegateFactory));
  }
}
