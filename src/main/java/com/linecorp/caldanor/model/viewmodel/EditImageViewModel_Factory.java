/*
 * Builds EditImageViewModel instances for Dagger from fourteen injected Providers. create wraps
 * the providers in a factory without calling any of them. get then asks each provider for its
 * current value and passes all fourteen to newInstance, which calls the view model constructor.
 * The private constructor, create, get and newInstance all list the dependencies in one shared
 * order, so a new dependency must be added at the same position in all four or the wrong values
 * will reach the constructor.
 */
package com.linecorp.caldanor.model.viewmodel;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import app.project.store.ProjectCompositionStore;

import analytics.AnalyticsTracker;

import kotlinx.coroutines.CoroutineDispatcher;

import app.sticker.tempfile.StickerMakerStore;
import app.sticker.tempfile.TempFileManager;

import app.eventbus.AppEventBus;

import app.campaign.LanviLioRepository;
import app.campaign.StickerImageRepository;

import app.sticker.usecase.SaveBitmapAsStickerImageUseCase;
import app.sticker.usecase.CreateStickerUseCase;
import app.sticker.usecase.UpdateStickerUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EditImageViewModel_Factory implements Factory<EditImageViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<TempFileManager> tempFileManagerProvider;

  /**
   * The name says stampFileManager but the type is StickerMakerStore. Wiring goes by position and
   * type, not by name, so the name has no effect on what is passed.
   */
  private final Provider<StickerMakerStore> stampFileManagerProvider;

  private final Provider<LanviLioRepository> groupRepositoryProvider;

  private final Provider<StickerImageRepository> imageRepositoryProvider;

  /**
   * ioDispatcherProvider and realmDispatcherProvider share the type CoroutineDispatcher, so the compiler cannot
   * catch them being swapped. Keep the io one first in every parameter list here.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * This is the second CoroutineDispatcher. It sits eighth, directly after ioDispatcherProvider,
   * in every parameter list and in the get call.
   */
  private final Provider<CoroutineDispatcher> realmDispatcherProvider;

  private final Provider<SaveBitmapAsStickerImageUseCase> saveBitmapAsStickerImageProvider;

  private final Provider<CreateStickerUseCase> createStickerUseCaseProvider;

  private final Provider<UpdateStickerUseCase> updateStickerUseCaseProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  /**
   * The name says projectParser but the type is ProjectCompositionStore. Only its thirteenth
   * position links it to the matching constructor argument.
   */
  private final Provider<ProjectCompositionStore> projectParserProvider;

  private final Provider<AnalyticsTracker> trackingUtilProvider;

  /**
   * The constructor is private, so create is the only way to get a factory.
   */
  private EditImageViewModel_Factory(Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<TempFileManager> tempFileManagerProvider,
      Provider<StickerMakerStore> stampFileManagerProvider,
      Provider<LanviLioRepository> groupRepositoryProvider,
      Provider<StickerImageRepository> imageRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> realmDispatcherProvider,
      Provider<SaveBitmapAsStickerImageUseCase> saveBitmapAsStickerImageProvider,
      Provider<CreateStickerUseCase> createStickerUseCaseProvider,
      Provider<UpdateStickerUseCase> updateStickerUseCaseProvider,
      Provider<AppEventBus> appEventBusProvider, Provider<ProjectCompositionStore> projectParserProvider,
      Provider<AnalyticsTracker> trackingUtilProvider) {
    // Only stores the providers. None of them is called here, so a dependency that fails or is
    // slow shows up at get, not when the factory is made.
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.tempFileManagerProvider = tempFileManagerProvider;
    this.stampFileManagerProvider = stampFileManagerProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.imageRepositoryProvider = imageRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.realmDispatcherProvider = realmDispatcherProvider;
    this.saveBitmapAsStickerImageProvider = saveBitmapAsStickerImageProvider;
    this.createStickerUseCaseProvider = createStickerUseCaseProvider;
    this.updateStickerUseCaseProvider = updateStickerUseCaseProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.projectParserProvider = projectParserProvider;
    this.trackingUtilProvider = trackingUtilProvider;
  }

  /**
   * Calls get on all fourteen providers in field order each time it runs, and newInstance
   * constructs a new EditImageViewModel on every call. Whether two view models share a dependency
   * depends on what each Provider returns, not on this factory.
   */
  @Override
  public EditImageViewModel get() {
    // Arguments are positional and must match newInstance exactly. Swapping two of the same type,
    // such as the two CoroutineDispatcher values, still compiles.
    return newInstance(contextProvider.get(), savedStateHandleProvider.get(), tempFileManagerProvider.get(), stampFileManagerProvider.get(), groupRepositoryProvider.get(), imageRepositoryProvider.get(), ioDispatcherProvider.get(), realmDispatcherProvider.get(), saveBitmapAsStickerImageProvider.get(), createStickerUseCaseProvider.get(), updateStickerUseCaseProvider.get(), appEventBusProvider.get(), projectParserProvider.get(), trackingUtilProvider.get());
  }

  /**
   * Static entry point that stores the providers unchanged and resolves none of them.
   */
  public static EditImageViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<TempFileManager> tempFileManagerProvider,
      Provider<StickerMakerStore> stampFileManagerProvider,
      Provider<LanviLioRepository> groupRepositoryProvider,
      Provider<StickerImageRepository> imageRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> realmDispatcherProvider,
      Provider<SaveBitmapAsStickerImageUseCase> saveBitmapAsStickerImageProvider,
      Provider<CreateStickerUseCase> createStickerUseCaseProvider,
      Provider<UpdateStickerUseCase> updateStickerUseCaseProvider,
      Provider<AppEventBus> appEventBusProvider, Provider<ProjectCompositionStore> projectParserProvider,
      Provider<AnalyticsTracker> trackingUtilProvider) {
    return new EditImageViewModel_Factory(contextProvider, savedStateHandleProvider, tempFileManagerProvider, stampFileManagerProvider, groupRepositoryProvider, imageRepositoryProvider, ioDispatcherProvider, realmDispatcherProvider, saveBitmapAsStickerImageProvider, createStickerUseCaseProvider, updateStickerUseCaseProvider, appEventBusProvider, projectParserProvider, trackingUtilProvider);
  }

  /**
   * Works with values already in hand and needs no Provider. Because get routes through it, this
   * is the one place that decides which value goes to which constructor argument.
   */
  public static EditImageViewModel newInstance(Context context, SavedStateHandle savedStateHandle,
      TempFileManager tempFileManager, StickerMakerStore stampFileManager,
      LanviLioRepository groupRepository, StickerImageRepository imageRepository,
      CoroutineDispatcher ioDispatcher, CoroutineDispatcher realmDispatcher,
      SaveBitmapAsStickerImageUseCase saveBitmapAsStickerImage,
      CreateStickerUseCase createStickerUseCase, UpdateStickerUseCase updateStickerUseCase,
      AppEventBus appEventBus, ProjectCompositionStore projectParser,
      AnalyticsTracker trackingUtil) {
    return new EditImageViewModel(context, savedStateHandle, tempFileManager, stampFileManager, groupRepository, imageRepository, ioDispatcher, realmDispatcher, saveBitmapAsStickerImage, createStickerUseCase, updateStickerUseCase, appEventBus, projectParser, trackingUtil);
  }
}
