/*
 * Static setters storing a RouteNavigator and an AnalyticsTracker into fields of a
 * WithdrawalActivity; nothing is kept here.
 */
package com.linecorp.caldanor.activity;

import app.caldanor.routing.RouteNavigator;

import analytics.AnalyticsTracker;

public final class WithdrawalFieldInjector {
  public static void injectRecorderField(WithdrawalActivity instance, RouteNavigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectServiceField(WithdrawalActivity instance, AnalyticsTracker trackingUtil) {
    instance.trackingUtil = trackingUtil;
  }
}
