package com.linecorp.caldanor.model.viewmodel;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import app.project.store.ProjectCompositionStore;

import analytics.AnalyticsTracker;

import s10.m0_2;

import app.sticker.tempfile.StickerMakerStore;
import app.sticker.tempfile.TempFileManager;

import app.eventbus.AppEventBus;

import app.campaign.LanviLioRepository;
import app.campaign.StickerImageRepository;

import app.sticker.usecase.SaveBitmapAsStickerImageUseCase;
import app.sticker.usecase.CreateStickerUseCase;
import app.sticker.usecase.UpdateStickerUseCase;

import uu.b_2;
import uu.f_2;

/**
 * Builds EditImageViewModel from fourteen dependency holders. Each get() call constructs a new
 * view model and asks every holder for its value again, in the order the constructor takes them.
 */
public final class EditImageViewModel_Factory implements b_2<EditImageViewModel> {
  private final f_2<Context> contextProvider;

  private final f_2<SavedStateHandle> savedStateHandleProvider;

  private final f_2<TempFileManager> tempFileManagerProvider;

  private final f_2<StickerMakerStore> stampFileManagerProvider;

  private final f_2<LanviLioRepository> groupRepositoryProvider;

  private final f_2<StickerImageRepository> imageRepositoryProvider;

  /**
   * ioDispatcherProvider and realmDispatcherProvider share the type m0_2, so the compiler cannot
   * catch them being swapped. Keep the io one first in every parameter list here.
   */
  private final f_2<m0_2> ioDispatcherProvider;

  private final f_2<m0_2> realmDispatcherProvider;

  private final f_2<SaveBitmapAsStickerImageUseCase> saveBitmapAsStickerImageProvider;

  private final f_2<CreateStickerUseCase> createStickerUseCaseProvider;

  private final f_2<UpdateStickerUseCase> updateStickerUseCaseProvider;

  private final f_2<AppEventBus> appEventBusProvider;

  private final f_2<ProjectCompositionStore> projectParserProvider;

  private final f_2<AnalyticsTracker> trackingUtilProvider;

  /**
   * Private, so create() is the only way to obtain a factory.
   */
  private EditImageViewModel_Factory(f_2<Context> contextProvider,
      f_2<SavedStateHandle> savedStateHandleProvider,
      f_2<TempFileManager> tempFileManagerProvider,
      f_2<StickerMakerStore> stampFileManagerProvider,
      f_2<LanviLioRepository> groupRepositoryProvider,
      f_2<StickerImageRepository> imageRepositoryProvider,
      f_2<m0_2> ioDispatcherProvider,
      f_2<m0_2> realmDispatcherProvider,
      f_2<SaveBitmapAsStickerImageUseCase> saveBitmapAsStickerImageProvider,
      f_2<CreateStickerUseCase> createStickerUseCaseProvider,
      f_2<UpdateStickerUseCase> updateStickerUseCaseProvider,
      f_2<AppEventBus> appEventBusProvider, f_2<ProjectCompositionStore> projectParserProvider,
      f_2<AnalyticsTracker> trackingUtilProvider) {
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

  @Override
  public EditImageViewModel get() {
    // Arguments are positional and must match newInstance exactly. Swapping two of the same type,
    // such as the two m0_2 values, still compiles.
    return newInstance(contextProvider.get(), savedStateHandleProvider.get(), tempFileManagerProvider.get(), stampFileManagerProvider.get(), groupRepositoryProvider.get(), imageRepositoryProvider.get(), ioDispatcherProvider.get(), realmDispatcherProvider.get(), saveBitmapAsStickerImageProvider.get(), createStickerUseCaseProvider.get(), updateStickerUseCaseProvider.get(), appEventBusProvider.get(), projectParserProvider.get(), trackingUtilProvider.get());
  }

  /**
   * Only stores the holders. Nothing is fetched from them until get() is called.
   */
  public static EditImageViewModel_Factory create(f_2<Context> contextProvider,
      f_2<SavedStateHandle> savedStateHandleProvider,
      f_2<TempFileManager> tempFileManagerProvider,
      f_2<StickerMakerStore> stampFileManagerProvider,
      f_2<LanviLioRepository> groupRepositoryProvider,
      f_2<StickerImageRepository> imageRepositoryProvider,
      f_2<m0_2> ioDispatcherProvider,
      f_2<m0_2> realmDispatcherProvider,
      f_2<SaveBitmapAsStickerImageUseCase> saveBitmapAsStickerImageProvider,
      f_2<CreateStickerUseCase> createStickerUseCaseProvider,
      f_2<UpdateStickerUseCase> updateStickerUseCaseProvider,
      f_2<AppEventBus> appEventBusProvider, f_2<ProjectCompositionStore> projectParserProvider,
      f_2<AnalyticsTracker> trackingUtilProvider) {
    return new EditImageViewModel_Factory(contextProvider, savedStateHandleProvider, tempFileManagerProvider, stampFileManagerProvider, groupRepositoryProvider, imageRepositoryProvider, ioDispatcherProvider, realmDispatcherProvider, saveBitmapAsStickerImageProvider, createStickerUseCaseProvider, updateStickerUseCaseProvider, appEventBusProvider, projectParserProvider, trackingUtilProvider);
  }

  /**
   * For callers that already hold every dependency. Nulls are passed through unchecked.
   */
  public static EditImageViewModel newInstance(Context context, SavedStateHandle savedStateHandle,
      TempFileManager tempFileManager, StickerMakerStore stampFileManager,
      LanviLioRepository groupRepository, StickerImageRepository imageRepository,
      m0_2 ioDispatcher, m0_2 realmDispatcher,
      SaveBitmapAsStickerImageUseCase saveBitmapAsStickerImage,
      CreateStickerUseCase createStickerUseCase, UpdateStickerUseCase updateStickerUseCase,
      AppEventBus appEventBus, ProjectCompositionStore projectParser,
      AnalyticsTracker trackingUtil) {
    return new EditImageViewModel(context, savedStateHandle, tempFileManager, stampFileManager, groupRepository, imageRepository, ioDispatcher, realmDispatcher, saveBitmapAsStickerImage, createStickerUseCase, updateStickerUseCase, appEventBus, projectParser, trackingUtil);
  }
}
