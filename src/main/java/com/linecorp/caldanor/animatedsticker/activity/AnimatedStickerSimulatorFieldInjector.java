/*
 * Static setters that each write one dependency straight into a field of an
 * AnimatedStickerSimulatorActivity, so those fields must be reachable from this package.
 */
package com.linecorp.caldanor.animatedsticker.activity;

import analytics.AnalyticsTracker;

import app.caldanor.routing.RouteNavigator;

import app.project.store.ProjectCompositionStore;

public final class AnimatedStickerSimulatorFieldInjector {
  public static void setRouteNavigator(AnimatedStickerSimulatorActivity instance,
      RouteNavigator routeNavigator) {
    // The navigator lands in the field named navigator.
    instance.navigator = routeNavigator;
  }

  public static void setProjectCompositionStore(AnimatedStickerSimulatorActivity instance,
      ProjectCompositionStore projectCompositionStore) {
    instance.projectCompositionStore = projectCompositionStore;
  }

  public static void setAnalyticsTracker(AnimatedStickerSimulatorActivity instance,
      AnalyticsTracker analyticsTracker) {
    // The tracker is stored in the field trackingUtil, whose name does not match its type.
    instance.trackingUtil = analyticsTracker;
  }
}
