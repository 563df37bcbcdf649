/*
 * Stateless helper storing an AnalyticsTracker into a MyInformationActivity's trackingUtil field.
 */
package com.linecorp.caldanor.activity;

import analytics.AnalyticsTracker;

public final class MyInformationActivityFieldInjector {
  public static void injectActivityField(
      MyInformationActivity instance, AnalyticsTracker trackingUtil) {
    instance.trackingUtil = trackingUtil;
  }
}
