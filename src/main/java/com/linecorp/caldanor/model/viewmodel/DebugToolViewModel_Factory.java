/*
 * Builds DebugToolViewModel instances from six dependency holders captured at construction. get
 * asks each holder for its current value and hands the results to newInstance, which calls the
 * view-model constructor in a fixed argument order. create is a static alternative to the
 * constructor, and newInstance can be called directly when the dependencies are already in hand.
 */
package com.linecorp.caldanor.model.viewmodel;

import debug.RealmDebugUtil;

import em.a_2;

import eventbus.AppEventBus;

import kotlinx.coroutines.k0_2;

import repository.GroupRepository;
import repository.ImageRepository;

import storage.FileManager;

import yk.c_2;

public final class DebugToolViewModel_Factory implements c_2<DebugToolViewModel> {
  private final a_2<GroupRepository> groupRepositoryProvider;

  private final a_2<ImageRepository> imageRepositoryProvider;

  private final a_2<RealmDebugUtil> realmDebugUtilProvider;

  private final a_2<FileManager> fileManagerProvider;

  /**
   * Supplies the k0_2 value passed as the view model's realmDispatcher argument.
   */
  private final a_2<k0_2> realmDispatcherProvider;

  private final a_2<AppEventBus> appEventBusProvider;

  public DebugToolViewModel_Factory(a_2<GroupRepository> groupRepositoryProvider,
      a_2<ImageRepository> imageRepositoryProvider, a_2<RealmDebugUtil> realmDebugUtilProvider,
      a_2<FileManager> fileManagerProvider, a_2<k0_2> realmDispatcherProvider,
      a_2<AppEventBus> appEventBusProvider) {
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.imageRepositoryProvider = imageRepositoryProvider;
    this.realmDebugUtilProvider = realmDebugUtilProvider;
    this.fileManagerProvider = fileManagerProvider;
    this.realmDispatcherProvider = realmDispatcherProvider;
    this.appEventBusProvider = appEventBusProvider;
  }

  /**
   * Nothing is cached: every call re-reads all six holders and returns a new view model, so
   * repeated calls give distinct instances.
   */
  @Override
  public DebugToolViewModel get() {
    return newInstance(groupRepositoryProvider.get(), imageRepositoryProvider.get(), realmDebugUtilProvider.get(), fileManagerProvider.get(), realmDispatcherProvider.get(), appEventBusProvider.get());
  }

  public static DebugToolViewModel_Factory create(a_2<GroupRepository> groupRepositoryProvider,
      a_2<ImageRepository> imageRepositoryProvider, a_2<RealmDebugUtil> realmDebugUtilProvider,
      a_2<FileManager> fileManagerProvider, a_2<k0_2> realmDispatcherProvider,
      a_2<AppEventBus> appEventBusProvider) {
    return new DebugToolViewModel_Factory(groupRepositoryProvider, imageRepositoryProvider, realmDebugUtilProvider, fileManagerProvider, realmDispatcherProvider, appEventBusProvider);
  }

  /**
   * Arguments pass straight through in the order the DebugToolViewModel constructor takes them, so
   * that constructor and this call must change together.
   */
  public static DebugToolViewModel newInstance(GroupRepository groupRepository, ImageRepository imageRepository,
      RealmDebugUtil realmDebugUtil, FileManager fileManager, k0_2 realmDispatcher, AppEventBus appEventBus) {
    return new DebugToolViewModel(groupRepository, imageRepository, realmDebugUtil, fileManager, realmDispatcher, appEventBus);
  }
}
