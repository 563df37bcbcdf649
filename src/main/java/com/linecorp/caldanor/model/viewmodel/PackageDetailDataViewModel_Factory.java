/*
 * Supplies PackageDetailDataViewModel instances to Dagger from three providers: a general data
 * manager, a StickerPackageValidator.Factory and an app event bus. create() wraps the providers.
 * Each get() resolves all three and forwards them through newInstance() to the view model
 * constructor, so every call yields a new view model.
 */
package com.linecorp.caldanor.model.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import app.lifecycle.GeneralDataManager;

import app.eventbus.AppEventBus;

import app.sticker.validation.StickerPackageValidator;

public final class PackageDetailDataViewModel_Factory implements Factory<PackageDetailDataViewModel> {
  private final Provider<GeneralDataManager> generalDataManagerProvider;

  /**
   * The provider yields a validator factory rather than a validator, so the view model receives
   * the means to build validators itself.
   */
  private final Provider<StickerPackageValidator.Factory> packageDetailServerValidatorFactoryProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private PackageDetailDataViewModel_Factory(
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<StickerPackageValidator.Factory> packageDetailServerValidatorFactoryProvider,
      Provider<AppEventBus> appEventBusProvider) {
    this.generalDataManagerProvider = generalDataManagerProvider;
    this.packageDetailServerValidatorFactoryProvider = packageDetailServerValidatorFactoryProvider;
    this.appEventBusProvider = appEventBusProvider;
  }

  @Override
  public PackageDetailDataViewModel get() {
    // Arguments follow newInstance's parameter order: data manager, validator factory, event bus.
    return newInstance(generalDataManagerProvider.get(), packageDetailServerValidatorFactoryProvider.get(), appEventBusProvider.get());
  }

  public static PackageDetailDataViewModel_Factory create(
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<StickerPackageValidator.Factory> packageDetailServerValidatorFactoryProvider,
      Provider<AppEventBus> appEventBusProvider) {
    return new PackageDetailDataViewModel_Factory(generalDataManagerProvider, packageDetailServerValidatorFactoryProvider, appEventBusProvider);
  }

  /**
   * Lets callers holding ready dependencies construct the view model without going through
   * providers.
   */
  public static PackageDetailDataViewModel newInstance(GeneralDataManager generalDataManager,
      StickerPackageValidator.Factory packageDetailServerValidatorFactory,
      AppEventBus appEventBus) {
    return new PackageDetailDataViewModel(generalDataManager, packageDetailServerValidatorFactory, appEventBus);
  }
}
