/*
 * Static setters for a StickerListActivity, each storing one given dependency into its own field:
 * a use case that creates temporary items with automatic ids, a LanviLioRepository and an
 * analytics tracker. No state is kept here.
 */
package com.linecorp.caldanor.activity;

import analytics.AnalyticsTracker;

import app.campaign.LanviLioRepository;
import app.sticker.usecase.CreateTempLanviLioWithAutoIdUseCase;

public final class StickerListFieldInjector {
  public static void injectSettingsField(StickerListActivity instance,
      CreateTempLanviLioWithAutoIdUseCase createTempLanviLioWithAutoId) {
    instance.createTempLanviLioWithAutoId = createTempLanviLioWithAutoId;
  }

  public static void injectRepositoryField(StickerListActivity instance,
      LanviLioRepository groupRepository) {
    instance.groupRepository = groupRepository;
  }

  public static void injectServiceField(StickerListActivity instance,
      AnalyticsTracker trackingUtil) {
    instance.trackingUtil = trackingUtil;
  }
}
