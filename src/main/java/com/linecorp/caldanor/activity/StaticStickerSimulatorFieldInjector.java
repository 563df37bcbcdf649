/*
 * Static setters that store a RouteNavigator and an AnalyticsTracker into fields of a
 * StaticStickerSimulatorActivity; this class holds no state.
 */
package com.linecorp.caldanor.activity;

import analytics.AnalyticsTracker;

import app.caldanor.routing.RouteNavigator;

public final class StaticStickerSimulatorFieldInjector {
  public static void injectRecorderField(StaticStickerSimulatorActivity instance,
      RouteNavigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectServiceField(StaticStickerSimulatorActivity instance,
      AnalyticsTracker trackingUtil) {
    instance.trackingUtil = trackingUtil;
  }
}
