/*
 * Dagger factory for PackagingViewModel, the widest in this package with nine dependencies. They
 * include the Application, a LanviLioRepository, a general data manager, a CaldaNor service, a
 * StickerMakerStore, the app event bus, a coroutine dispatcher, an animated sticker integrity
 * validation use case and a ProjectCompositionStore. create() keeps the nine providers unresolved.
 * Each get() resolves every provider and calls newInstance(), which invokes the view model
 * constructor, so a new PackagingViewModel comes from every call. Adding or reordering a
 * constructor parameter means editing the fields, both constructors, get() and newInstance()
 * together.
 */
package com.linecorp.caldanor.model.viewmodel;

import android.app.Application;

import animatedsticker.apng.AnimatedStickerIntegrityValidationUsecase;

import com.linecorp.caldanor.network.service.CaldaNorService;

import dagger.internal.Factory;
import dagger.internal.Provider;

import app.lifecycle.GeneralDataManager;

import app.eventbus.AppEventBus;

import app.campaign.LanviLioRepository;

import kotlinx.coroutines.CoroutineDispatcher;

import app.project.store.ProjectCompositionStore;

import app.sticker.tempfile.StickerMakerStore;

public final class PackagingViewModel_Factory implements Factory<PackagingViewModel> {
  private final Provider<Application> appProvider;

  /**
   * The field name does not match its type. Go by the type: it provides a LanviLioRepository.
   */
  private final Provider<LanviLioRepository> groupRepositoryProvider;

  private final Provider<GeneralDataManager> generalDataManagerProvider;

  private final Provider<CaldaNorService> caldaNorServiceProvider;

  /**
   * Also named unlike its type: this supplies a StickerMakerStore.
   */
  private final Provider<StickerMakerStore> stampFileManagerProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  /**
   * Unlike the other factories' ioDispatcherProvider, this field carries no io prefix. The
   * dispatcher it yields is whatever the bound provider returns.
   */
  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  private final Provider<AnimatedStickerIntegrityValidationUsecase> animatedStickerIntegrityValidationUsecaseProvider;

  /**
   * Despite the name, this provides a ProjectCompositionStore.
   */
  private final Provider<ProjectCompositionStore> projectParserProvider;

  /**
   * The constructor is private, so create() is the only way in. Each provider is stored under the
   * matching field with no lookup yet.
   */
  private PackagingViewModel_Factory(Provider<Application> appProvider,
      Provider<LanviLioRepository> groupRepositoryProvider,
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<CaldaNorService> caldaNorServiceProvider,
      Provider<StickerMakerStore> stampFileManagerProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<AnimatedStickerIntegrityValidationUsecase> animatedStickerIntegrityValidationUsecaseProvider,
      Provider<ProjectCompositionStore> projectParserProvider) {
    this.appProvider = appProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.generalDataManagerProvider = generalDataManagerProvider;
    this.caldaNorServiceProvider = caldaNorServiceProvider;
    this.stampFileManagerProvider = stampFileManagerProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.animatedStickerIntegrityValidationUsecaseProvider = animatedStickerIntegrityValidationUsecaseProvider;
    this.projectParserProvider = projectParserProvider;
  }

  @Override
  public PackagingViewModel get() {
    // The nine values are fetched in the exact order of newInstance's parameters. Swapping two of
    // the same type would compile but wire them wrongly, though all nine types here differ.
    return newInstance(appProvider.get(), groupRepositoryProvider.get(), generalDataManagerProvider.get(), caldaNorServiceProvider.get(), stampFileManagerProvider.get(), appEventBusProvider.get(), coroutineDispatcherProvider.get(), animatedStickerIntegrityValidationUsecaseProvider.get(), projectParserProvider.get());
  }

  /**
   * Returns a new factory each time; no instance is cached.
   */
  public static PackagingViewModel_Factory create(Provider<Application> appProvider,
      Provider<LanviLioRepository> groupRepositoryProvider,
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<CaldaNorService> caldaNorServiceProvider,
      Provider<StickerMakerStore> stampFileManagerProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<AnimatedStickerIntegrityValidationUsecase> animatedStickerIntegrityValidationUsecaseProvider,
      Provider<ProjectCompositionStore> projectParserProvider) {
    return new PackagingViewModel_Factory(appProvider, groupRepositoryProvider, generalDataManagerProvider, caldaNorServiceProvider, stampFileManagerProvider, appEventBusProvider, coroutineDispatcherProvider, animatedStickerIntegrityValidationUsecaseProvider, projectParserProvider);
  }

  /**
   * Direct construction path taking already resolved dependencies, in the same order the
   * constructor expects.
   */
  public static PackagingViewModel newInstance(Application app,
      LanviLioRepository groupRepository, GeneralDataManager generalDataManager,
      CaldaNorService caldaNorService, StickerMakerStore stampFileManager,
      AppEventBus appEventBus, CoroutineDispatcher coroutineDispatcher,
      AnimatedStickerIntegrityValidationUsecase animatedStickerIntegrityValidationUsecase,
      ProjectCompositionStore projectParser) {
    return new PackagingViewModel(app, groupRepository, generalDataManager, caldaNorService, stampFileManager, appEventBus, coroutineDispatcher, animatedStickerIntegrityValidationUsecase, projectParser);
  }
}
