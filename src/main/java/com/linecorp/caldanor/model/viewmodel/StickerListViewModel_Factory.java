/*
 * Builds StickerListViewModel objects from twelve providers. create takes the providers in a fixed
 * order and stores each one in its own field without calling it. get() then calls every provider
 * once per view model, in that same order. newInstance passes the results unchanged to the view
 * model constructor. Because newInstance is public and static, code can also build the view model
 * from objects it already holds, with no providers at all.
 */
package com.linecorp.caldanor.model.viewmodel;

import kotlinx.coroutines.CoroutineDispatcher;

import app.text.source.AccountManager;

import app.sticker.tempfile.StickerMakerStore;

import app.lifecycle.GeneralDataManager;

import app.project.store.StickerImageConverter;

import app.prefs.AppPreferences;

import app.eventbus.AppEventBus;

import app.campaign.LanviLioRepository;
import app.campaign.StickerImageRepository;

import app.sticker.usecase.DownloadExternalImageUseCase;
import app.sticker.usecase.SaveImageUriAsStickerImageUseCase;
import app.sticker.usecase.StickerManipulateUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Each get() makes a new view model. Its dependencies are shared with other objects only if a
 * provider hands back the same instance each time.
 */
public final class StickerListViewModel_Factory implements Factory<StickerListViewModel> {
  private final Provider<LanviLioRepository> groupRepositoryProvider;

  private final Provider<StickerImageRepository> imageRepositoryProvider;

  /**
   * Supplies StickerMakerStore. The field name does not follow the type, so go by the type: this
   * provider fills the third newInstance parameter.
   */
  private final Provider<StickerMakerStore> stampFileManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<GeneralDataManager> generalDataManagerProvider;

  private final Provider<StickerManipulateUseCase> stickerManipulateUseCaseProvider;

  private final Provider<SaveImageUriAsStickerImageUseCase> saveImageUriAsStickerImageUseCaseProvider;

  private final Provider<DownloadExternalImageUseCase> downloadExternalImageUriAsStickerImageUseCaseProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  /**
   * Supplies StickerImageConverter, whatever the field name says, and fills the tenth argument.
   */
  private final Provider<StickerImageConverter> editorProjectValidatorProvider;

  private final Provider<AppPreferences> userPreferencesProvider;

  /**
   * Supplies whichever CoroutineDispatcher the graph binds here, since this class picks no
   * dispatcher of its own. The value becomes the last constructor argument.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * The constructor is private, so create is the only way to get a factory. Its twelve parameters
   * must stay in the same order as those of create and newInstance.
   */
  private StickerListViewModel_Factory(Provider<LanviLioRepository> groupRepositoryProvider,
      Provider<StickerImageRepository> imageRepositoryProvider,
      Provider<StickerMakerStore> stampFileManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<StickerManipulateUseCase> stickerManipulateUseCaseProvider,
      Provider<SaveImageUriAsStickerImageUseCase> saveImageUriAsStickerImageUseCaseProvider,
      Provider<DownloadExternalImageUseCase> downloadExternalImageUriAsStickerImageUseCaseProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<StickerImageConverter> editorProjectValidatorProvider,
      Provider<AppPreferences> userPreferencesProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.imageRepositoryProvider = imageRepositoryProvider;
    this.stampFileManagerProvider = stampFileManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.generalDataManagerProvider = generalDataManagerProvider;
    this.stickerManipulateUseCaseProvider = stickerManipulateUseCaseProvider;
    this.saveImageUriAsStickerImageUseCaseProvider = saveImageUriAsStickerImageUseCaseProvider;
    this.downloadExternalImageUriAsStickerImageUseCaseProvider = downloadExternalImageUriAsStickerImageUseCaseProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.editorProjectValidatorProvider = editorProjectValidatorProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public StickerListViewModel get() {
    // Java evaluates arguments left to right, so the group repository provider is asked first and
    // the dispatcher provider last. An exception from any provider stops the remaining calls, and
    // no view model is returned. Each newInstance parameter has a different declared type, so
    // swapping two of these calls fails to compile instead of quietly mixing up dependencies.
    return newInstance(groupRepositoryProvider.get(), imageRepositoryProvider.get(), stampFileManagerProvider.get(), accountManagerProvider.get(), generalDataManagerProvider.get(), stickerManipulateUseCaseProvider.get(), saveImageUriAsStickerImageUseCaseProvider.get(), downloadExternalImageUriAsStickerImageUseCaseProvider.get(), appEventBusProvider.get(), editorProjectValidatorProvider.get(), userPreferencesProvider.get(), ioDispatcherProvider.get());
  }

  public static StickerListViewModel_Factory create(
      Provider<LanviLioRepository> groupRepositoryProvider,
      Provider<StickerImageRepository> imageRepositoryProvider,
      Provider<StickerMakerStore> stampFileManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<GeneralDataManager> generalDataManagerProvider,
      Provider<StickerManipulateUseCase> stickerManipulateUseCaseProvider,
      Provider<SaveImageUriAsStickerImageUseCase> saveImageUriAsStickerImageUseCaseProvider,
      Provider<DownloadExternalImageUseCase> downloadExternalImageUriAsStickerImageUseCaseProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<StickerImageConverter> editorProjectValidatorProvider,
      Provider<AppPreferences> userPreferencesProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    // Passes the providers straight through with no null check. A null provider therefore throws
    // NullPointerException only later, when get() calls it.
    return new StickerListViewModel_Factory(groupRepositoryProvider, imageRepositoryProvider, stampFileManagerProvider, accountManagerProvider, generalDataManagerProvider, stickerManipulateUseCaseProvider, saveImageUriAsStickerImageUseCaseProvider, downloadExternalImageUriAsStickerImageUseCaseProvider, appEventBusProvider, editorProjectValidatorProvider, userPreferencesProvider, ioDispatcherProvider);
  }

  public static StickerListViewModel newInstance(LanviLioRepository groupRepository,
      StickerImageRepository imageRepository, StickerMakerStore stampFileManager,
      AccountManager accountManager, GeneralDataManager generalDataManager,
      StickerManipulateUseCase stickerManipulateUseCase,
      SaveImageUriAsStickerImageUseCase saveImageUriAsStickerImageUseCase,
      DownloadExternalImageUseCase downloadExternalImageUriAsStickerImageUseCase,
      AppEventBus appEventBus, StickerImageConverter editorProjectValidator,
      AppPreferences userPreferences, CoroutineDispatcher ioDispatcher) {
    // Values reach the constructor as received, including any null a provider returned.
    return new StickerListViewModel(groupRepository, imageRepository, stampFileManager, accountManager, generalDataManager, stickerManipulateUseCase, saveImageUriAsStickerImageUseCase, downloadExternalImageUriAsStickerImageUseCase, appEventBus, editorProjectValidator, userPreferences, ioDispatcher);
  }
}
