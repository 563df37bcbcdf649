/*
 * Static setters that store a RouteNavigator and an AnalyticsTracker into the matching fields of
 * an ExternalImageReceiverActivity; no state is kept here.
 */
package com.linecorp.caldanor.activity;

import analytics.AnalyticsTracker;

import app.caldanor.routing.RouteNavigator;

public final class ExternalImageReceiverFieldInjector {
  public static void injectRecorderField(ExternalImageReceiverActivity instance,
      RouteNavigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectServiceField(ExternalImageReceiverActivity instance,
      AnalyticsTracker trackingUtil) {
    instance.trackingUtil = trackingUtil;
  }
}
