/*
 * Stores the RouteNavigator into ObjectSelectionActivity's appNavigator field.
 */
package com.linecorp.caldanor.zenretia.activity;

import app.caldanor.routing.RouteNavigator;

public final class ObjectSelectionFieldInjector {
  public static void setObjectSelectionDependency(ObjectSelectionActivity instance,
      RouteNavigator appNavigator) {
    instance.appNavigator = appNavigator;
  }
}
