/*
 * Builds VideoPickerViewModel from one VideoRepository holder. get reads the holder on each call
 * and passes the value through newInstance, so each call yields a new view model.
 */
package com.linecorp.caldanor.model.viewmodel;

import em.a_2;

import video.VideoRepository;

import yk.c_2;

public final class VideoPickerViewModel_Factory implements c_2<VideoPickerViewModel> {
  private final a_2<VideoRepository> videoRepositoryProvider;

  public VideoPickerViewModel_Factory(a_2<VideoRepository> videoRepositoryProvider) {
    this.videoRepositoryProvider = videoRepositoryProvider;
  }

  @Override
  public VideoPickerViewModel get() {
    return newInstance(videoRepositoryProvider.get());
  }

  public static VideoPickerViewModel_Factory create(
      a_2<VideoRepository> videoRepositoryProvider) {
    return new VideoPickerViewModel_Factory(videoRepositoryProvider);
  }

  /**
   * Direct construction for callers that already hold a VideoRepository.
   */
  public static VideoPickerViewModel newInstance(VideoRepository videoRepository) {
    return new VideoPickerViewModel(videoRepository);
  }
}
